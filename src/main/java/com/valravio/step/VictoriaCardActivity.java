/*
 * Shows the virtual card page in a WebView. Each resume configures the WebView, plants a
 * JSESSIONID cookie from RunInfo for the card URL and loads that URL with the stored tp number and
 * the app's language. When a page finishes shorter than 160 dp and the attempt limit is not
 * reached, it logs in again in the background with the stored credentials, and onPostExecute
 * resets the cookie and reloads. Any WebView error closes the activity.
 */
package com.valravio.step;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zallatia.android.interfaces.IViewFragment;
import com.zallatia.android.tasks.LoginTask;
import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.Util;
import com.zallatia.mobile.json.response.LoginResponse;
import com.valravio.step.helpers.Analytics;

public class VictoriaCardActivity extends AppCompatActivity implements IViewFragment<String, Void, LoginResponse> {

	private static final String TAG = "VictoriaCard";

	ViewGroup view;
	WebView webView;
	View loadingLabel;
	/**
	 * Caps background re-logins per resume: with 1, a short first page triggers one login and
	 * reload, and the reloaded page is then shown whatever its height.
	 */
	int MAX_LOAD_ATTEMPTS = 1;
	/**
	 * Reset to 0 in each onResume.
	 */
	int loadAttempts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_victoria_card);
		setStatusBarColor();

		view = (ViewGroup) findViewById(R.id.view);
		loadingLabel = findViewById(R.id.loadingLabel);
		webView = (WebView) findViewById(R.id.webview);

        new Analytics(this).sendScreenView("VirtualCard");
	}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBarColor() {
        // setStatusBarColor exists only from Lollipop on, hence the runtime check alongside
        // @TargetApi.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(android.R.color.black));
        }
    }

    @Override
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	protected void onResume() {
		super.onResume();
		boolean checkConnection = false;
		if(checkConnection && !Util.isInternetActive(this)) {
			Util.showOkDialog(this, getString(R.string.no_internet_error_title), getString(R.string.no_internet_error_msg), goBackListener);
		} else {
			// Kept invisible until loading progress passes 50.
			webView.setVisibility(View.INVISIBLE);
			final Activity activity = this;
			webView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					activity.setTitle("Loading...");
					// Progress arrives as 0 to 100 while Activity.setProgress takes 0 to 10000, so
					// 60 becomes 6000; past 50 the page is revealed, and at 100 the title returns
					// to the app name.
					activity.setProgress(progress * 100);
					if (progress > 50) {
						webView.setVisibility(View.VISIBLE);
						loadingLabel.setVisibility(View.GONE);
					}
					if (progress == 100) {
						activity.setTitle(R.string.app_name);
					}
				}

			});

			loadAttempts = 0;
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// Every reported error closes the screen; only error code 500 also shows a
					// toast first.
					if(errorCode == 500) {
						Toast.makeText(activity, R.string.victoria_card_unable, Toast.LENGTH_SHORT).show();
					}
					finish();
				}



	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) { 
					// Every link is loaded in this same WebView, and returning true keeps it from
					// being handed elsewhere.
					view.loadUrl(url);
	            	return true;
	            }  
	            
	            @Override
	            public void onPageFinished(WebView view, String url) {
	            	super.onPageFinished(view, url);
	            	// Example: if the finished page measures fewer pixels than
	            	// Util.convertDpToPixel gives for 160 and loadAttempts is 0, the page is
	            	// hidden, a LoginTask runs with the stored tp number and pin, and loadAttempts
	            	// becomes 1; onPostExecute later reloads the page.
	            	int minContentHeight = Util.convertDpToPixel(activity, 160);
	            	int contentHeight = view.getMeasuredHeight();
	            	if(contentHeight < minContentHeight && loadAttempts < MAX_LOAD_ATTEMPTS) {
	            		view.setVisibility(View.INVISIBLE);
	            		loadingLabel.setVisibility(View.VISIBLE);
	            		LoginTask task = new LoginTask(getApplicationContext(), VictoriaCardActivity.this);
	            		Util.executeAsyncTask(task, RunInfo.instance().getTpNumber(), RunInfo.instance().getPinCode());
	            		loadAttempts++;
	            	} else {
	            		view.setVisibility(View.VISIBLE);
	            		loadingLabel.setVisibility(View.GONE);
	            	}
	            }

	        });

			webView.getSettings().setBuiltInZoomControls(false);
	        webView.getSettings().setSupportZoom(false);
	        
	        webView.setHorizontalScrollBarEnabled(false);  
	        webView.setVerticalScrollBarEnabled(false); 
	        
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
	        webView.getSettings().setAllowFileAccess(true);
	        webView.getSettings().setAppCacheEnabled(true);

			// Offline, cached content is used even when stale; online, the normal cache rules
			// apply.
			if(!Util.isInternetActive(getApplicationContext())) {
				webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			} else {
				webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			}

			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(webView.getContext());
	        CookieManager cookieManager = CookieManager.getInstance();
	        cookieManager.setAcceptCookie(true);
	        // The cookie carries the session id RunInfo holds at this moment, scoped to the
	        // production domain string, and sync writes it out before the page loads.
	        cookieManager.setCookie(
				getString(R.string.zallatia_services_url_prd) + getString(R.string.victoria_card_url),
                "JSESSIONID=" + RunInfo.instance().getJSessionId() + " ; Domain=" + getString(R.string.zallatia_domain_prd));
	        cookieSyncManager.sync();

			// Loaded after the settings and the session cookie are in place.
			String url = getUrl();
			webView.loadUrl(url);
		}

	}

	private String getUrl() {
		String languageCode = getString(R.string.language_code);
		// Query parameters are appended straight after victoria_card_url; no '?' is added here.
		String url = getString(R.string.zallatia_services_url_prd) + getString(R.string.victoria_card_url)
					 + "tpNumber=" + RunInfo.instance().getTpNumber()
					 + "&languageCode=" + languageCode
					 + "&base64Img=0";
		return url;
	}

	/**
	 * RunInfo is updated only on a successful login, but the page is reloaded either way, under
	 * the session id RunInfo now holds.
	 */
	@Override
	public void onPostExecute(LoginResponse response) {

		if (response.getStatusResponse().isSuccess()) {
			Util.setRunInfo(response, this, RunInfo.instance().getTpNumber(), RunInfo.instance().getPinCode(), RunInfo.instance().getFacebookId());
		}
		CookieManager.getInstance().setCookie(getString(R.string.zallatia_services_url_prd) + getString(R.string.victoria_card_url),
				"JSESSIONID=" + RunInfo.instance().getJSessionId() + " ; Domain=" + getString(R.string.zallatia_domain_prd));

		String url = getUrl();
		webView.loadUrl(url);

	}

	@Override
	public boolean isAdded() {
		return true;
	}

	/**
	 * Closes the activity when the no-internet dialog's button is pressed.
	 */
	private DialogInterface.OnClickListener goBackListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish(); 
		}
	};

	@Override
	public int getViewId() {
		return 0;
	}

	@Override
	public int getMenuItemId() {
		return -1;
	}

	@Override
	public String getScreenName() {
		// Same screen name that onCreate sends to Analytics.
		return "VirtualCard";
	}

}
