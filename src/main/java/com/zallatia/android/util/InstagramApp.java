package com.zallatia.android.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valravio.step.R;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Instagram OAuth sign-in: a dialog's WebView shows the authorize page; when it is sent to the
 * callback URL, the code there is traded for the access token and the user. The values stay in
 * memory until resetAccessToken.
 */
public class InstagramApp {

	public interface OAuthAuthenticationListener {
		void onSuccess();

		void onFail(String error);
	}

	private Context context;
	private String clientId;
	private String clientSecret;
	private String callbackUrl;
	/**
	 * Base URL of the sign-in pages, ending in a slash.
	 */
	private String instagramUrl;
	private OAuthAuthenticationListener listener;

	private String id;
	private String name;
	private String accessToken;

	public InstagramApp(Context context, String clientId, String clientSecret, String callbackUrl) {
		this.context = context;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.callbackUrl = callbackUrl;
		this.instagramUrl = context.getString(R.string.instagram_url);
	}

	public void setListener(OAuthAuthenticationListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
		WebView webView = new WebView(context);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(callbackUrl)) {
					return false;
				}
				// Dismissed, not cancelled, so the cancel listener stays silent.
				dialog.dismiss();
				Uri uri = Uri.parse(url);
				String code = uri.getQueryParameter("code");
				if (code != null) {
					requestAccessToken(code);
				} else {
					String reason = uri.getQueryParameter("error_description");
					listener.onFail(reason != null ? reason : uri.getQueryParameter("error"));
				}
				return true;
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				listener.onFail("canceled");
			}
		});
		dialog.setContentView(webView);
		webView.loadUrl(instagramUrl + "oauth/authorize?client_id=" + Uri.encode(clientId)
				+ "&redirect_uri=" + Uri.encode(callbackUrl) + "&response_type=code");
		dialog.show();
	}

	/**
	 * Posts the code to the token URL on a background thread. doInBackground answers null on
	 * success, or the reason of the failure.
	 */
	private void requestAccessToken(String code) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(instagramUrl + "oauth/access_token").openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					String body = "client_id=" + Uri.encode(clientId) + "&client_secret=" + Uri.encode(clientSecret)
							+ "&grant_type=authorization_code&redirect_uri=" + Uri.encode(callbackUrl)
							+ "&code=" + Uri.encode(params[0]);
					OutputStream out = connection.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();

					// A refused code answers 400 with error_message in the body.
					boolean ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
					InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
					JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
					connection.disconnect();
					if (!ok) {
						return json.getString("error_message");
					}

					JSONObject user = json.getJSONObject("user");
					accessToken = json.getString("access_token");
					id = user.getString("id");
					name = user.optString("full_name", null);
					return null;
				} catch (Exception e) {
					return e.toString();
				}
			}

			@Override
			protected void onPostExecute(String error) {
				if (error == null) {
					listener.onSuccess();
				} else {
					listener.onFail(error);
				}
			}
		}.execute(code);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void resetAccessToken() {
		id = null;
		name = null;
		accessToken = null;
	}
}
