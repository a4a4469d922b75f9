package com.zallatia.android.tasks;

import android.content.Context;

import com.zallatia.android.http.HttpCall;
import com.zallatia.android.interfaces.BaseAsyncTask;
import com.zallatia.android.interfaces.ViewFragment;
import com.zallatia.mobile.json.response.BaseResponse;
import com.zallatia.mobile.json.response.StatusResponse;
import com.valravio.step.R;

import org.json.JSONObject;

/**
 * Task class that perform a service call.
 * 
 * @param String as first paramether to perform the service call.
 */
public class RecoverPinTask extends BaseAsyncTask<String, Void, BaseResponse>
{
	/**
	 * {@link RecoverPinTask} constructor.
	 * 
	 * @param context
	 * @param fragment
	 */
	public RecoverPinTask(final Context context, final ViewFragment<String, Void, BaseResponse> fragment)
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
		// Created before the try so the catch can fill it and a response is always returned.
		final BaseResponse jsonResponse = new BaseResponse();

		try
		{
			// Expects tpNumber then email; a missing one throws and ends in handleException.
			final String tpNumber = args[0];
			final String email = args[1];

			final HttpCall httpCall = new HttpCall(context);

			// Configure params
			httpCall.setHttpParams("tpNumber", tpNumber);
			httpCall.setHttpParams("email", email);

			// Configure params
			httpCall.setHttpParams("languageCode", context.getString(R.string.language_code));
			httpCall.setHttpParams("version", context.getString(R.string.servicesVersionName));
			httpCall.setHttpParams("encoding", context.getString(R.string.encoding));
			httpCall.setHttpParams("client", context.getString(R.string.client_id));
			httpCall.setHttpParams("deviceTypeId", context.getString(R.string.device_id));

			// Set the service url
			httpCall.setUrl(getContextRoot() + context.getString(R.string.recover_pin_url));

			// Call service
			final JSONObject response = httpCall.callService();

			// Only the "error" key decides failure. Any other reply counts as success, and no body
			// fields are read.
			if (response.has("error"))
			{
				// Handle error response
				handleErrors(jsonResponse, response);
			}
			else
			{
				// Create status response
				jsonResponse.setStatusResponse(new StatusResponse());
				jsonResponse.getStatusResponse().setSuccess(true);
			}

		}
		catch (final Exception e)
		{
			// Create status response with error param
			handleException(jsonResponse, e);
		}

		return jsonResponse;
	}

}
