package com.evvinia.fps.bean;

/**
 * Type of the XML Signature Transforms element: one or more Transform elements.
 */
public class TransformsType implements java.io.Serializable {

	private java.util.List<com.evvinia.fps.bean.Transform> _transformList = new java.util.ArrayList<com.evvinia.fps.bean.Transform>();

	public void addTransform(com.evvinia.fps.bean.Transform vTransform) {
		this._transformList.add(vTransform);
	}

	public com.evvinia.fps.bean.Transform[] getTransform() {
		return this._transformList.toArray(new com.evvinia.fps.bean.Transform[0]);
	}

	public int getTransformCount() {
		return this._transformList.size();
	}

}
