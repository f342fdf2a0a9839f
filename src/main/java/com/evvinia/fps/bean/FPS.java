package com.evvinia.fps.bean;

/**
 * Root of an FPS message. Castor binds it by introspection to the element FPS.
 */
public class FPS implements java.io.Serializable {

	private RequestGroup _requestGroup;

	public RequestGroup getRequestGroup() {
		return this._requestGroup;
	}

	public void setRequestGroup(RequestGroup _requestGroup) {
		this._requestGroup = _requestGroup;
	}

}
