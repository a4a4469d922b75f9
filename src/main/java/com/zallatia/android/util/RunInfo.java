/*
 * Holds the app's process-wide session state in one static instance: the session flag, session
 * ids, tp number and pin, profile data, language and linked social accounts. Config row 1 of the
 * SessionAdapter database is the stored copy. getPersistedTpNumber and loadDataFromCache read that
 * row, the save overloads write it on a background thread, and cacheResponse and setCacheExpired
 * manage the cached login response and its expiry date. The instance is Parcelable, so it can be
 * written to a Parcel and put back through loadPreviousInstance.
 */
package com.zallatia.android.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.zallatia.android.db.SessionAdapter;
import com.zallatia.mobile.json.response.LoginResponse;
import com.zallatia.mobile.json.response.MyAccount;
import com.zallatia.mobile.json.response.MyBooking;
import com.zallatia.mobile.json.response.MyProfile;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RunInfo  implements Parcelable {

	private static final String TAG = "RunInfo";

    /**
     * Created eagerly. loadPreviousInstance can replace this object, so a reference kept from an
     * earlier instance() call may point at an object no longer in use.
     */
    private static RunInfo instance = new RunInfo();
    
    /**
     * null means not yet loaded from the database. getPersistedTpNumber treats any non-null value,
     * including "", as already loaded and skips the query.
     */
    private String persistedTpNumber = null;
    
    private boolean active;
    
    /**
     * Filled by deactivateSession with the last real session id, so it stays readable after
     * jSessionId is reset to "0".
     */
    private String logoutSessionId;
    
    /**
     * "0" is the no-session placeholder. deactivateSession copies an id only if it is longer than
     * one character, so "0" never reaches logoutSessionId.
     */
    private String jSessionId;
    
    private String tpNumber;
    
    private String tpName;
    
    private String greeting;
    
    private String reservationName;
    
    private String pinCode;
    
    private boolean cacheExpired = false;
    
    private String languageCode;
    
    private boolean silentLogin;
    
    /**
     * Stored as JSON in the config column named facebookId. It is not part of the parcel, so a
     * restored instance starts with an empty SocialInfo.
     */
    private SocialInfo socialInfo;
    
    private boolean shownLocationErrorDialog;
    
    private MyProfile myProfile;
	
	private MyAccount myAccount;
	
	private MyBooking myFirstBooking;
	
	private LoginResponse cachedLoginResponse;
    
    /**
     * Written once: setDefaultLocale ignores new values while this is non-null.
     */
    private Locale defaultLocale = null;

    private RunInfo () { 
    	jSessionId = "0";
    	tpNumber = "";
    	pinCode = "0";
    	cacheExpired = false;
    	languageCode = "";
    	socialInfo = new SocialInfo();
    	shownLocationErrorDialog = false;
    	myProfile = new MyProfile();
    	myAccount = new MyAccount();
    	myFirstBooking = new MyBooking();
    	defaultLocale = null;
    }
    
    /**
     * Sets the same defaults as the no-arg constructor, then reads fields in exactly the order
     * writeToParcel writes them. logoutSessionId, cachedLoginResponse, socialInfo,
     * shownLocationErrorDialog and defaultLocale are not in the parcel and keep their defaults.
     */
    private RunInfo(Parcel in) {
    	persistedTpNumber = null;
    	jSessionId = "0";
    	tpNumber = "";
    	pinCode = "0";
    	cacheExpired = false;
    	languageCode = "";
    	socialInfo = new SocialInfo();
    	shownLocationErrorDialog = false;
    	myProfile = new MyProfile();
    	myAccount = new MyAccount();
    	myFirstBooking = new MyBooking();
    	defaultLocale = null;
    	
		persistedTpNumber = in.readString();
		// Booleans travel as one byte: 1 gives true, any other value false.
		active = in.readByte() == 1;
		jSessionId = in.readString();
		silentLogin = in.readByte() == 1;
		tpNumber = in.readString();
		reservationName = in.readString();
		tpName = in.readString();
		greeting = in.readString();
		pinCode = in.readString();
		cacheExpired = in.readByte() == 1;
		languageCode = in.readString();
		// The class loader lets readParcelable find the nested types. Account, booking, profile is
		// the same order that writeToParcel uses.
		myAccount = in.readParcelable(getClass().getClassLoader());
		myFirstBooking = in.readParcelable(getClass().getClassLoader());
		myProfile = in.readParcelable(getClass().getClassLoader());
	}

	public static RunInfo instance() {
        return instance;
    }
    
    public synchronized boolean isSessionActive() {
		return active;
	}

	/**
	 * Opening a session also turns silent login on.
	 */
	public synchronized void activateSession() {
		active = true;
		enableSilentLogin();
	}

    /**
     * Resets credentials to their placeholders and puts empty profile, account and booking objects
     * in place, so their getters still return objects after logout. tpName, greeting,
     * persistedTpNumber, socialInfo and cachedLoginResponse are left unchanged. Example:
     * jSessionId "AB12" becomes logoutSessionId "AB12", while "0" or null leaves the earlier
     * logoutSessionId as it was.
     */
    public synchronized void deactivateSession() {
	    active = false;
	    disableSilentLogin();
	    
	    if (this.jSessionId != null && this.jSessionId.length() > 1) {
	    	this.logoutSessionId = this.jSessionId;
	    }
	    
		this.jSessionId = "0";
		this.tpNumber = "";
		this.pinCode = "0";
		this.reservationName = "";
		this.tpNumber = "";
		myAccount = new MyAccount();
		myProfile = new MyProfile();
		myFirstBooking = new MyBooking();
		
	}
	
	public synchronized String getJSessionId() {
		return jSessionId;
	}

	public synchronized void setJSessionId(String jSessionId) {
		this.jSessionId = jSessionId;
	}
	
	private synchronized void enableSilentLogin() {
    	setSilentLogin(true);
    }
    
    public synchronized void disableSilentLogin() {
    	setSilentLogin(false);
    }

    public synchronized String getTpNumber() {
    	return tpNumber;
	}
    
    /**
     * The stored number stays raw; only this getter passes it through Util.formatTpNumber.
     */
    public synchronized String getFormatedTpNumber() {
    	return (Util.formatTpNumber(tpNumber));
	}
    
    /**
     * tpName is stored as set and capitalised only when read, as is greeting.
     */
    public synchronized String getTpName() {
		return Util.capitalizeSentence(tpName);
	}
    
    public synchronized String getGreeting() {
		return Util.capitalizeSentence(greeting);
	}
    
    public synchronized String getReservationName() {
    	return reservationName;
	}
    
	public synchronized void setTpNumber(String tpNumber) {
		this.tpNumber = tpNumber;
	}
	
	/**
	 * This method sets the tp number and also keeps it as the persisted tp number
	 * in the in memory instance.
	 * 
	 * @param tpNumber
	 */
	public synchronized void setTpNumberAndPersistent(String tpNumber) {
		this.tpNumber = tpNumber;
		this.persistedTpNumber = tpNumber;
	}
	
	public synchronized void setTpName(String tpName) {
		this.tpName = tpName;
	}
	
	public synchronized void setGreeting(String greeting) {
		this.greeting = greeting;
	}

	public synchronized void setReservationName(String reservationName) {
		this.reservationName = reservationName;
	}

    public synchronized String getPinCode() {
		return pinCode;
	}

	public synchronized void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}
	
	/**
	 * Loads lazily: a non-null cached value is returned at once. Otherwise it reads config row 1
	 * and, as side effects, fills the pin, language and social info. With no row, or when any
	 * exception is caught, the result stays null and the next call queries again.
	 */
	public synchronized String getPersistedTpNumber(Context context) {
		if (this.persistedTpNumber != null) {
			return this.persistedTpNumber;
		}
		
		// Capture Config from Database
    	SessionAdapter db = new SessionAdapter(context);
		db.open();
		Cursor cursor = null;
		try {
			cursor = db.fetchConfig(1);
			if (cursor.getCount() == 0) {
				cursor.close();	
			} else {
				// A stored "0" marks "no number". Any other value is kept, and the stored pin is
				// passed through ObscuredValue.decrypt into pinCode.
				if (! cursor.getString(cursor.getColumnIndexOrThrow("tpnumber")).equals("0")) {
					this.persistedTpNumber=Util.prepareTbNumber(cursor.getString(cursor.getColumnIndexOrThrow("tpnumber")));
					this.setPinCode(ObscuredValue.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("pincode"))));
				} else {
					// With "0" stored, both numbers become "" rather than null, so later calls
					// skip the database.
					this.tpNumber = "";
					this.persistedTpNumber = "";
					this.setPinCode("0");
				}
				
				this.languageCode = cursor.getString(cursor.getColumnIndexOrThrow("languageCode"));
				
				String facebookId = cursor.getString(cursor.getColumnIndexOrThrow("facebookId"));
				
				// Gson yields null for null or empty input, so socialInfo can become null here.
				// The social getters below check for that.
				this.socialInfo = deserializeSocialInfo(facebookId);
				
				cursor.close();	
				
			}
		
		} catch(Exception e) {
			// Catches every exception, including a missing column, and logs it under the same
			// message as a missing row.
			Log.i(TAG, "CONFIG 1 NOT FOUND IN DATABASE");
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return this.persistedTpNumber;
	}
	
	/**
	 * Memory is updated at once on the caller's thread. The database write then happens later on
	 * the thread that save starts.
	 */
	public synchronized void setPersistedTpNumber(Context context, String persistedTpNumber, String pinCode, String cachedResponse) {
		this.persistedTpNumber = persistedTpNumber;
		this.tpNumber = persistedTpNumber;
		this.pinCode = pinCode;
		save(context, persistedTpNumber, pinCode, cachedResponse);
	}
	
	/**
	 * Passes null as the cached response, so an existing row keeps its stored response.
	 * getPersistedTpNumber may first query the database on the caller's thread.
	 */
	public void save(Context context) {
		save(context, getPersistedTpNumber(context), this.pinCode, null);
	}
	
	/**
	 * Stores the current tpNumber, not the persisted one, together with the JSON of
	 * cachedLoginResponse. That JSON is "" if Gson throws.
	 */
	public void saveCached(final Context context) {
		final String response = serializeObject(this.cachedLoginResponse);
		save(context, this.tpNumber, this.pinCode, response);

	}
	
	/**
	 * Starts a new thread on each call and returns at once. Two quick calls run on separate
	 * threads with no order between them. The persistedTpNumber and pinCode fields are updated
	 * only after the database call returns.
	 */
	public void save(final Context context, final String persistedTpNumber, final String pinCode, final String cachedResponse) {
		
		Thread saveInDB = new Thread() {
			
			@Override
			public void run() {
				// Capture Config from Database
		    	SessionAdapter db = new SessionAdapter(context);
				db.open();
				Cursor cursor = null;
				
				try {
					// Reads socialInfo when the thread runs, not when save was called, so a change
					// made in between is saved too.
					String facebookId = RunInfo.serializeSocialInfo(RunInfo.this.socialInfo);
					cursor = db.fetchAllConfigs();
					if (cursor.getCount() == 0) {
						// A new row gets "0" as its expiry date. The cachedResponse argument is
						// written only when this instance holds a cachedLoginResponse.
						db.createConfig(Util.prepareTbNumber(persistedTpNumber), ObscuredValue.encrypt(pinCode), languageCode, facebookId, "0");
						if (RunInfo.this.cachedLoginResponse != null) {
							db.updateCachedResponse(1, cachedResponse);
						}
						RunInfo.this.persistedTpNumber = persistedTpNumber;
						RunInfo.this.pinCode = pinCode;
					} else {
						db.updateTpNumber(1, Util.prepareTbNumber(persistedTpNumber), ObscuredValue.encrypt(pinCode), languageCode, facebookId);
						// On an existing row, a null cachedResponse leaves the stored response
						// untouched.
						if (cachedResponse != null) {
							db.updateCachedResponse(1, cachedResponse);
						}
						RunInfo.this.persistedTpNumber = persistedTpNumber;
						RunInfo.this.pinCode = pinCode;
					}
				} catch (NullPointerException e) {
					// This fallback row stores "0" as the pin and null for language and social
					// info.
					db.createConfig(Util.prepareTbNumber(persistedTpNumber), "0", null, null, "0");
					RunInfo.this.persistedTpNumber = persistedTpNumber;
					Log.i(TAG, "CONFIG 1 NOT FOUND IN DATABASE");
					
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		};
		
		saveInDB.start();
	}
	
	/**
	 * Unlike save, this writes synchronously on the caller's thread. A NullPointerException leads
	 * to a placeholder row with a fresh expiry date and marks the cache expired.
	 */
	public synchronized void cacheResponse(Context context, LoginResponse loginResponse) {
		this.cachedLoginResponse = loginResponse;
		SessionAdapter db = new SessionAdapter(context);
		db.open();
		
		try {
			String cachedResponse = serializeObject(loginResponse);
			db.updateCachedResponse(1, cachedResponse);
		} catch (NullPointerException e) {
			Log.i(TAG, "No configuration found! Create config with expired date!");
			String expDate = Util.getCacheExpireDate();
			db.createConfig("0", "0", null, "", expDate);
			cacheExpired = true;
		} catch (Exception pex) {
			Log.e(TAG, pex.getMessage(), pex);
		}
	}
	
	/**
	 * Compares now with the stored cacheexpiredate, parsed with Constants.DATETIME_FORMAT.
	 * Example: a stored date one minute in the past makes currDate.after(expDate) true, so a new
	 * date from Util.getCacheExpireDate is written and cacheExpired becomes true. On a
	 * ParseException the previous cacheExpired value is kept.
	 */
	public synchronized void setCacheExpired(Context context) {
		SessionAdapter db = new SessionAdapter(context);
		db.open();
		
		Cursor cursor = null;
		try {
			cursor = db.fetchAllConfigs();
			if (cursor.getCount() == 0) {
				Log.i(TAG, "No configuration found! Create config with expired date!");
				String expDate = Util.getCacheExpireDate();
				db.createConfig("0", "0", null, "", expDate);
				cacheExpired = true;
			} else {
				Log.i(TAG, "Configuration found, checking date... ");
				// The cursor must be moved onto the first row before getString can read it.
				cursor.moveToFirst();
				String currDateStr = cursor.getString(cursor.getColumnIndex("cacheexpiredate"));
				Date currDate = Calendar.getInstance().getTime();
				Date expDate = Constants.DATETIME_FORMAT.parse(currDateStr);
				if (currDate.after(expDate)) {
					Log.i(TAG, "Cache is expired, generate new date!");
					
					String expDateStr = Util.getCacheExpireDate();
					db.updateExpireDate(1, expDateStr);
					cacheExpired = true;
				} else {
					Log.i(TAG, "Cache not expired!");
					cacheExpired = false;
				}
			}
		} catch (NullPointerException e) {
			Log.i(TAG, "No configuration found! Create config with expired date!");
			String expDate = Util.getCacheExpireDate();
			db.createConfig("0", "0", null, "", expDate);
			cacheExpired = true;
		} catch (ParseException pex) {
			Log.e(TAG, pex.getMessage(), pex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Queries the database on every call. An expired result also writes a new date, so the next
	 * call reports not expired while that date is still ahead.
	 */
	public boolean isCacheExpired(Context context) {
		setCacheExpired(context);
		return cacheExpired;
	}
    
    public boolean isSilentLogin() {
		return silentLogin;
	}

	public void setSilentLogin(boolean silentLogin) {
		this.silentLogin = silentLogin;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	/**
	 * Also persists through setPersistedTpNumber. That resets persistedTpNumber to the current
	 * tpNumber and starts a background save with the new language.
	 */
	public void setLanguageCode(Context context, String languageCode) {
		this.languageCode = languageCode;
		this.setPersistedTpNumber(context, this.tpNumber, this.pinCode, null);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(persistedTpNumber);
		out.writeByte((byte) (active ? 1 : 0));
		out.writeString(jSessionId);
		out.writeByte((byte) (silentLogin ? 1 : 0));
		out.writeString(tpNumber);
		out.writeString(reservationName);
		out.writeString(tpName);
		out.writeString(greeting);
		out.writeString(pinCode);
		out.writeByte((byte) (cacheExpired ? 1 : 0));
		out.writeString(languageCode);
		out.writeParcelable(myAccount, 0);
		out.writeParcelable(myFirstBooking, 0);
		out.writeParcelable(myProfile, 0);
	}
	
	/**
	 * Parcelable requires this static CREATOR to rebuild instances through the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<RunInfo> CREATOR = new Parcelable.Creator<RunInfo>() {
		public RunInfo createFromParcel(Parcel in) {
			return new RunInfo(in);
		}

		public RunInfo[] newArray(int size) {
			return new RunInfo[size];
		}
	};

	/**
	 * Replaces the shared singleton, for example with an instance made by CREATOR, so later
	 * instance() calls return the restored state.
	 */
	public static void loadPreviousInstance(RunInfo previousRunInfo) {
		instance = previousRunInfo;
	}

	public boolean shownLocationErrorDialog() {
		return shownLocationErrorDialog;
	}

	public void setShownLocationErrorDialog(boolean shownLocationErrorDialog) {
		this.shownLocationErrorDialog = shownLocationErrorDialog;
	}

	public MyProfile getMyProfile() {
		return myProfile;
	}

	public void setMyProfile(MyProfile myProfile) {
		this.myProfile = myProfile;
	}

	public MyAccount getMyAccount() {
		return myAccount;
	}

	public void setMyAccount(MyAccount myAccount) {
		this.myAccount = myAccount;
	}

	public MyBooking getMyFirstBooking(Context context) {
		return myFirstBooking;
	}

	public void setMyFirstBooking(Context context, MyBooking myFirstBooking) {
		this.myFirstBooking = myFirstBooking;
	}
	
	public String getLogoutSessionId() {
		return logoutSessionId;
	}
	
	public Locale getDefaultLocale() {
		return defaultLocale;
	}

	public void setDefaultLocale(Locale defaultLocale) {
		if (this.defaultLocale == null) {
			this.defaultLocale = defaultLocale;
		}
	}
	
	/**
	 * Picks the first linked account in a fixed priority: Facebook, Twitter, Google, Instagram.
	 * Example: with Twitter and Google both linked it returns the Twitter id. It returns null when
	 * socialInfo is null or empty. getSocialNetwork uses the same order, so the two always name
	 * the same account.
	 */
	public String getSocialId() {
		String socialId = null;
    	if (socialInfo != null && !socialInfo.getData().isEmpty()) {
    		if (socialInfo.getData().get(SocialNetwork.FACEBOOK) != null) {
    			socialId = socialInfo.getData().get(SocialNetwork.FACEBOOK).getId();
    							
    		} else if (socialInfo.getData().get(SocialNetwork.TWITTER) != null) {
    			socialId = socialInfo.getData().get(SocialNetwork.TWITTER).getId();
    		} else if (socialInfo.getData().get(SocialNetwork.GOOGLE) != null) {
    			socialId = socialInfo.getData().get(SocialNetwork.GOOGLE).getId();
    		} else if (socialInfo.getData().get(SocialNetwork.INSTAGRAM) != null) {
    			socialId = socialInfo.getData().get(SocialNetwork.INSTAGRAM).getId();
    		}
    	}
    	return socialId;
	}
	
	public SocialNetwork getSocialNetwork() {
		SocialNetwork socialNetwork = null;
    	if (socialInfo != null && !socialInfo.getData().isEmpty()) {
    		if (socialInfo.getData().get(SocialNetwork.FACEBOOK) != null) {
    			socialNetwork = SocialNetwork.FACEBOOK;
    							
    		} else if (socialInfo.getData().get(SocialNetwork.TWITTER) != null) {
    			socialNetwork = SocialNetwork.TWITTER;
    		} else if (socialInfo.getData().get(SocialNetwork.GOOGLE) != null) {
    			socialNetwork = SocialNetwork.GOOGLE;
    		} else if (socialInfo.getData().get(SocialNetwork.INSTAGRAM) != null) {
    			socialNetwork = SocialNetwork.INSTAGRAM;
    		}
    	}
    	return socialNetwork;
	}
	
    /**
     * Replaces a null socialInfo with an empty one before the lookup. It returns null when no
     * Facebook entry exists; the three getters below work the same way.
     */
    public String getFacebookId() {
		if (socialInfo == null) {
			socialInfo = new SocialInfo();
		}
		
		return socialInfo.getData().get(SocialNetwork.FACEBOOK) == null ? null : socialInfo.getData().get(SocialNetwork.FACEBOOK).getId();
	}

	public String getTwitterId() {
		if (socialInfo == null) {
			socialInfo = new SocialInfo();
		}
		
		return socialInfo.getData().get(SocialNetwork.TWITTER) == null ? null : socialInfo.getData().get(SocialNetwork.TWITTER).getId();
	}

	public String getGoogleId() {
		if (socialInfo == null) {
			socialInfo = new SocialInfo();
		}
		
		return socialInfo.getData().get(SocialNetwork.GOOGLE) == null ? null : socialInfo.getData().get(SocialNetwork.GOOGLE).getId();
	}
	
	public String getInstagramId() {
		if (socialInfo == null) {
			socialInfo = new SocialInfo();
		}
		
		return socialInfo.getData().get(SocialNetwork.INSTAGRAM) == null ? null : socialInfo.getData().get(SocialNetwork.INSTAGRAM).getId();
	}

	/**
	 * Returns "" if Gson throws. A null response is serialised by Gson as the text "null".
	 */
	private static String serializeObject(LoginResponse loginResponse) {
		String serializedObject = "";
		try {
			Gson gson = new Gson();
			serializedObject = gson.toJson(loginResponse);
		} catch (Exception e) {
			Log.e("ERROR", e.getMessage());
		}
		
		return serializedObject;
	}
	
	/**
	 * Returns null when parsing throws, and Gson also returns null for null or empty input.
	 * Callers check for null.
	 */
	private static LoginResponse deserializeObject(String cachedResponse) {
		LoginResponse loginResponse = null;
		try {
			Gson gson = new Gson();
			loginResponse = gson.fromJson(cachedResponse, LoginResponse.class);
		} catch (Exception e) {
			Log.e("ERROR", e.getMessage());
		}
		
		return loginResponse;
	}
	
	private static String serializeSocialInfo(SocialInfo socialInfo) {
		String serializedObject = "";
		try {
			Gson gson = new Gson();
			serializedObject = gson.toJson(socialInfo);
		} catch (Exception e) {
			Log.e("ERROR", e.getMessage());
		}
		
		return serializedObject;
	}
	
	/**
	 * The argument is the JSON read from the facebookId column. A parse error gives an empty
	 * SocialInfo, while null or empty input gives null.
	 */
	private static SocialInfo deserializeSocialInfo(String facebookId) {
		SocialInfo socialInfo = null;
		try {
			Gson gson = new Gson();
			socialInfo = gson.fromJson(facebookId, SocialInfo.class);
		} catch (Exception e) {
			Log.e("ERROR", e.getMessage());
			socialInfo = new SocialInfo();
		}
		
		return socialInfo;
	}
	
	/**
	 * Restores the stored language, and a logged-in session from the cached login response at
	 * startup. The session is not restored if there is no row, no cached response, an unparseable
	 * response, or neither a valid pin nor a linked social account.
	 */
	public static void loadDataFromCache(Context context) {
		// Capture Config from Database
    	SessionAdapter db = new SessionAdapter(context);
		db.open();
		Cursor cursor = null;
		try {
			cursor = db.fetchConfig(1);
			if (cursor.getCount() == 0) {
				cursor.close();	
			} else {
				// Set before any checks, so the stored language comes back even when the session
				// is not restored.
				RunInfo.instance().languageCode = cursor.getString(cursor.getColumnIndexOrThrow("languageCode"));
				String cachedResponse = cursor.getString(cursor.getColumnIndexOrThrow("cachedResponse"));
				if (!Util.isEmpty(cachedResponse)) {
					LoginResponse loginResponse = deserializeObject(cachedResponse);
					if (loginResponse == null) {
						// Returning here still runs the finally block, which closes the cursor.
						return;
					}
					String socialInfo = cursor.getString(cursor.getColumnIndexOrThrow("facebookId"));
					SocialInfo socialInfoObj = deserializeSocialInfo(socialInfo);
					String pinCode = ObscuredValue.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("pincode")));
					// Restore the session only with a valid pin or a linked social account
					if (!Util.isValidPinCode(pinCode) && (socialInfoObj == null || socialInfoObj.getData().isEmpty())) {
						return;
					}
					
					// The tp number and pin are set before setLanguageCode, because that call
					// persists the current tpNumber and pinCode through a background save.
					RunInfo.instance().activateSession();
					RunInfo.instance().setTpNumberAndPersistent(loginResponse.getTpNumber());
					RunInfo.instance().setPinCode(pinCode);
					RunInfo.instance().setLanguageCode(context, cursor.getString(cursor.getColumnIndexOrThrow("languageCode")));
					RunInfo.instance().setGreeting(loginResponse.getMyProfile().getTitle());
					RunInfo.instance().setTpName(loginResponse.getMyProfile().getFirstName() + " " + loginResponse.getMyProfile().getLastName());
					RunInfo.instance().setReservationName(loginResponse.getMyProfile().getReservationName());
					// Also copies profile, account and first booking out of the response into
					// their own fields.
					RunInfo.instance().setCachedLoginResponse(loginResponse);
					RunInfo.instance().setSocialInfo(socialInfoObj);
				}
			}
			
		
		} catch(Exception e) {
			// Fields already set before an exception, such as an active session, stay set.
			Log.i(TAG, "CONFIG 1 NOT FOUND IN DATABASE");
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public void setLogoutSessionId(String logoutSessionId) {
		this.logoutSessionId = logoutSessionId;
	}
	
	public SocialInfo getSocialInfo() {
		return socialInfo;
	}

	public void setSocialInfo(SocialInfo socialInfo) {
		this.socialInfo = socialInfo;
	}

	/**
	 * The argument is dereferenced, so passing null throws a NullPointerException after
	 * cachedLoginResponse has already been cleared.
	 */
	public void setCachedLoginResponse(LoginResponse cachedLoginResponse) {
		this.cachedLoginResponse = cachedLoginResponse;
		this.myProfile = cachedLoginResponse.getMyProfile();
		this.myAccount = cachedLoginResponse.getMyAccount();
		this.myFirstBooking = cachedLoginResponse.getMyFirstBooking();
	}

	public LoginResponse getCachedLoginResponse() {
		return cachedLoginResponse;
	}
}
