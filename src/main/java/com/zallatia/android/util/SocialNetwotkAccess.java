package com.zallatia.android.util;

/**
 * A member's access to one social network: the network's user id and, where the sign-in gives
 * one, its access token. Kept in SocialInfo and stored with it through Gson.
 */
public class SocialNetwotkAccess {

	private String id;
	private String token;

	public SocialNetwotkAccess(String id) {
		this.id = id;
	}

	public SocialNetwotkAccess(String id, String token) {
		this.id = id;
		this.token = token;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
