/*
 * Adds a single SocialNetwork value, null until set, to the fields of BaseResponse.
 */
package com.zallatia.mobile.json.response;

import com.zallatia.android.util.SocialNetwork;

public class UpdateSocialStatusResponse extends BaseResponse {
	private SocialNetwork socialNetwork;

	public SocialNetwork getSocialNetwork() {
		return socialNetwork;
	}

	public void setSocialNetwork(SocialNetwork socialNetwork) {
		this.socialNetwork = socialNetwork;
	}

}
