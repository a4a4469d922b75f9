package com.zallatia.mobile.json.response;

/**
 * The basic JSON response that stores ID and language that was used in the
 * application
 * 
 * 
 */
public class BaseResponse {
	private String tpNumber = null;
	private String language = null;
	private String copyright;

	/**
	 * Starts as a fresh StatusResponse, so getStatusResponse returns an object until
	 * setStatusResponse is called with null.
	 */
	private StatusResponse statusResponse = new StatusResponse();

	public String getTpNumber() {
		return tpNumber;
	}

	public void setTpNumber(String tpNumber) {
		this.tpNumber = tpNumber;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public StatusResponse getStatusResponse() {
		return statusResponse;
	}

	public void setStatusResponse(StatusResponse statusResponse) {
		this.statusResponse = statusResponse;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

}
