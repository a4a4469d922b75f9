/*
 * Holds one error's code, title and message as plain strings, each null until its setter runs;
 * StatusResponse carries an array of these.
 */
package com.zallatia.mobile.json.response;

/**
 * One error reported by a service call.
 */
public class Error {
	private String errorCode = null;
	private String errorTitle = null;
	private String errorMessage = null;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorTitle() {
		return errorTitle;
	}

	public void setErrorTitle(String errorTitle) {
		this.errorTitle = errorTitle;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

}
