/*
 * Holds the outcome of a request: a success flag, a message and a body string, each with a getter
 * and setter.
 */
package com.gardafen.android.api;

public class Response {

	private boolean mSuccess;
	private String mMessage;
	private String mBody;

	public boolean isSuccess() {
		return mSuccess;
	}

	public void setSuccess(boolean success) {
		mSuccess = success;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public String getBody() {
		return mBody;
	}

	public void setBody(String body) {
		mBody = body;
	}

}
