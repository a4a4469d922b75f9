/*
 * Hosts the app's main screen: it applies a stored language, portrait orientation and a logging
 * thread policy, then inflates a layout holding four hidden social-login fragments and builds a
 * Navigation helper on the drawer layout. Back is funnelled into Navigation.back() and Menu into
 * Navigation.show(), both through onKeyDown and through a window-callback wrapper installed by
 * reflection on each resume. Activity results and permission results are routed by request code to
 * a fragment or to Navigation. The static instance field and the accessors let other code reach
 * these helpers once onCreate has run.
 */
package com.valravio.step;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.WindowCallbackWrapper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.facebook.appevents.AppEventsLogger;
import com.zallatia.android.util.Constants;
import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.Util;
import com.valravio.step.fragments.HiddenFacebookFragment;
import com.valravio.step.fragments.HiddenGoogleFragment;
import com.valravio.step.fragments.HiddenInstagramFragment;
import com.valravio.step.fragments.HiddenTwitterFragment;
import com.valravio.step.helpers.Analytics;
import com.valravio.step.helpers.Navigation;

import java.lang.reflect.Field;

public class MainActivity extends AppCompatActivity {

    /**
     * Points at the most recently created activity; it is set in onCreate and never cleared here.
     */
    public static MainActivity instance;

	/**
	 * Filled from the inflated layout in onCreate; null until then, like the other helper fields
	 * below.
	 */
	private HiddenFacebookFragment facebookFragment = null;
    private HiddenTwitterFragment twitterFragment = null;
    private HiddenGoogleFragment googleFragment = null;
    private HiddenInstagramFragment instagramFragment = null;
    private Navigation nav = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These steps run before super.onCreate, so the language, orientation and thread policy
        // are already in effect when the layout is inflated.
        forceLanguage();
        forcePortraitOrientation();
        setPolicy();

        // Published before the cached RunInfo is loaded and before the layout's fragments are
        // inflated.
        instance = this;
        RunInfo.loadDataFromCache(this);

        // Runs before setContentView, which inflates the fragments declared in the layout.
        HiddenTwitterFragment.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        nav = new Navigation(this, findViewById(R.id.drawer_layout));

        facebookFragment =  (HiddenFacebookFragment) getSupportFragmentManager().findFragmentById(R.id.facebookFragment);
        // Only the Facebook fragment gets a setup call here; the others are just looked up.
        facebookFragment.setupFaceBookLogin();

        twitterFragment =  (HiddenTwitterFragment) getSupportFragmentManager().findFragmentById(R.id.twitterFragment);
        googleFragment =  (HiddenGoogleFragment) getSupportFragmentManager().findFragmentById(R.id.googleFragment);
        instagramFragment = (HiddenInstagramFragment) getSupportFragmentManager().findFragmentById(R.id.instagramFragment);

    }

    private void setPolicy() {
        StrictMode.ThreadPolicy.Builder builder = new StrictMode.ThreadPolicy.Builder();
        // detectAll with penaltyLog writes violations on this thread to the log rather than
        // stopping the app.
        builder.detectAll().penaltyLog();
        StrictMode.setThreadPolicy(builder.build());
	}

	private void forceLanguage() {
		// Applies RunInfo's language only when it is non-empty and differs from the language_code
		// resource; a stored code equal to the bundled one does nothing.
		if (!Util.isEmpty(RunInfo.instance().getLanguageCode()) && !getString(R.string.language_code).equals(RunInfo.instance().getLanguageCode())) {
			Util.applyLanguage(this, RunInfo.instance().getLanguageCode());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu and Back are reported as consumed; every other key falls through to the default
		// handling.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			nav.show();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with Navigation.back().
        nav.back();
    }

    /**
     * Gives callers a way to reach the default back behaviour that onBackPressed overrides.
     */
    public void superOnBackPressed() {
        super.onBackPressed();
    }

    public void forceLanscapeOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void forcePortraitOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        forceThisClassToHandleOnKeyEvents();
        AppEventsLogger.activateApp(this);
    }

    /**
     * Reads AppCompatActivity's private mDelegate, climbs the delegate's class chain to
     * AppCompatDelegateImplBase, takes its private mWindow and wraps that window's callback, so
     * key events pass through the wrapper before the original callback. If a field is missing or
     * inaccessible, the stack trace is printed and the callback stays as it was.
     */
    private void forceThisClassToHandleOnKeyEvents() {
        try {
            Field mDelegateField = AppCompatActivity.class.getDeclaredField("mDelegate");
            mDelegateField.setAccessible(true);
            Object mDelegate = mDelegateField.get(this);
            Class<?> clazz = mDelegate.getClass();
            while (!"AppCompatDelegateImplBase".equals(clazz.getSimpleName())) {
                clazz = clazz.getSuperclass();
            }
            Field mWindowField = clazz.getDeclaredField("mWindow");
            mWindowField.setAccessible(true);
            Window mWindow = (Window) mWindowField.get(mDelegate);
            Window.Callback mOriginalWindowCallback = mWindow.getCallback();
            // Wrapped once; a later resume finds the wrapper in place.
            if (!(mOriginalWindowCallback instanceof AppCompatWindowCallbackCustom)) {
                mWindow.setCallback(new AppCompatWindowCallbackCustom(mOriginalWindowCallback));
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Intercepts key dispatch for the window and hands everything it does not consume to the
     * callback it wraps.
     */
    private class AppCompatWindowCallbackCustom extends WindowCallbackWrapper {
        private Window.Callback wrapped;

        public AppCompatWindowCallbackCustom(Window.Callback callback) {
            super(callback);
            wrapped = callback;
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            boolean ret;

            int keyCode = event.getKeyCode();
            final int action = event.getAction();
            // Menu shows the navigation but is not consumed: the event still goes on to the
            // wrapped callback below.
            if (keyCode == KeyEvent.KEYCODE_MENU && action == KeyEvent.ACTION_DOWN) {
                MainActivity.this.nav().show();
            }

            // Only the Back ACTION_DOWN is consumed; the matching ACTION_UP and all other keys go
            // to the wrapped callback.
            if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) {
                MainActivity.this.onBackPressed();
                ret = true;
            } else {
                ret = wrapped.dispatchKeyEvent(event);
            }
            return ret;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("DEBUG", "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
        // Fixed request codes pick the receiving fragment; a code matching none of them is handled
        // only by the super call above, and the Instagram fragment receives no results here.
        if (requestCode == 64206 || requestCode == 129742) {
            facebookFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 140) {
            twitterFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 0) {
            googleFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public HiddenFacebookFragment facebook() {
		return facebookFragment;
	}

	public HiddenTwitterFragment twitter() {
		return twitterFragment;
	}

    public HiddenGoogleFragment google() {
		return googleFragment;
	}

    public HiddenInstagramFragment instagram() {
        return instagramFragment;
    }

    public Navigation nav() {
		return nav;
	}

    /**
     * Analytics comes from the Navigation created in onCreate.
     */
    public Analytics analytics() {
        return nav().analytics();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The GET_ACCOUNTS request goes to the Google fragment; all others go to the navigation.
        if (requestCode == Constants.MY_PERMISSIONS_REQUEST_GET_ACCOUNTS) {
            google().onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            nav.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
