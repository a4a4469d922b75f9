/*
 * Describes one movement in a miles extract as a description, a date string, an integer balance
 * and a type string; MilesExtractResponse carries an array of these.
 */
package com.zallatia.mobile.json.response;

/**
 * The transaction on the Miles Extract
 * 
 * 
 */
public class ExtractTransaction {
	private String movementDescription = null;
	private String movementDate = null;
	private int movementBalance;
	private String movementType = null;

	public String getMovementDescription() {
		return movementDescription;
	}

	public void setMovementDescription(String movementDescription) {
		this.movementDescription = movementDescription;
	}

	public String getMovementDate() {
		return movementDate;
	}

	public void setMovementDate(String movementDate) {
		this.movementDate = movementDate;
	}

	public int getMovementBalance() {
		return movementBalance;
	}

	public void setMovementBalance(int movementBalance) {
		this.movementBalance = movementBalance;
	}

	public String getMovementType() {
		return movementType;
	}

	public void setMovementType(String movementType) {
		this.movementType = movementType;
	}

	/**
	 * The constant comes first in the comparison, so a null type yields false instead of throwing;
	 * the match is case-sensitive, so "debit" or "DEBIT" also give false.
	 */
	public boolean isDebit() {
		return "Debit".equals(movementType);
	}

}
