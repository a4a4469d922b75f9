/*
 * Drives one social network per test through the login, linking and registration screens. It also
 * defines SocialHarness, which these tests and SocialLinkTest build on. The harness plays both the
 * person and the networks. It looks up views only in the fragment now shown, answers each sign-in
 * activity the app starts for result with an Intent built from the SDKs' extras, grants the Google
 * accounts permission when asked, and walks the Instagram authorize form over HTTP. linkedMember
 * asks the services server which member holds a network id, so links are checked on the server and
 * not only in the app.
 */
package com.valravio.step;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.valravio.step.fragments.LoginFacebookFragment;
import com.valravio.step.fragments.MyAccountFragment;
import com.valravio.step.fragments.RegistrationReviewFragment;
import com.zallatia.android.util.RunInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: social sign-in through the app, one network per test, each in one of the places that offer it. */
public class SocialSignInTest extends SocialHarness {

    @Test
    public void facebookSignInLogsInTheLinkedMember() {
        start();
        openFromDrawer(R.id.nav_login);
        tap(R.id.facebookButton);
        // This Facebook id is already linked on the server, so the sign-in goes straight to My
        // Account without a PIN.
        answer(facebook(TIAGO_FACEBOOK, "Tiago", "Ribeiro", "tiago@example.com", "01/30/2003", "male"));
        awaitScreen(MyAccountFragment.class);
        assertEquals("Tiago Ribeiro", textOf(R.id.name));
    }

    @Test
    public void twitterIdOfNobodyIsLinkedByTheNextPinLogin() {
        start();
        openFromDrawer(R.id.nav_login);
        tap(R.id.twitterButton);
        // Twitter id 7001 has no member. The login screen swaps its normal title for the linking
        // titles and waits for a PIN login.
        answer(twitter(7001, "ana_s", "Ana Sousa", "ana@example.com"));
        await("linking titles", () -> on(R.id.titleFacebook).isShown() && on(R.id.facebookText).isShown());
        assertFalse(on(R.id.title).isShown());

        enter(R.id.tpNumberInput, ANA);
        enter(R.id.pinInput, ANA_PIN);
        tap(R.id.loginButton);
        awaitScreen(MyAccountFragment.class);
        // The PIN login completes the link on the server for that member.
        assertEquals(ANA, linkedMember("TWITTER", "7001"));
    }

    @Test
    public void googleIsLinkedFromTheLinkingScreen() {
        start();
        openFromDrawer(R.id.nav_login);
        enter(R.id.tpNumberInput, JOAO);
        enter(R.id.pinInput, JOAO_PIN);
        tap(R.id.loginButton);
        // A member with no links is sent to the linking screen after a PIN login.
        awaitScreen(LoginFacebookFragment.class);
        tap(R.id.googleButton);
        chooseGoogleAccount("joao.g@gmail.com");
        awaitScreen(MyAccountFragment.class);
        // The link is polled on the server instead of asserted once, which leaves time for the
        // request that follows the screen change.
        await("link", () -> JOAO.equals(linkedMember("GOOGLE", "joao.g@gmail.com")));
    }

    @Test
    public void instagramFillsTheRegistrationAndTheEnrolmentLinksIt() throws IOException {
        start();
        openFromDrawer(R.id.nav_registration);
        tap(R.id.instagramButton);
        // Instagram gives only a username and a full name. The full name is split into first and
        // last name, and every social button is hidden once the form is filled.
        instagram("rita.m", "Rita Marques");
        await("form filled", () -> "Rita".equals(textOf(R.id.firstname)));
        assertEquals("Marques", textOf(R.id.lastname));
        for (int button : new int[] {R.id.facebookButton, R.id.twitterButton, R.id.googleButton, R.id.instagramButton}) {
            assertFalse(on(button).isShown());
        }

        // The fields Instagram cannot supply are typed by hand. The birth date is day-month-year
        // with dashes.
        enter(R.id.birthdate, "02-03-2004");
        enter(R.id.emailInput, "rita.m@example.com");
        enter(R.id.cellPhone, "912000111");
        enter(R.id.pinInput, "5678");
        enter(R.id.pinConfirmationInput, "5678");
        ((Spinner) on(R.id.salutation)).setSelection(2);
        tap(R.id.continueButton);
        // Accepting the dialog shown after continue leads to the review screen.
        dialogButton(Dialog.BUTTON_POSITIVE);
        awaitScreen(RegistrationReviewFragment.class);
        tap(R.id.continueButton);
        awaitScreen(MyAccountFragment.class);
        assertEquals("Rita Marques", textOf(R.id.name));
        // My Account shows the TP number grouped with spaces, so the non-digits are stripped
        // before comparing it with the member the server has linked to the Instagram id.
        assertEquals(textOf(R.id.tpNumberInput).replaceAll("\\D", ""), linkedMember("INSTAGRAM", RunInfo.instance().getInstagramId()));
    }
}

/** The sign-ins as the person and the networks give them, and what the services replacement links. */
abstract class SocialHarness extends AppHarness {

    /** A view of the screen now shown (the drawer has buttons with the same ids). */
    @SuppressWarnings("unchecked")
    protected <T extends View> T on(int id) {
        // A missing view fails with its resource name. The cast is unchecked, so asking for the
        // wrong widget type fails at the caller.
        View view = screen().getView().findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        return (T) view;
    }

    protected void tap(int id) {
        on(id).performClick();
        idle();
    }

    protected String textOf(int id) {
        return ((TextView) on(id)).getText().toString();
    }

    protected void enter(int id, String text) {
        ((TextView) on(id)).setText(text);
    }

    /** Answers the sign-in the app started for result: the account chosen, or null when the person cancels. */
    protected void answer(Intent account) {
        // Robolectric records each activity started for result, and taking the next one consumes
        // it. Every sign-in started must therefore be answered once, in the order it started.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no sign-in started", asked);
        // The result is returned with the intent that was started, so it reaches the matching
        // request. A null account gives RESULT_CANCELED with no data.
        shadowOf(activity).receiveResult(asked.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, account);
        idle();
    }

    protected static Intent facebook(String id, String first, String last, String email, String birthday, String gender) {
        // Puts each field under the LoginManager key it belongs to. The token is built from the
        // id, so id 42 gives token42.
        return new Intent().putExtra(LoginManager.EXTRA_ID, id).putExtra(LoginManager.EXTRA_TOKEN, "token" + id)
                .putExtra(LoginManager.EXTRA_FIRST_NAME, first).putExtra(LoginManager.EXTRA_LAST_NAME, last)
                .putExtra(LoginManager.EXTRA_EMAIL, email).putExtra(LoginManager.EXTRA_BIRTHDAY, birthday)
                .putExtra(LoginManager.EXTRA_GENDER, gender);
    }

    protected static Intent twitter(long id, String userName, String name, String email) {
        // The user id is put as a long extra, and a null email leaves that extra null.
        return new Intent().putExtra(TwitterAuthClient.EXTRA_USER_ID, id).putExtra(TwitterAuthClient.EXTRA_USER_NAME, userName)
                .putExtra(TwitterAuthClient.EXTRA_NAME, name).putExtra(TwitterAuthClient.EXTRA_EMAIL, email);
    }

    /** Chooses the Google account (null: the person cancels), first allowing the app to see the accounts if it asks. */
    protected void chooseGoogleAccount(String account) {
        // The permission request is expected only while the permission is missing. Once it is
        // granted, later calls go straight to the account answer.
        if (activity.checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            // The request must carry code 146, the code passed back in the result below.
            assertEquals(146, asked.requestCode);
            // Granting in the shadow application makes any later checkSelfPermission call report
            // the permission as granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
            activity.onRequestPermissionsResult(146, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        }
        // The chooser's answer carries the account name under the AccountManager key.
        answer(account == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
    }

    /**
     * Signs in on the Instagram dialog as its WebView would: the authorize page it loads, its form sent (Allow
     * with the username and full name, or Deny when username is null), and the callback URL the stand-in
     * redirects to handed back to the dialog.
     */
    protected void instagram(String username, String fullName) throws IOException {
        // The Instagram dialog's content view holds the WebView as its first child.
        WebView web = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        URL page = new URL(shadowOf(web).getLastLoadedUrl());
        // The \A delimiter makes next() return the whole page in one piece.
        String html = new Scanner(page.openStream(), "UTF-8").useDelimiter("\\A").next();
        // The first action attribute in the page is taken as the form's target.
        Matcher form = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        assertTrue(form.find());
        // For example, username x.y with full name X Y gives
        // action=allow&username=x.y&full_name=X+Y, followed by the hidden fields. A null username
        // sends action=deny and ignores fullName.
        StringBuilder query = new StringBuilder(username == null ? "action=deny"
                : "action=allow&username=" + URLEncoder.encode(username, "UTF-8") + "&full_name=" + URLEncoder.encode(fullName, "UTF-8"));
        // Hidden inputs are copied into the query so the values the page expects back are sent
        // along with the choice.
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
        while (hidden.find()) {
            query.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8"));
        }
        // The action is resolved against the page URL, so a relative path works. Redirects are off
        // so that the 302 and its Location header can be read here.
        HttpURLConnection grant = (HttpURLConnection) new URL(page, form.group(1) + "?" + query).openConnection();
        grant.setInstanceFollowRedirects(false);
        assertEquals(302, grant.getResponseCode());
        // The callback URL is handed to the dialog's WebViewClient as the WebView would hand it,
        // and the app must claim it by returning true.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, grant.getHeaderField("Location")));
        idle();
    }

    /** The TP number of the member the replacement has linked to that network id, or null. */
    protected static String linkedMember(String network, String id) {
        try {
            HttpURLConnection call = (HttpURLConnection) new URL("http://localhost:47811/services/member/socialLogin").openConnection();
            call.setDoOutput(true);
            try (OutputStream out = call.getOutputStream()) {
                // The id is URL-encoded because Google ids are email addresses. The network name
                // is sent as given.
                out.write(("networkId=" + URLEncoder.encode(id, "UTF-8") + "&socialNetwork=" + network).getBytes(StandardCharsets.UTF_8));
            }
            JSONObject reply = new JSONObject(new Scanner(call.getInputStream(), "UTF-8").useDelimiter("\\A").next())
                    .getJSONObject("socialLoginResponse");
            // A reply without tpNumber means no member holds the id, and optString then returns
            // the null default.
            return reply.optString("tpNumber", null);
        } catch (Exception e) {
            // Any network or JSON failure fails the calling test, including a polled wait.
            throw new AssertionError(e);
        }
    }

    protected boolean toggled(int id) {
        return ((CheckBox) on(id)).isChecked();
    }
}
