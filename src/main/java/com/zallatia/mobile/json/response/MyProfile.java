package com.zallatia.mobile.json.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The member's profile from the login response. Travels either as a Parcel or through Java
 * serialization (Gson stores it with the cached login), so a new field has to be added to both.
 */
public class MyProfile implements Parcelable, Serializable {
	private String salutation = null;
	private String firstName = null;
	private String lastName = null;
	private String reservationName = null;
	private String email = null;
	private String mobileNumber = null;
	private String birthDate = null;
	private String title = null;

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	public MyProfile(Parcel in) {
		salutation = in.readString();
		firstName = in.readString();
		lastName = in.readString();
		reservationName = in.readString();
		email = in.readString();
		mobileNumber = in.readString();
		birthDate = in.readString();
		title = in.readString();
	}

	/**
	 * Leaves every field null, to be filled through setters.
	 */
	public MyProfile() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(salutation);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(reservationName);
		dest.writeString(email);
		dest.writeString(mobileNumber);
		dest.writeString(birthDate);
		dest.writeString(title);
	}

	public static final Parcelable.Creator<MyProfile> CREATOR = new Parcelable.Creator<MyProfile>() {
		@Override
		public MyProfile createFromParcel(Parcel in) {
			return new MyProfile(in);
		}

		@Override
		public MyProfile[] newArray(int size) {
			return new MyProfile[size];
		}
	};

	public void setSalutation(String salutation) {
		this.salutation = salutation;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getReservationName() {
		return reservationName;
	}

	public void setReservationName(String reservationName) {
		this.reservationName = reservationName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	/**
	 * dd/MM/yyyy, as the services send it.
	 */
	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
