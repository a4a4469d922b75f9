/*
 * Logs a member in through a social network on a background thread, posting the network id and
 * network name with fixed app settings to the social login URL. Unlike the plain login, success is
 * judged by a "tpNumber" key in the reply. Without it, the reply goes to handleErrors. With it,
 * the same inherited parse helpers unpack the reply into a LoginResponse. Exceptions go to
 * handleException, so a response object is always returned.
 */
package com.zallatia.android.tasks;

import android.content.Context;

import com.zallatia.android.http.HttpCall;
import com.zallatia.android.interfaces.BaseAsyncTask;
import com.zallatia.android.interfaces.IViewFragment;
import com.zallatia.mobile.json.response.LoginResponse;
import com.zallatia.mobile.json.response.MyBooking;
import com.zallatia.mobile.json.response.StatusResponse;
import com.valravio.step.R;

import org.json.JSONObject;

/**
 * Task class that perform a service call.
 * 
 * @param String as first paramether to perform the service call.
 */
public class SocialLoginTask extends BaseAsyncTask<String, Void, LoginResponse>
{

	/**
	 * {@link SocialLoginTask} constructor.
	 * 
	 * @param applicationContext
	 * @param viewFragment
	 */
	public SocialLoginTask(final Context applicationContext, final IViewFragment<String, Void, LoginResponse> viewFragment)
	{
		super(applicationContext, viewFragment);

	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected LoginResponse doInBackground(String... args)
	{
		final LoginResponse loginResponse = new LoginResponse();

		try
		{

			// Two arguments are required; fewer throw inside the try and end in handleException.
			final String networkId = args[0];
			final String socialNetwork = args[1];

			final HttpCall httpCall = new HttpCall(context);

			// Configure params

			httpCall.setHttpParams("networkId", networkId);
			// The same networkId value is sent under both the networkId and networkToken names.
			httpCall.setHttpParams("networkToken", networkId);
			httpCall.setHttpParams("socialNetwork", socialNetwork);

			// Configure params
			httpCall.setHttpParams("languageCode", context.getString(R.string.language_code));
			httpCall.setHttpParams("version", context.getString(R.string.servicesVersionName));
			httpCall.setHttpParams("encoding", context.getString(R.string.encoding));
			httpCall.setHttpParams("client", context.getString(R.string.client_id));
			httpCall.setHttpParams("deviceTypeId", context.getString(R.string.device_id));

			// Set the service url
			httpCall.setUrl(getContextRoot() + context.getString(R.string.social_login_url));
			// Both optional headers are switched off, matching the plain login request.
			httpCall.setAddContentTypeHeader(false);
			httpCall.setAddRefererHeader(false);

			// Call service
			final JSONObject jsonResponse = httpCall.callService();

			// A reply without tpNumber counts as an error even if it has no "error" key. A reply
			// with tpNumber counts as success even if it also carries one.
			if (!jsonResponse.has("tpNumber"))
			{
				// Handle error response
				handleErrors(loginResponse, jsonResponse);
			}
			else
			{
				// Create status response
				loginResponse.setStatusResponse(new StatusResponse());
				loginResponse.getStatusResponse().setSuccess(true);

				// Parse myFirstBooking
				if (jsonResponse.has("myFirstBooking"))
				{
					// An empty MyBooking is attached whenever the node exists; it is filled only
					// if operatorLogo is also present.
					loginResponse.setMyFirstBooking(new MyBooking());
					JSONObject jsonObj = jsonResponse.getJSONObject("myFirstBooking");
					if (jsonObj.has("operatorLogo"))
					{
						MyBooking myFirstBooking = loginResponse.getMyFirstBooking();
						parseMyBooking(myFirstBooking, jsonObj);
					}
				}

				loginResponse.setJsonResponse(httpCall.getJsonResponse());

				// Parse myProfile
				final JSONObject myProfileNode = jsonResponse.getJSONObject("myProfile");
				// Both nodes are required. A missing one throws and reaches the catch block after
				// success was already set.
				final JSONObject myAccountNode = jsonResponse.getJSONObject("myAccount");

				parseMyAccount(loginResponse, myAccountNode);
				parseMyProfile(loginResponse, myProfileNode);
				parseSocialLogins(loginResponse, jsonResponse);

				// If exists copyright parse it
				if (jsonResponse.has("copyright"))
				{
					loginResponse.setCopyright(jsonResponse.getString("copyright"));
				}

				// If exists language parse it
				if (jsonResponse.has("language"))
				{
					loginResponse.setLanguage(jsonResponse.getString("language"));
				}

				// If exists remainFailedLoginCount parse it
				if (jsonResponse.has("remainFailedLoginCount"))
				{
					loginResponse.setRemainFailedLoginCount(jsonResponse.getInt("remainFailedLoginCount"));
				}

				// The member number comes from the reply here, because the caller supplied only
				// social identifiers.
				loginResponse.setTpNumber(jsonResponse.getString("tpNumber"));
			}
		}
		catch (final Exception e)
		{
			// Create status response with error param
			handleException(loginResponse, e);
		}

		return loginResponse;

	}

}
