package com.zallatia.mobile.json.response;

/**
 * The JSON that returns the miles extract which body is the miles extract
 * 
 * 
 */
public class MilesExtractResponse extends BaseResponse {
	/**
	 * Null until set, so check for null before iterating. An empty array means no transactions.
	 */
	private ExtractTransaction[] extractTransactions = null;

	public ExtractTransaction[] getExtractTransactions() {
		return extractTransactions;
	}

	public void setExtractTransactions(ExtractTransaction[] extractTransactions) {
		this.extractTransactions = extractTransactions;
	}

}
