/*
 * Holds a miles transfer between a source and a destination tpNumber with an integer amount;
 * getFormatedTpNumber formats the destination number, not the source, through Util.formatTpNumber.
 */
package com.zallatia.mobile.json.response;

import com.zallatia.android.util.Util;

public class TransferMilesRequest {

	private String tpNumber = "";
	private String toTpNumber = "";
	private int amount;
	private boolean doReset;

	public String getTpNumber() {
		return tpNumber;
	}

	public void setTpNumber(String tpNumber) {
		this.tpNumber = tpNumber;
	}

	public String getFormatedTpNumber() {
		return Util.formatTpNumber(toTpNumber);
	}

	public String getToTpNumber() {
		return toTpNumber;
	}

	public void setToTpNumber(String toTpNumber) {
		this.toTpNumber = toTpNumber;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public boolean isDoReset() {
		return doReset;
	}

	public void setDoReset(boolean doReset) {
		this.doReset = doReset;
	}

	/**
	 * Clears the amount and both numbers to their initial values but leaves doReset as it was.
	 */
	public void reset() {
		this.amount = 0;
		this.tpNumber = "";
		this.toTpNumber = "";
	}

}
