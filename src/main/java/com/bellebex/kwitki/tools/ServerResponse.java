package com.bellebex.kwitki.tools;

/**
 * What one server call ended with: its status code (0 until a caller sets one) and the raw reply
 * body, kept even when it does not parse.
 */
public class ServerResponse {

	private int statusCode;
	private String data;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
