/*
 * Sends a short member enrollment on a background thread. The first request's fields, an optional
 * promo code, an optional social-network pair and fixed app settings read from string resources
 * become HTTP parameters posted to the enrollment URL. A reply with an "error" key goes to
 * handleErrors. Otherwise the new number, PIN and card name are copied into the result. Any
 * exception, including a missing reply key, is routed to handleException, so a response object is
 * always returned instead of an exception being thrown.
 */
package com.zallatia.android.tasks;

import android.content.Context;

import com.zallatia.android.http.HttpCall;
import com.zallatia.android.interfaces.BaseAsyncTask;
import com.zallatia.android.interfaces.ViewFragment;
import com.zallatia.mobile.json.response.ShortEnrollmentRequest;
import com.zallatia.mobile.json.response.ShortEnrollmentResponse;
import com.zallatia.mobile.json.response.StatusResponse;
import com.valravio.step.R;

import org.json.JSONObject;

/**
 * Task class that perform a service call.
 * 
 * @param ShortEnrollmentRequest as first paramether to perform the service call.
 */
public class BecomeAMemberTask extends BaseAsyncTask<ShortEnrollmentRequest, Void, ShortEnrollmentResponse>
{
	/**
	 * {@link BecomeAMemberTask} constructor.
	 * 
	 * @param context
	 * @param fragment
	 */
	public BecomeAMemberTask(final Context context, final ViewFragment<ShortEnrollmentRequest, Void, ShortEnrollmentResponse> fragment)
	{
		super(context, fragment);

	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected ShortEnrollmentResponse doInBackground(ShortEnrollmentRequest... args)
	{
		// Created before the try so that the error path, the success path and the exception
		// handler all fill and return this same object.
		ShortEnrollmentResponse jsonResponse = new ShortEnrollmentResponse();

		try
		{
			final HttpCall httpCall = new HttpCall(context);

			// Configure params

			final ShortEnrollmentRequest request = args[0];
			// Values come from the request's getters; the birth date and both mobile fields use
			// its formatted variants rather than raw values.
			final String salutation = request.getSalutation();
			final String firstName = request.getFirstName();
			final String lastName = request.getLastName();
			final String birthdate = request.getFormatedBirthDate();
			final String pinCode = request.getPinCode();
			final String pinCodeConfirmation = request.getPinCodeConfirmation();
			final String email = request.getEmail();
			final String mobilePhoneCountry = request.getFormatedMobilePhoneCountry();
			final String mobilePhoneNumber = request.getFormatedMobilePhoneNumber();
			final String promoCode = request.getPromoCode();

			httpCall.setHttpParams("salutation", salutation);
			httpCall.setHttpParams("firstName", firstName);
			httpCall.setHttpParams("lastName", lastName);
			httpCall.setHttpParams("birthdate", birthdate);
			httpCall.setHttpParams("pinCode", pinCode);
			httpCall.setHttpParams("pinCodeConfirmation", pinCodeConfirmation);
			httpCall.setHttpParams("email", email);
			httpCall.setHttpParams("mobilePhoneCountry", mobilePhoneCountry);
			httpCall.setHttpParams("mobilePhoneNumber", mobilePhoneNumber);
			// The promo code is sent only when it is neither null nor empty, so "" leaves the
			// parameter out. The fields above are passed to setHttpParams unconditionally.
			if ((promoCode != null) && (!promoCode.equals("")))
			{
				httpCall.setHttpParams("promoCode", promoCode);
			}
			// A non-null social network adds both the social id and the network's toString form;
			// with no network, neither parameter is set.
			if (request.getSocialNetwork() != null)
			{
				httpCall.setHttpParams("networkId", request.getSocialId());
				httpCall.setHttpParams("socialNetwork", request.getSocialNetwork().toString());

			}

			// Configure params
			httpCall.setHttpParams("languageCode", context.getString(R.string.language_code));
			httpCall.setHttpParams("version", context.getString(R.string.servicesVersionName));
			httpCall.setHttpParams("encoding", context.getString(R.string.encoding));
			httpCall.setHttpParams("client", context.getString(R.string.client_id));
			httpCall.setHttpParams("deviceTypeId", context.getString(R.string.device_id));

			// Set the service url
			httpCall.setUrl(getContextRoot() + context.getString(R.string.member_short_enrollment_url));

			// Call service
			final JSONObject response = httpCall.callService();

			// The presence of an "error" key alone decides the outcome; its value is not inspected
			// here.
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
				// getString throws JSONException when a key is missing, so a reply lacking any of
				// these three fields reaches the catch block after success was already set.
				jsonResponse.setNewTpNumber(response.getString("newTpNumber"));
				jsonResponse.setPinCode(response.getString("pinCode"));
				jsonResponse.setCardName(response.getString("cardName"));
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
