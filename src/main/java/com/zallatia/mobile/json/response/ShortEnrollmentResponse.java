/*
 * Extends BaseResponse with the results of a quick registration: a new tpNumber, a PIN code and a
 * card name, each null until set.
 */
package com.zallatia.mobile.json.response;

/**
 * The JSON that sends the information about the response of registration
 * 
 * 
 */
public class ShortEnrollmentResponse extends BaseResponse {
	/**
	 * Kept separate from the inherited tpNumber, which this class does not touch.
	 */
	private String newTpNumber = null;
	private String pinCode = null;
	private String cardName = null;

	public String getNewTpNumber() {
		return newTpNumber;
	}

	public void setNewTpNumber(String newTpNumber) {
		this.newTpNumber = newTpNumber;
	}

	public String getPinCode() {
		return pinCode;
	}

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

}
