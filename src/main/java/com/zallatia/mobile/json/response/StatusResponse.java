package com.zallatia.mobile.json.response;

/**
 * The outcome of a service call: whether it succeeded, whether it ended in an exception, and the
 * errors the service (or the task) reported.
 */
public class StatusResponse {
	/**
	 * false until a task marks the call successful.
	 */
	private boolean success = false;
	private boolean exception = false;
	private Error[] error = null;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setException(boolean exception) {
		this.exception = exception;
	}

	public Error[] getError() {
		return error;
	}

	public void setError(Error[] error) {
		this.error = error;
	}

}
