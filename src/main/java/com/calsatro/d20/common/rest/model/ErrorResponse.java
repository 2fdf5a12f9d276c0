/*
 * Plain bean that the JSON layer serializes through its getters; both fields are strings, the code
 * included.
 */
package com.calsatro.d20.common.rest.model;

/**
 * The JSON body of every error answered by the REST API: an HTTP status code and a message.
 */
public class ErrorResponse {

	private String code;

	private String message;

	/**
	 * Either value can be replaced later through the setters.
	 */
	public ErrorResponse(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
