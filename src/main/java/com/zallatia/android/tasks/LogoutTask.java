package com.zallatia.android.tasks;

import android.content.Context;

import com.zallatia.android.http.HttpCall;
import com.zallatia.android.interfaces.BaseAsyncTask;
import com.zallatia.android.interfaces.IViewFragment;
import com.zallatia.android.util.RunInfo;
import com.zallatia.mobile.json.response.BaseResponse;
import com.zallatia.mobile.json.response.StatusResponse;
import com.valravio.step.R;

import org.json.JSONObject;

/**
 * Task class that perform a service call.
 * 
 * @param String as first paramether to perform the service call.
 */
public class LogoutTask extends BaseAsyncTask<String, Void, BaseResponse>
{

	/**
	 * {@link LogoutTask} constructor.
	 * 
	 * @param context
	 * @param fragment
	 */
	public LogoutTask(final Context context, final IViewFragment<String, Void, BaseResponse> fragment)
	{
		super(context, fragment);

	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected BaseResponse doInBackground(String... args)
	{
		// Created before the try so a response is always returned, even when the call throws.
		final BaseResponse logoutResponse = new BaseResponse();

		try
		{

			// Only args[0] is read; an empty array throws and ends in handleException.
			final String tpNumber = args[0];

			final HttpCall httpCall = new HttpCall(context);

			// Configure params

			httpCall.setHttpParams("tpNumber", tpNumber);

			// Configure params
			httpCall.setHttpParams("languageCode", context.getString(R.string.language_code));
			httpCall.setHttpParams("version", context.getString(R.string.servicesVersionName));
			httpCall.setHttpParams("encoding", context.getString(R.string.encoding));
			httpCall.setHttpParams("client", context.getString(R.string.client_id));
			httpCall.setHttpParams("deviceTypeId", context.getString(R.string.device_id));

			// Set the service url
			httpCall.setUrl(getContextRoot() + context.getString(R.string.logout_url));

			// Call service
			final JSONObject jsonResponse = httpCall.callService();
			
			// Reset logout id
			RunInfo.instance().setLogoutSessionId("");

			// Create status response
			logoutResponse.setStatusResponse(new StatusResponse());

			if (jsonResponse.has("error"))
			{
				// Handle error response
				handleErrors(logoutResponse, jsonResponse);
			}
			else
			{
				logoutResponse.getStatusResponse().setSuccess(true);
			}

		}
		catch (final Exception e)
		{
			// Create status response with error param
			handleException(logoutResponse, e);
		}

		return logoutResponse;
	}

}
