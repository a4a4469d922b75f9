/*
 * Collects the data of a quick registration form, including name, birth date, PIN, contact
 * details, promo code, terms acceptance and an optional social link. Setters fill it field by
 * field, reset returns it to its initial state, and the getFormated methods reshape the stored
 * birth date and phone number.
 */
package com.zallatia.mobile.json.response;

import com.zallatia.android.util.SocialNetwork;

import java.io.Serializable;

/**
 * The request for fast registration which stores all the information taht has
 * to be send to the server
 * 
 * 
 */
public class ShortEnrollmentRequest implements Serializable {

	/**
	 * Pins the serialization version so Java does not derive one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String salutation = null;
	private String firstName = null;
	private String lastName = null;
	/**
	 * Starts as an empty string, not null, so getFormatedBirthDate works before any date is set;
	 * reset restores it.
	 */
	private String birthdate = "";
	private String pinCode = null;
	private String pinCodeConfirmation = null;
	private String email = null;
	private String mobilePhoneCountry = null;
	private String mobilePhoneNumber = null;
	private String promoCode = null;
	private boolean doReset;
	private int salutationIndex;
	private boolean acceptedTerms;
	private String socialId = null;
	private SocialNetwork socialNetwork;

	public String getSalutation() {
		return salutation;
	}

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

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getPinCode() {
		return pinCode;
	}

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}

	public String getPinCodeConfirmation() {
		return pinCodeConfirmation;
	}

	public void setPinCodeConfirmation(String pinCodeConfirmation) {
		this.pinCodeConfirmation = pinCodeConfirmation;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobilePhoneCountry() {
		return mobilePhoneCountry;
	}

	public void setMobilePhoneCountry(String mobilePhoneCountry) {
		this.mobilePhoneCountry = mobilePhoneCountry;
	}

	public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}

	public String getPromoCode() {
		return promoCode;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	public boolean isDoReset() {
		return doReset;
	}

	public void setDoReset(boolean doReset) {
		this.doReset = doReset;
	}

	public int getSalutationIndex() {
		return salutationIndex;
	}

	public void setSalutationIndex(int salutationIndex) {
		this.salutationIndex = salutationIndex;
	}

	public String getSocialId() {
		return socialId;
	}

	public void setSocialId(String socialId) {
		this.socialId = socialId;
	}

	public SocialNetwork getSocialNetwork() {
		return socialNetwork;
	}

	public void setSocialNetwork(SocialNetwork socialNetwork) {
		this.socialNetwork = socialNetwork;
	}

	/**
	 * Resets the enroll request
	 */
	public void reset() {
		// Returns every instance field to its declared initial value: null strings, an empty
		// birthdate, false flags and a zero salutationIndex.
		salutation = null;
		firstName = null;
		lastName = null;
		birthdate = "";
		pinCode = null;
		pinCodeConfirmation = null;
		email = null;
		mobilePhoneCountry = null;
		mobilePhoneNumber = null;
		promoCode = null;
		doReset = false;
		salutationIndex = 0;
		acceptedTerms = false;
		socialId = null;
		socialNetwork = null;
	}

	public String getFormatedBirthDate() {
		// The hyphen is a regular expression matching itself, so each one becomes a slash:
		// dd-mm-yyyy gives dd/mm/yyyy; a null birthdate throws NullPointerException.
		return birthdate.replaceAll("-", "/");
	}

	public String getFormatedMobilePhoneCountry() {
		return mobilePhoneCountry;
	}

	public String getFormatedMobilePhoneNumber() {
		// Three cases: with a space, returns the piece after the first space, so "11 22334455"
		// gives "22334455"; without one, a value of nine characters or fewer is returned as is; a
		// longer one loses its first four characters, so "+123456789012" gives "456789012". A null
		// number throws NullPointerException.
		return mobilePhoneNumber.contains(" ") ? mobilePhoneNumber.split(" ")[1] : mobilePhoneNumber.length() <= 9 ? mobilePhoneNumber : mobilePhoneNumber.substring(4);
	}

	public boolean isAcceptedTerms() {
		return acceptedTerms;
	}

	public void setAcceptedTerms(boolean acceptedTerms) {
		this.acceptedTerms = acceptedTerms;
	}

}
