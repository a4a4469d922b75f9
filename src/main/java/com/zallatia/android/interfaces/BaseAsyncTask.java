/*
 * Runs background requests whose results extend BaseResponse. The constructor loads default error
 * texts from resources, and onPostExecute clears the executing flag and passes the result to the
 * attached IViewFragment. Shared helpers turn server JSON into response objects. handleErrors and
 * handleException each build a StatusResponse holding exactly one Error, and the parse methods
 * fill account, profile, booking and social-login data. On a given LoginResponse, parseMyAccount
 * must run before parseMyProfile, because the profile title depends on the account tier.
 */
package com.zallatia.android.interfaces;

import android.content.Context;
import android.os.AsyncTask;

import com.zallatia.android.http.HttpCall;
import com.zallatia.android.util.SocialNetwork;
import com.zallatia.android.util.SocialNetwotkAccess;
import com.zallatia.mobile.json.response.BaseResponse;
import com.zallatia.mobile.json.response.Error;
import com.zallatia.mobile.json.response.LoginResponse;
import com.zallatia.mobile.json.response.MyAccount;
import com.zallatia.mobile.json.response.MyBooking;
import com.zallatia.mobile.json.response.MyProfile;
import com.zallatia.mobile.json.response.StatusResponse;
import com.valravio.step.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @param <X> execute parameters
 * @param <Y> progressUpdate parameters
 * @param <Z> return type
 */
public abstract class BaseAsyncTask<X, Y, Z extends BaseResponse> extends AsyncTask<X, Y, Z> {

  protected static final String TAG = "DEBUG";
  /**
   * Receives the result. When it is null, onPostExecute only clears the executing flag.
   */
  protected IViewFragment<X, Y, Z> fragment;
  protected Context context;
  /**
   * True from construction until onPostExecute runs; setExecuting lets callers change it at other
   * times.
   */
  protected boolean executing;
  protected boolean mUseCache;
  protected boolean mIgnoreInternetConnection;
  protected String mRequestUrl;
  /**
   * These localized defaults are read once in the constructor. errorCode and errorMessage fill
   * exception responses, and errorTitle is used when a server error carries no title.
   */
  protected String errorCode;
  protected String errorMessage;
  protected String errorTitle;


  public BaseAsyncTask(Context context, IViewFragment<X, Y, Z> fragment) {
    this.context = context;
    this.fragment = fragment;
    this.executing = true;

    // These reads need a non-null context; a null one fails here with NullPointerException.
    errorCode = context.getString(R.string.errorCode);
    errorMessage = context.getString(R.string.errorMessage);
    errorTitle = context.getString(R.string.errorTitle);
  }

  @Override
  protected void onPostExecute(Z result) {
    // The flag is cleared before the callback, so the fragment already sees the task as finished.
    // AsyncTask delivers this on the main thread.
    executing = false;
    if (fragment != null) {
      fragment.onPostExecute(result);
    }
  }

  public void ignoreInternetConnection(boolean ignoreInternetConnection) {
    this.mIgnoreInternetConnection = ignoreInternetConnection;
  }
  
  public boolean isExecuting() {
    return executing;
  }

  public void setExecuting(boolean executing) {
    this.executing = executing;
  }

  public IViewFragment<X, Y, Z> getFragment() {
    return fragment;
  }

  public void setFragment(ViewFragment<X, Y, Z> fragment) {
    this.fragment = fragment;
  }

  public String getContextRoot() {
    // Returns the base services URL stored in the string resources.
    return context.getString(R.string.zallatia_services_url_prd);
  }

  /**
   * Replaces any existing status with one flagged as an exception that holds a single Error with
   * the localized default code and message. No title is set on that Error.
   */
  protected void handleException(BaseResponse response, Exception e) {
    response.setStatusResponse(new StatusResponse());
    response.getStatusResponse().setException(true);
    response.getStatusResponse().setError(new Error[1]);
    response.getStatusResponse().getError()[0] = new Error();
    if (context != null) {
      response.getStatusResponse().getError()[0].setErrorCode(errorCode);
      response.getStatusResponse().getError()[0].setErrorMessage(errorMessage);
    }
  }

  protected void handleErrors(BaseResponse baseResponse, JSONObject response) throws JSONException {
    
    // Chooses where the error fields live: a nested "error" object, the first element of an
    // "error" array, or the response itself when there is no "error" key. An empty array throws
    // JSONException from getJSONObject(0).
    JSONObject errors = response;
    if (response.has("error") && !(response.get("error") instanceof JSONArray)) {
      errors = response.getJSONObject("error");
    } else if (response.has("error") && response.get("error") instanceof JSONArray) {
      errors = response.getJSONArray("error").getJSONObject(0);
    }
    
    // Like handleException, this always produces exactly one Error, and showErrorInDialog in
    // ViewFragment reads it at index 0. The exception flag stays unset here.
    baseResponse.setStatusResponse(new StatusResponse());
    baseResponse.getStatusResponse().setError(new Error[1]);
    baseResponse.getStatusResponse().getError()[0] = new Error();
    if (errors.has("errorCode")) {
      // The casts require JSON string values; a numeric errorCode, for example, throws
      // ClassCastException instead of JSONException.
      baseResponse.getStatusResponse().getError()[0].setErrorCode((String) errors.get("errorCode"));
    }
    if (errors.has("errorMessage")) {
      baseResponse.getStatusResponse().getError()[0].setErrorMessage((String) errors.get("errorMessage"));
    }
    if (errors.has("errorTitle")) {
      baseResponse.getStatusResponse().getError()[0].setErrorTitle((String) errors.get("errorTitle"));
    } else {
      // Uses the localized default when the server supplies no title.
      baseResponse.getStatusResponse().getError()[0].setErrorTitle(errorTitle);
    }
  }
  

  /**
   * Keys read with getString are required and throw JSONException when absent. The keys guarded by
   * has are left unset on the booking when missing.
   */
  protected void parseMyBooking(MyBooking booking, JSONObject bookingObj) throws JSONException {
    booking.setOperatorLogo(bookingObj.getString("operatorLogo"));
    booking.setFlightStatus(bookingObj.getString("flightStatus"));
    booking.setFlightNumber(bookingObj.getString("flightNumber"));
    if (bookingObj.has("departureArrivalAirportCode")) {
      booking.setDepartureArrivalAirportCode(bookingObj.getString("departureArrivalAirportCode"));
    }
    booking.setPassengerName(bookingObj.getString("passengerName"));
    booking.setReservationCode(bookingObj.getString("reservationCode"));
    booking.setDepartureDate(bookingObj.getString("departureDate"));
    booking.setDepartureTime(bookingObj.getString("departureTime"));

    booking.setCheckIn(bookingObj.getString("checkIn"));
    booking.setCheckInLink(bookingObj.getString("checkInLink"));
    booking.setBookingClass(bookingObj.getString("bookingClass"));

    if (bookingObj.has("departureAirportCode")) {
      booking.setDepartureAirportCode(bookingObj.getString("departureAirportCode"));
    }
    if (bookingObj.has("departureAirportName")) {
      booking.setDepartureAirportName(bookingObj.getString("departureAirportName"));
    }
    if (bookingObj.has("arrivalAirportCode")) {
      booking.setArrivalAirportCode(bookingObj.getString("arrivalAirportCode"));
    }
    if (bookingObj.has("arrivalAirportName")) {
      booking.setArrivalAirportName(bookingObj.getString("arrivalAirportName"));
    }
    if (bookingObj.has("hasFlightDetail")) {
      booking.setHasFlightDetail(bookingObj.getBoolean("hasFlightDetail"));
    }
    if (bookingObj.has("ticketNumber")) {
      booking.setTicketNumber(bookingObj.getString("ticketNumber"));
    }
    if (bookingObj.has("cabinClass")) {
      booking.setCabinClass(bookingObj.getString("cabinClass"));
    }
  }


  protected void parseMyProfile(LoginResponse loginResponse, JSONObject myProfile) throws JSONException {
    String theTitle = null;
    if (myProfile.has("title")) {
      theTitle = myProfile.getString("title");
    }
    // Depends on parseMyAccount having run first, so getMyAccount() is already set; the tier
    // inside it may still be null.
    String tierLevel = loginResponse.getMyAccount().getTierLevel();

    // For tiers FM, FG and FS the title becomes an empty string even when the server sent one. Any
    // other tier, or no tier, keeps the server title or null.
    if (tierLevel != null && (tierLevel.equals("FM") || tierLevel.equals("FG") || tierLevel.equals("FS"))) {
      theTitle = "";
    }

    MyProfile profile = new MyProfile();
    // The profile is attached before parsing, so if a required field throws, the response still
    // holds a partly filled profile.
    loginResponse.setMyProfile(profile);

    if (myProfile.has("salutation")) {
      profile.setSalutation(myProfile.getString("salutation"));
    }
    profile.setFirstName(myProfile.getString("firstName"));
    profile.setLastName(myProfile.getString("lastName"));
    if (myProfile.has("reservationName")) {
      profile.setReservationName(myProfile.getString("reservationName"));
    }
    profile.setEmail(myProfile.getString("email"));
    profile.setMobileNumber(myProfile.getString("mobileNumber"));
    profile.setBirthDate(myProfile.getString("birthDate"));
    profile.setTitle(theTitle);
  }


  protected void parseMyAccount(LoginResponse loginResponse, JSONObject myAccount) throws JSONException {
    MyAccount account = new MyAccount();
    // The account is attached before its fields are read, so a failure partway leaves a partly
    // filled account on the response.
    loginResponse.setMyAccount(account);
    if (myAccount.has("tierLevel")) {
      account.setTierLevel(myAccount.getString("tierLevel"));
    }
    if (myAccount.has("milesToExpireDate")) {
      account.setMilesToExpireDate(myAccount.getString("milesToExpireDate"));
    }
    // The counters are required integers; getInt throws JSONException when one is missing or not
    // numeric.
    account.setStatusMilesBalance(myAccount.getInt("statusMilesBalance"));
    account.setMilesBalance(myAccount.getInt("milesBalance"));
    account.setMilesToExpire(myAccount.getInt("milesToExpire"));
    account.setMilesUntilNextLevel(myAccount.getInt("milesUntilNextLevel"));
    account.setSegmentsFlown(myAccount.getInt("segmentsFlown"));
    account.setSegmentsUntilNextLevel(myAccount.getInt("segmentsUntilNextLevel"));
  }

  /**
   * Returns null only when the key is absent; a present key is read with getString.
   */
  protected String getStringOrNull(JSONObject obj, String param) throws JSONException {
    String result = null;
    if (obj.has(param)) {
      result = obj.getString(param);
    }
    return result;
  }


  /**
   * Appends the parameters straight after the base URL with no separator, so any "?" must already
   * end it. Pairs are joined by "&" in the map's iteration order and are not encoded. For example,
   * url "u?" with a=1 and b=2 gives "u?a=1&b=2". The counter i adds "&" after every pair except
   * the last.
   */
  protected String getRequestURL(HttpCall httpCall) {
    StringBuilder url = new StringBuilder();
    url.append(httpCall.getUrl());
    Map<String, String> params = httpCall.getHttpParams();
    int i = 0;
    for (String key : params.keySet()) {
      url.append(key).append("=").append(params.get(key));
      if (i++ < params.size() - 1) {
        url.append("&");
      }
    }
    return url.toString();
  }

  protected void parseSocialLogins(LoginResponse loginResponse, JSONObject resposta) throws JSONException {
    // A response without socialLogins leaves the social info untouched.
    if (resposta.has("socialLogins")) {
      JSONArray socialLogins = resposta.getJSONArray("socialLogins");
      for (int i = 0; i < socialLogins.length(); i++) {
        JSONObject jsonObject = socialLogins.getJSONObject(i);

        String name = jsonObject.getString("name");
        String id = jsonObject.getString("id");

        // name is passed to SocialNetwork.valueOf unchanged, so it must match a constant name
        // exactly, and getSocialInfo() must already return an object.
        loginResponse.getSocialInfo().getData().put(SocialNetwork.valueOf(name), new SocialNetwotkAccess(id));
      }
    }
  }
}
