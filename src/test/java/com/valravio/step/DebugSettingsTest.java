/*
 * Logs in through the Facebook button by answering its sign-in activity with a result that carries
 * a member's Facebook id. It then opens the debug settings and checks each displayed line. The
 * Facebook id shown comes from that login, while the Twitter, Google and Instagram ids read null.
 */
package com.valravio.step;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.valravio.step.fragments.DebugSettingsFragment;
import com.valravio.step.fragments.MyAccountFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the debug settings show the version, endpoint, social ids and feature flags. */
public class DebugSettingsTest extends AppHarness {

    @Test
    public void showsVersionEndpointSocialIdsAndFlags() {
        start();
        openFromDrawer(R.id.nav_login);
        click(R.id.facebookButton);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // receiveResult delivers these extras as the sign-in screen's answer; the id is the one
        // the harness lists for a stub member, which lets My Account open.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ID, TIAGO_FACEBOOK).putExtra(LoginManager.EXTRA_TOKEN, "token")
                .putExtra(LoginManager.EXTRA_FIRST_NAME, "Tiago").putExtra(LoginManager.EXTRA_LAST_NAME, "Marques")
                .putExtra(LoginManager.EXTRA_EMAIL, "tiago@example.com"));
        awaitScreen(MyAccountFragment.class);

        openFromDrawer(R.id.nav_debugSettings);
        awaitScreen(DebugSettingsFragment.class);
        assertEquals("Version: 1.0", text(R.id.version));
        // The endpoint expected is the production services URL string resource.
        assertEquals("Endpoint: " + activity.getString(R.string.zallatia_services_url_prd), text(R.id.endpoint));
        assertEquals("Facebook id: " + TIAGO_FACEBOOK, text(R.id.facebookId));
        assertEquals("Twitter id: null", text(R.id.twitterId));
        assertEquals("Google id: null", text(R.id.googleId));
        assertEquals("Instagram id: null", text(R.id.instagramId));
        assertEquals("Transfer miles: true", text(R.id.showTransferMiles));
        assertEquals("Post with Facebook: false", text(R.id.postFacebook));
        assertEquals("Achievements: true", text(R.id.achievements));
    }
}
