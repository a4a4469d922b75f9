/*
 * Bundles the result of a login on top of BaseResponse: the profile, account, first booking and
 * social information objects, a count of remaining failed logins and a stored string. Each nested
 * object starts non-null, so callers can read it before any setter runs. Because BaseResponse is
 * not Serializable, Java serialization of this object writes only the fields declared here, and on
 * reading back the inherited fields are reset by BaseResponse's no-argument constructor.
 */
package com.zallatia.mobile.json.response;

import com.zallatia.android.util.SocialInfo;

import java.io.Serializable;

/**
 * The JSON that returns the information of login that is the custoimer's
 * information, his account and booking
 * 
 * 
 */
public class LoginResponse extends BaseResponse implements Serializable {
	private MyProfile myProfile = new MyProfile();
	private MyAccount myAccount = new MyAccount();
	private MyBooking myFirstBooking = new MyBooking();
	private SocialInfo socialInfo = new SocialInfo();
	private int remainFailedLoginCount = 0;
	private String jsonResponse;

	public MyProfile getMyProfile() {
		return myProfile;
	}

	public void setMyProfile(MyProfile myProfile) {
		this.myProfile = myProfile;
	}

	public MyAccount getMyAccount() {
		return myAccount;
	}

	public void setMyAccount(MyAccount myAccount) {
		this.myAccount = myAccount;
	}

	public MyBooking getMyFirstBooking() {
		return myFirstBooking;
	}

	public void setMyFirstBooking(MyBooking myFirstBooking) {
		this.myFirstBooking = myFirstBooking;
	}

	public int getRemainFailedLoginCount() {
		return remainFailedLoginCount;
	}

	public void setRemainFailedLoginCount(int remainFailedLoginCount) {
		this.remainFailedLoginCount = remainFailedLoginCount;
	}

	public String getJsonResponse() {
		return jsonResponse;
	}

	public void setJsonResponse(String jsonResponse) {
		this.jsonResponse = jsonResponse;
	}

	public SocialInfo getSocialInfo() {
		return socialInfo;
	}

	public void setSocialInfo(SocialInfo socialInfo) {
		this.socialInfo = socialInfo;
	}
}
