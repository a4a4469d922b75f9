/*
 * Holds a loyalty account summary: a card string, the tier level and its description, miles
 * balances, miles due to expire with their date, and progress toward the next level. It can pass
 * between Android components as a Parcelable, where writeToParcel and the Parcel constructor must
 * handle the same ten fields in the same order, and it is also Serializable so it can sit inside
 * LoginResponse.
 */
package com.zallatia.mobile.json.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MyAccount implements Parcelable, Serializable {
	private String victoriaCard = null;
	private String tierLevel = null;
	private String tierLevelDescription = null;
	private String milesToExpireDate = null;
	private int milesUntilNextLevel;
	private int segmentsFlown;
	private int segmentsUntilNextLevel;
	private int milesBalance;
	private int statusMilesBalance;
	private int milesToExpire;

	/**
	 * Rebuilds an account by reading three strings, three ints, one string and three ints, exactly
	 * mirroring writeToParcel; reordering either side shifts every later value into the wrong
	 * field.
	 */
	public MyAccount(Parcel in) {
		victoriaCard = in.readString();
		tierLevel = in.readString();
		tierLevelDescription = in.readString();
		milesBalance = in.readInt();
		statusMilesBalance = in.readInt();
		milesToExpire = in.readInt();
		milesToExpireDate = in.readString();
		milesUntilNextLevel = in.readInt();
		segmentsFlown = in.readInt();
		segmentsUntilNextLevel = in.readInt();
	}

	/**
	 * Leaves every field at its default, null strings and zero counts, to be filled through
	 * setters.
	 */
	public MyAccount() {

	}

	@Override
	public int describeContents() {
		// Zero signals that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(victoriaCard);
		dest.writeString(tierLevel);
		dest.writeString(tierLevelDescription);
		dest.writeInt(milesBalance);
		dest.writeInt(statusMilesBalance);
		dest.writeInt(milesToExpire);
		dest.writeString(milesToExpireDate);
		dest.writeInt(milesUntilNextLevel);
		dest.writeInt(segmentsFlown);
		dest.writeInt(segmentsUntilNextLevel);
	}

	/**
	 * Android looks up this static field by the name CREATOR to unparcel a MyAccount, so it must
	 * stay public and static and keep that name.
	 */
	public static final Parcelable.Creator<MyAccount> CREATOR = new Parcelable.Creator<MyAccount>() {
		@Override
		public MyAccount createFromParcel(Parcel in) {
			return new MyAccount(in);
		}

		@Override
		public MyAccount[] newArray(int size) {
			// Returns an array of the requested size with every slot null.
			return new MyAccount[size];
		}
	};

	public int getMilesBalance() {
		return milesBalance;
	}

	public void setMilesBalance(int milesBalance) {
		this.milesBalance = milesBalance;
	}

	public int getStatusMilesBalance() {
		return statusMilesBalance;
	}

	public void setStatusMilesBalance(int statusMilesBalance) {
		this.statusMilesBalance = statusMilesBalance;
	}

	public int getMilesToExpire() {
		return milesToExpire;
	}

	public void setMilesToExpire(int milesToExpire) {
		this.milesToExpire = milesToExpire;
	}

	public String getMilesToExpireDate() {
		return milesToExpireDate;
	}

	public void setMilesToExpireDate(String milesToExpireDate) {
		this.milesToExpireDate = milesToExpireDate;
	}

	public String getVictoriaCard() {
		return victoriaCard;
	}

	public void setVictoriaCard(String victoriaCard) {
		this.victoriaCard = victoriaCard;
	}

	public String getTierLevel() {
		return tierLevel;
	}

	public void setTierLevel(String tierLevel) {
		this.tierLevel = tierLevel;
	}

	public String getTierLevelDescription() {
		return tierLevelDescription;
	}

	public void setTierLevelDescription(String tierLevelDescription) {
		this.tierLevelDescription = tierLevelDescription;
	}

	public int getMilesUntilNextLevel() {
		return milesUntilNextLevel;
	}

	public void setMilesUntilNextLevel(int milesUntilNextLevel) {
		this.milesUntilNextLevel = milesUntilNextLevel;
	}

	public int getSegmentsFlown() {
		return segmentsFlown;
	}

	public void setSegmentsFlown(int segmentsFlown) {
		this.segmentsFlown = segmentsFlown;
	}

	public int getSegmentsUntilNextLevel() {
		return segmentsUntilNextLevel;
	}

	public void setSegmentsUntilNextLevel(int segmentsUntilNextLevel) {
		this.segmentsUntilNextLevel = segmentsUntilNextLevel;
	}

}
