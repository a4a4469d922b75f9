/*
 * Sends a social-network status update on a background thread by posting four positional string
 * arguments with fixed app settings to the social link URL. The arguments are the member number,
 * network id, network name and operation. A reply with an "error" key goes to handleErrors and
 * also records which network the request named; otherwise success is flagged. Exceptions go to
 * handleException, so a response object is always returned.
 */
package com.zallatia.android.tasks;

import android.content.Context;

import com.zallatia.android.http.HttpCall;
import com.zallatia.android.interfaces.BaseAsyncTask;
import com.zallatia.android.interfaces.ViewFragment;
import com.zallatia.android.util.SocialNetwork;
import com.zallatia.mobile.json.response.UpdateSocialStatusResponse;
import com.valravio.step.R;

import org.json.JSONObject;

/**
 * Task class that perform a service call.
 * 
 * @param String as first paramether to perform the service call.
 */
public class UpdateSocialStatusTask extends BaseAsyncTask<String, Void, UpdateSocialStatusResponse>
{
	/**
	 * {@link UpdateSocialStatusTask} constructor.
	 * 
	 * @param context
	 * @param fragment
	 */
	public UpdateSocialStatusTask(final Context context, final ViewFragment<String, Void, UpdateSocialStatusResponse> fragment)
	{
		super(context, fragment);

	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected UpdateSocialStatusResponse doInBackground(String... args)
	{
		UpdateSocialStatusResponse jsonResponse = new UpdateSocialStatusResponse();

		try
		{
			final HttpCall httpCall = new HttpCall(context);

			// Configure params
			final String tpNumber = args[0];
			// All four arguments are required; fewer throw inside the try and end in
			// handleException.
			final String networkId = args[1];
			final String socialNetwork = args[2];
			final String operation = args[3];

			// Configure params
			httpCall.setHttpParams("languageCode", context.getString(R.string.language_code));
			httpCall.setHttpParams("tpNumber", tpNumber);
			httpCall.setHttpParams("networkId", networkId);
			httpCall.setHttpParams("socialNetwork", socialNetwork);
			// The operation string is passed through unchanged; its allowed values are not checked
			// here.
			httpCall.setHttpParams("operation", operation);
			httpCall.setHttpParams("version", context.getString(R.string.servicesVersionName));
			httpCall.setHttpParams("encoding", context.getString(R.string.encoding));
			httpCall.setHttpParams("client", context.getString(R.string.client_id));
			httpCall.setHttpParams("deviceTypeId", context.getString(R.string.device_id));

			// Set the service url
			httpCall.setUrl(getContextRoot() + context.getString(R.string.social_link_url));

			// Call service
			final JSONObject response = httpCall.callService();

			if (response.has("error"))
			{
				// Handle error response
				handleErrors(jsonResponse, response);
				// valueOf needs the exact constant name of a SocialNetwork value. A name with no
				// match throws IllegalArgumentException and null throws NullPointerException, and
				// both are caught below after handleErrors has already run.
				jsonResponse.setSocialNetwork(SocialNetwork.valueOf(socialNetwork));
			}
			else
			{
				jsonResponse.getStatusResponse().setSuccess(true);
			}

		}
		catch (final Exception e)
		{
			// Create status response with error param
			handleException(jsonResponse, e);
		}
		// The same object is returned whether the call succeeded, failed or threw.
		return jsonResponse;

	}

}
