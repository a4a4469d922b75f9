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
public class LoginTask extends BaseAsyncTask<String, Void, LoginResponse>
{

	/**
	 * {@link LoginTask} constructor.
	 * 
	 * @param applicationContext
	 * @param viewFragment
	 */
	public LoginTask(final Context applicationContext, final IViewFragment<String, Void, LoginResponse> viewFragment)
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

			// At least two arguments are needed; fewer throw an index exception that the catch
			// block passes to handleException.
			final String tpNumber = args[0];
			final String pinCode = args[1];
			String networkId = null;
			String socialNetwork = null;

			// The social pair is read only when four or more arguments are given. With {number,
			// pin} or {number, pin, x}, both values stay null yet are still passed to
			// setHttpParams below.
			if (args.length > 3)
			{
				networkId = args[2];
				socialNetwork = args[3];
			}

			final HttpCall httpCall = new HttpCall(context);

			// Configure params

			httpCall.setHttpParams("tpNumber", tpNumber);
			httpCall.setHttpParams("pinCode", pinCode);
			httpCall.setHttpParams("networkId", networkId);
			httpCall.setHttpParams("socialNetwork", socialNetwork);

			// Configure params
			httpCall.setHttpParams("languageCode", context.getString(R.string.language_code));
			httpCall.setHttpParams("version", context.getString(R.string.servicesVersionName));
			httpCall.setHttpParams("encoding", context.getString(R.string.encoding));
			httpCall.setHttpParams("client", context.getString(R.string.client_id));
			httpCall.setHttpParams("deviceTypeId", context.getString(R.string.device_id));

			// Set the service url
			httpCall.setUrl(getContextRoot() + context.getString(R.string.login_url));
			// Unlike the enrollment call, this request switches off the content-type and referer
			// headers controlled by these HttpCall flags.
			httpCall.setAddContentTypeHeader(false);
			httpCall.setAddRefererHeader(false);

			// Call service
			final JSONObject jsonResponse = httpCall.callService();
			if (jsonResponse.has("error"))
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
					// An empty MyBooking is attached whenever the node exists, but it is filled
					// only when the node also carries operatorLogo.
					loginResponse.setMyFirstBooking(new MyBooking());
					JSONObject jsonObject = jsonResponse.getJSONObject("myFirstBooking");
					if (jsonObject.has("operatorLogo"))
					{
						MyBooking myFirstBooking = loginResponse.getMyFirstBooking();
						parseMyBooking(myFirstBooking, jsonObject);
					}
				}

				loginResponse.setJsonResponse(httpCall.getJsonResponse());

				// Parse myProfile
				final JSONObject myProfileNode = jsonResponse.getJSONObject("myProfile");
				// myProfile and myAccount are required. getJSONObject throws when either is
				// absent, and the catch block then receives a response already marked successful.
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

				// The member number stored is the one the caller supplied, not a value read from
				// the reply.
				loginResponse.setTpNumber(tpNumber);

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
