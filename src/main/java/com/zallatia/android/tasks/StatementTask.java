/*
 * Fetches a member's statement on a background thread by posting the member number and fixed app
 * settings to the statement URL. A reply with an "error" key goes to handleErrors. Otherwise,
 * parseTransactions turns each element of the optional extractTransactions array into an
 * ExtractTransaction, and the resulting array is stored on the result. Exceptions are routed to
 * handleException, so a response object is always returned.
 */
package com.zallatia.android.tasks;

import android.content.Context;

import com.zallatia.android.http.HttpCall;
import com.zallatia.android.interfaces.BaseAsyncTask;
import com.zallatia.android.interfaces.ViewFragment;
import com.zallatia.mobile.json.response.ExtractTransaction;
import com.zallatia.mobile.json.response.MilesExtractResponse;
import com.zallatia.mobile.json.response.StatusResponse;
import com.valravio.step.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task class that perform a service call.
 * 
 * @param String as first paramether to perform the service call.
 */
public class StatementTask extends BaseAsyncTask<String, Void, MilesExtractResponse>
{

	/**
	 * {@link StatementTask} constructor.
	 * 
	 * @param context
	 * @param fragment
	 */
	public StatementTask(final Context context, final ViewFragment<String, Void, MilesExtractResponse> fragment)
	{
		super(context, fragment);

	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected MilesExtractResponse doInBackground(String... args)
	{
		MilesExtractResponse jsonResponse = new MilesExtractResponse();

		try
		{
			// Only the first argument is used; an empty argument array ends in handleException.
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
			httpCall.setUrl(getContextRoot() + context.getString(R.string.my_online_statement_url));

			// Call service
			final JSONObject response = httpCall.callService();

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
				// Without extractTransactions the setter is never called. An empty JSON array
				// yields a zero-length result array.
				if (response.has("extractTransactions"))
				{
					JSONArray result = response.getJSONArray("extractTransactions");
					// The array is sized from the reply, so index i of the result matches index i
					// of the JSON array; for example, three entries fill transactions[0] to
					// transactions[2].
					ExtractTransaction[] transactions = new ExtractTransaction[result.length()];
					for (int i = 0; i < result.length(); i++)
					{
						// The cast throws ClassCastException for a non-object element. The outer
						// catch handles it, so the whole list is abandoned.
						JSONObject transactionObj = (JSONObject) result.get(i);
						transactions[i] = new ExtractTransaction();
						parseTransactions(transactions[i], transactionObj);
					}
					jsonResponse.setExtractTransactions(transactions);
				}

			}
		}
		catch (final Exception e)
		{
			// Create status response with error param
			handleException(jsonResponse, e);
		}
		return jsonResponse;

	}

	/**
	 * Copies four required fields. A missing key, or a movementBalance that cannot be read as an
	 * int, throws JSONException to the caller's catch block. For example, {"movementBalance":120,
	 * ...} sets a balance of 120.
	 */
	private void parseTransactions(ExtractTransaction transaction, JSONObject obj) throws JSONException
	{
		transaction.setMovementBalance(obj.getInt("movementBalance"));
		transaction.setMovementDate(obj.getString("movementDate"));
		transaction.setMovementDescription(obj.getString("movementDescription"));
		transaction.setMovementType(obj.getString("movementType"));

	}

}
