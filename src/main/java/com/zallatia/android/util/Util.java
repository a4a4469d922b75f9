package com.zallatia.android.util;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zallatia.android.tasks.LogoutTask;
import com.zallatia.mobile.json.response.LoginResponse;
import com.zallatia.mobile.json.response.MyProfile;
import com.valravio.step.MainActivity;
import com.valravio.step.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers: the form checks and formats, dates, dialogs, keyboard and screen, the intents,
 * the language, and putting a login into RunInfo or ending it.
 */
public class Util {

	/**
	 * Runs the task on the thread-pool executor, so tasks do not wait for one another.
	 */
	@SafeVarargs
	public static <T> void executeAsyncTask(AsyncTask<T, ?, ?> task, T... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}

	public static boolean isEmpty(CharSequence text) {
		return text == null || text.length() == 0;
	}

	/**
	 * The grouping spaces are ignored, so "123 456 789" is valid like "123456789".
	 */
	public static boolean isTpNumberValid(String tpNumber) {
		return prepareTbNumber(tpNumber).matches("\\d{" + Constants.TP_NUMBER_LENGTH + "}");
	}

	/**
	 * RunInfo's "no PIN" ("0") and null are not valid.
	 */
	public static boolean isPinCodeValid(String pinCode) {
		return pinCode != null && pinCode.matches("\\d{" + Constants.PIN_CODE_MIN_LENGTH + "," + Constants.PIN_CODE_MAX_LENGTH + "}");
	}

	public static boolean isValidPinCode(String pinCode) {
		return isPinCodeValid(pinCode);
	}

	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Letters of any alphabet, with spaces, hyphens and apostrophes between them.
	 */
	public static boolean isValidName(String name) {
		return name.matches("[\\p{L} '-]*\\p{L}[\\p{L} '-]*");
	}

	/**
	 * Digits only, optionally after a "+".
	 */
	public static boolean isPhoneValid(String phone) {
		return phone.matches("\\+?\\d{" + Constants.PHONE_MIN_LENGTH + "," + Constants.PHONE_MAX_LENGTH + "}");
	}

	/**
	 * The country code without its "+" or "00", for example "+351" gives "351"; null when that is
	 * not 1 to 4 digits.
	 */
	public static String prepareCountryCodeValid(String countryNumber) {
		String code = countryNumber.replaceFirst("^(\\+|00)", "");
		return code.matches("\\d{" + Constants.COUNTRY_CODE_MIN_LENGTH + "," + Constants.COUNTRY_CODE_MAX_LENGTH + "}") ? code : null;
	}

	/**
	 * A real dd-MM-yyyy date in the past of someone under 25, the programme's age limit.
	 */
	public static boolean isBirthdateValid(String birthdate) {
		Date date = parse(birthdate.replace('-', '/'));
		Date now = new Date();
		return date != null && date.before(now) && differenceInYears(now, date) < 25;
	}

	/**
	 * "123456789" gives "123 456 789"; null gives "".
	 */
	public static String formatTpNumber(String tpNumber) {
		return tpNumber == null ? "" : tpNumber.replace(" ", "").replaceAll("(\\d{3})(?=\\d)", "$1 ");
	}

	/**
	 * The TP number as it is stored and sent: digits only, and "0" (no number) when there is none.
	 */
	public static String prepareTbNumber(String tpNumber) {
		return isEmpty(tpNumber) ? "0" : tpNumber.replace(" ", "");
	}

	/**
	 * A service date (dd/MM/yyyy) in the current language's format; "" when absent, and as it came
	 * when it does not parse.
	 */
	public static String getDate(Context context, String date) {
		if (isEmpty(date)) {
			return "";
		}
		Date parsed = parse(date);
		return parsed == null ? date : DateFormat.getMediumDateFormat(context).format(parsed);
	}

	/**
	 * A dd/MM/yyyy date, or null when it does not parse.
	 */
	public static Date parseDate(Context context, String date) {
		return parse(date);
	}

	private static Date parse(String date) {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		format.setLenient(false);
		try {
			return format.parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Whole years from start to end, as an age is counted.
	 */
	public static int differenceInYears(Date end, Date start) {
		Calendar from = Calendar.getInstance();
		from.setTime(start);
		Calendar to = Calendar.getInstance();
		to.setTime(end);
		int years = to.get(Calendar.YEAR) - from.get(Calendar.YEAR);
		from.set(Calendar.YEAR, to.get(Calendar.YEAR));
		return from.after(to) ? years - 1 : years;
	}

	/**
	 * Now plus the cache's days, in Constants.DATETIME_FORMAT.
	 */
	public static String getCacheExpireDate() {
		Calendar expiry = Calendar.getInstance();
		expiry.add(Calendar.DAY_OF_MONTH, Constants.AIRPORTS_LIST_DAYS_TO_EXPIRE_CACHE);
		return Constants.DATETIME_FORMAT.format(expiry.getTime());
	}

	/**
	 * "mARIA" gives "Maria".
	 */
	public static String capitalizeWord(String word) {
		return isEmpty(word) ? word : word.substring(0, 1).toUpperCase() + word.substring(1).toLowerCase();
	}

	/**
	 * Capitalizes each word: "JOHN SMITH" gives "John Smith".
	 */
	public static String capitalizeSentence(String sentence) {
		if (sentence == null) {
			return null;
		}
		String[] words = sentence.split(" ", -1);
		for (int i = 0; i < words.length; i++) {
			words[i] = capitalizeWord(words[i]);
		}
		return TextUtils.join(" ", words);
	}

	public static void showOkDialog(Context context, int title, int message) {
		showOkDialog(context, context.getString(title), context.getString(message));
	}

	public static void showOkDialog(Context context, String title, String message) {
		showOkDialog(context, title, message, null);
	}

	/**
	 * An empty title shows no title. onOk may be null.
	 */
	public static void showOkDialog(Context context, String title, String message, DialogInterface.OnClickListener onOk) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, onOk).show();
	}

	public static void showDecisionDialog(Context context, String title, String message, String yes, String no,
			DialogInterface.OnClickListener onYes, DialogInterface.OnClickListener onNo) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(yes, onYes).setNegativeButton(no, onNo).show();
	}

	/**
	 * Asks before opening: the message, left-aligned as a dialog's message is, with the open button
	 * and a cancel button.
	 */
	public static void showOpenDialogLeftAligned(Context context, int openButton, String title, String message, DialogInterface.OnClickListener onOpen) {
		showDecisionDialog(context, title, message, context.getString(openButton), context.getString(android.R.string.cancel), onOpen, null);
	}

	/**
	 * Cancelling the dialog (back key or a touch outside) cancels the task.
	 */
	public static ProgressDialog showLoadingDialog(Context context, final AsyncTask<?, ?, ?> task, String title, String message) {
		return ProgressDialog.show(context, title, message, true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (task != null) {
					task.cancel(true);
				}
			}
		});
	}

	public static void hideKeyboard(Context context, IBinder windowToken) {
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(windowToken, 0);
	}

	public static void showKeyboard(Context context, TextView input) {
		input.requestFocus();
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
	}

	public static int convertDpToPixel(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * The screen's diagonal in inches.
	 */
	public static double getScreenPhysicalSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
	}

	public static boolean isInternetActive(Context context) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/**
	 * Puts "EN" or "PT" on the context's resources and makes it the default locale. With no
	 * language stored (empty) the device's language stays.
	 */
	public static void applyLanguage(Context context, String languageCode) {
		if (isEmpty(languageCode)) {
			return;
		}
		Locale locale = new Locale(languageCode.toLowerCase(Locale.US));
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.locale = locale;
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

	/**
	 * Puts a login into RunInfo: the number and PIN it was made with, the names shown, and the
	 * response's profile, account and booking (as the cached login). The Facebook link is already
	 * in RunInfo's social info, so facebookId (and the context) are not read.
	 */
	public static void setRunInfo(LoginResponse response, Context context, String tpNumber, String pinCode, String facebookId) {
		RunInfo runInfo = RunInfo.instance();
		MyProfile profile = response.getMyProfile();
		runInfo.setTpNumber(tpNumber);
		runInfo.setPinCode(pinCode);
		runInfo.setGreeting(profile.getTitle());
		runInfo.setTpName(profile.getFirstName() + " " + profile.getLastName());
		runInfo.setReservationName(profile.getReservationName());
		runInfo.setCachedLoginResponse(response);
	}

	/**
	 * Puts the login into RunInfo, activates the session and stores the login (number, PIN,
	 * RunInfo's language and social links, and the response), so the next start restores it
	 * through RunInfo.loadDataFromCache. languageCode is RunInfo's own at every call, so it is
	 * stored from there.
	 */
	public static void setLoggedIn(LoginResponse response, Context context, String tpNumber, String pinCode, String languageCode) {
		setRunInfo(response, context, tpNumber, pinCode, null);
		RunInfo.instance().activateSession();
		RunInfo.instance().saveCached(context);
	}

	/**
	 * Ends the session and logs out on the services in the background (under the ended session's
	 * cookie). The stored login keeps only the TP number, for the login field, with no PIN and no
	 * social links, so the next start does not restore it. Then Welcome is shown.
	 */
	public static void logout(MainActivity activity) {
		RunInfo runInfo = RunInfo.instance();
		String tpNumber = runInfo.getTpNumber();
		String persistedTpNumber = runInfo.getPersistedTpNumber(activity);
		runInfo.deactivateSession();
		runInfo.getSocialInfo().getData().clear();
		runInfo.save(activity, persistedTpNumber, "0", null);
		executeAsyncTask(new LogoutTask(activity, null), tpNumber);
		activity.nav().setLoggedOut(true);
	}

	public static void goToSite(Context context, int site) {
		context.startActivity(websiteIntent(context, site));
	}

	/**
	 * The app's page in the Play Store app, or on the Play Store's website when that app is absent.
	 */
	public static Intent playStoreIntent(Context context, String packageName) {
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		return isIntentSafe(market, context) ? market : new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
	}

	/**
	 * Needs the CALL_PHONE permission.
	 */
	public static void callPhone(Context context, String phoneNumber) {
		context.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null)));
	}

	/**
	 * True when some installed activity handles the intent.
	 */
	public static boolean isIntentSafe(Intent intent, Context context) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * The device's line number when READ_PHONE_STATE is granted, else null.
	 */
	public static String getPhoneNumber(Context context) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
	}

	public static Intent getFacebookClientIntent(Context context) {
		return clientIntent(context, "com.facebook.katana", R.string.util_facebook_page);
	}

	public static Intent getFacebookWebsiteIntent(Context context) {
		return websiteIntent(context, R.string.util_facebook_page);
	}

	public static Intent getTwitterClientIntent(Context context) {
		return clientIntent(context, "com.twitter.android", R.string.util_twitter_page);
	}

	public static Intent getTwitterWebsiteIntent(Context context) {
		return websiteIntent(context, R.string.util_twitter_page);
	}

	public static Intent getYoutubeClientIntent(Context context) {
		return clientIntent(context, "com.google.android.youtube", R.string.util_youtube_page);
	}

	public static Intent getYoutubeWebsiteIntent(Context context) {
		return websiteIntent(context, R.string.util_youtube_page);
	}

	public static Intent getInstagramClientIntent(Context context) {
		return clientIntent(context, "com.instagram.android", R.string.util_instagram_page);
	}

	public static Intent getInstagramWebsiteIntent(Context context) {
		return websiteIntent(context, R.string.util_instagram_page);
	}

	/**
	 * The page opened in the network's app, or null when that app is not installed.
	 */
	private static Intent clientIntent(Context context, String packageName, int page) {
		Intent intent = websiteIntent(context, page).setPackage(packageName);
		return isIntentSafe(intent, context) ? intent : null;
	}

	private static Intent websiteIntent(Context context, int page) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(page)));
	}

	/**
	 * A click on the section header (containerId) opens or closes its list (listId). The list is
	 * filled at its first opening, one PartnersAdapter row per entry of partners, in the item layout.
	 */
	public static void addToggleListener(Context context, View view, int containerId, int listId, final Partner[][] partners, final int itemLayout) {
		final ViewGroup list = (ViewGroup) view.findViewById(listId);
		view.findViewById(containerId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list.getChildCount() == 0) {
					PartnersAdapter adapter = new PartnersAdapter(partners);
					for (int i = 0; i < partners.length; i++) {
						PartnersAdapter.ViewHolder holder = adapter.onCreateViewHolder(list, itemLayout);
						adapter.onBindViewHolder(holder, i);
						list.addView(holder.itemView);
					}
					list.setVisibility(View.VISIBLE);
				} else {
					list.setVisibility(list.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Makes the bitmap background of the view with that id repeat (a tile mode set in XML can be
	 * lost). Nothing happens when there is no such view or bitmap.
	 */
	public static void fixBackgroundRepeat(View view, int id) {
		View target = view.findViewById(id);
		if (target != null && target.getBackground() instanceof BitmapDrawable) {
			((BitmapDrawable) target.getBackground().mutate()).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}
	}
}
