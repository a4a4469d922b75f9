/*
 * Transfers miles between two members on a background thread, posting the source number, the
 * quantity and the destination number with fixed app settings to the transfer URL. The override
 * returns ShortEnrollmentResponse, which Java's covariant-return rule accepts only because that
 * type is a BaseResponse. A reply with an "error" key goes to handleErrors, and any exception goes
 * to handleException.
 */
package com.zallatia.android.tasks;

import android.content.Context;

import com.zallatia.android.http.HttpCall;
import com.zallatia.android.interfaces.BaseAsyncTask;
import com.zallatia.android.interfaces.ViewFragment;
import com.zallatia.mobile.json.response.BaseResponse;
import com.zallatia.mobile.json.response.ShortEnrollmentResponse;
import com.zallatia.mobile.json.response.TransferMilesRequest;
import com.valravio.step.R;

import org.json.JSONObject;

/**
 * Task class that perform a service call.
 * 
 * @param TransferMilesRequest as first paramether to perform the service call.
 */
public class TransferMilesTask extends BaseAsyncTask<TransferMilesRequest, Void, BaseResponse>
{
	/**
	 * {@link TransferMilesTask} constructor.
	 * 
	 * @param context
	 * @param fragment
	 */
	public TransferMilesTask(final Context context, final ViewFragment<TransferMilesRequest, Void, BaseResponse> fragment)
	{
		super(context, fragment);

	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected ShortEnrollmentResponse doInBackground(TransferMilesRequest... args)
	{
		ShortEnrollmentResponse jsonData = new ShortEnrollmentResponse();

		try
		{
			final HttpCall httpCall = new HttpCall(context);

			// Configure params

			final TransferMilesRequest request = args[0];
			// The request supplies both member numbers and the amount; the target number is sent
			// under the name destination.
			final String tpNumber = request.getTpNumber();
			final String toTpNumber = request.getToTpNumber();
			// String concatenation converts whatever getAmount returns into text, so an amount of
			// 500 is sent as "500".
			final String amount = request.getAmount() + "";

			// Configure params
			httpCall.setHttpParams("languageCode", context.getString(R.string.language_code));
			httpCall.setHttpParams("tpNumber", tpNumber);
			httpCall.setHttpParams("quantity", amount);
			httpCall.setHttpParams("destination", toTpNumber);
			httpCall.setHttpParams("version", context.getString(R.string.servicesVersionName));
			httpCall.setHttpParams("encoding", context.getString(R.string.encoding));
			httpCall.setHttpParams("client", context.getString(R.string.client_id));
			httpCall.setHttpParams("deviceTypeId", context.getString(R.string.device_id));

			// Set the service url
			httpCall.setUrl(getContextRoot() + context.getString(R.string.transfer_url));

			// Call service
			final JSONObject response = httpCall.callService();

			// Only the presence of an "error" key decides the branch.
			if (response.has("error"))
			{
				// Handle error response
				handleErrors(jsonData, response);
			}
			else
			{
				jsonData.getStatusResponse().setSuccess(true);
			}
		}
		catch (final Exception e)
		{
			// Create status response with error param
			handleException(jsonData, e);
		}

		// The same object is returned on every path.
		return jsonData;

	}

}
