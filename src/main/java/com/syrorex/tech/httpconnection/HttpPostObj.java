package com.syrorex.tech.httpconnection;

/**
 * A name/value pair of a form post.
 */
public class HttpPostObj {

	private String name;

	private String value;

	public HttpPostObj(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
