package com.evvinia.fps.bean;

/**
 * Type of the XML Signature Transform element: its required Algorithm attribute.
 */
public class TransformType implements java.io.Serializable {

	private java.lang.String _algorithm;

	public java.lang.String getAlgorithm() {
		return this._algorithm;
	}

	public void setAlgorithm(java.lang.String algorithm) {
		this._algorithm = algorithm;
	}

}
