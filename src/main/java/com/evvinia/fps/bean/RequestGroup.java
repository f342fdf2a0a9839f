package com.evvinia.fps.bean;

/**
 * The RequestGroup element: one Request, beside which the signature is placed.
 */
public class RequestGroup implements java.io.Serializable {

	private Request _request;

	public Request getRequest() {
		return this._request;
	}

	public void setRequest(Request _request) {
		this._request = _request;
	}

}
