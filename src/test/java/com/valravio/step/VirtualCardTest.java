/*
 * Opens the virtual card activity from the card button on the status page and checks the page its
 * WebView loads. The card URL must carry the session cookie held in RunInfo. fetch replays that
 * request against the services server to see the page the WebView would receive. When the server
 * has forgotten the session, the activity must log in again, reload under the new cookie, and
 * finish with a toast on a load error. Without a network no activity starts, and a dialog shows
 * instead.
 */
package com.valravio.step;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zallatia.android.util.RunInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.ServicesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the virtual card page in VictoriaCardActivity, under the session's cookie. */
public class VirtualCardTest extends AppHarness {

    /**
     * The WebView load, the cookie lookups and fetch all use this exact string.
     */
    private static final String CARD_URL = "http://localhost:47811/services/member/card?tpNumber=" + JOAO + "&languageCode=EN&base64Img=0";

    /**
     * Set by openCard, so every test that reads them must open the card first.
     */
    private ActivityController<VictoriaCardActivity> card;
    private WebView web;

    @Test
    public void cardButtonOpensTheMembersCard() throws Exception {
        openCard(false);
        assertEquals(CARD_URL, shadowOf(web).getLastLoadedUrl());
        String cookie = CookieManager.getInstance().getCookie(CARD_URL);
        // The cookie is the session id from RunInfo, so the card loads as the logged-in member.
        assertEquals("JSESSIONID=" + RunInfo.instance().getJSessionId(), cookie);
        String page = fetch(cookie);
        assertTrue(page, page.contains("João Gonçalves") && page.contains(JOAO));
    }

    @Test
    public void shortPageLogsInOnceAndReloadsUnderTheNewSession() throws Exception {
        openCard(true);
        String oldCookie = CookieManager.getInstance().getCookie(CARD_URL);
        // After forgetSessions the server answers the old cookie with a short expired page.
        assertTrue(fetch(oldCookie).contains("Session expired."));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Finishing that short page triggers the new login, and the loading label shows while it
        // runs.
        client.onPageFinished(web, CARD_URL);
        assertEquals(View.VISIBLE, card.get().findViewById(R.id.loadingLabel).getVisibility());
        // The new login writes a new session cookie, and that change marks the reload.
        await("the reload", () -> !CookieManager.getInstance().getCookie(CARD_URL).equals(oldCookie));
        String cookie = CookieManager.getInstance().getCookie(CARD_URL);
        assertEquals("JSESSIONID=" + RunInfo.instance().getJSessionId(), cookie);
        assertEquals(CARD_URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(fetch(cookie).contains("João Gonçalves"));
        // The second finish, on the full card page, shows the WebView and hides the label.
        client.onPageFinished(web, CARD_URL);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, card.get().findViewById(R.id.loadingLabel).getVisibility());

        // A load error closes the activity with the unable-to-show toast.
        client.onReceivedError(web, 500, "Internal Server Error", CARD_URL);
        assertTrue(card.get().isFinishing());
        assertEquals(activity.getString(R.string.victoria_card_unable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noConnectionShowsDialogInsteadOfCard() {
        start();
        logInToMyAccount(JOAO, JOAO_PIN);
        click(R.id.statusButton);
        // With no active network the card button must not start the activity.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(R.id.victoriaCardButton);
        assertEquals(activity.getString(R.string.no_internet_error_msg), awaitDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Logs JOAO in (the services may then forget his session), taps the card button and starts the activity it asks for. */
    private void openCard(boolean sessionExpired) {
        start();
        logInToMyAccount(JOAO, JOAO_PIN);
        if (sessionExpired) {
            // Done after login and before the tap, so the card opens with a cookie the server no
            // longer knows.
            ServicesServer.forgetSessions();
        }
        click(R.id.statusButton);
        click(R.id.victoriaCardButton);
        // Robolectric does not launch started activities itself, so the recorded intent is used to
        // build the card activity here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VictoriaCardActivity.class.getName(), intent.getComponent().getClassName());
        card = Robolectric.buildActivity(VictoriaCardActivity.class, intent).setup();
        web = (WebView) card.get().findViewById(R.id.webview);
    }

    /** The card page as the services replacement serves it for that cookie. */
    private static String fetch(String cookie) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(CARD_URL).openConnection();
        // Only the given cookie is sent, so the page returned is what that session sees.
        connection.setRequestProperty("Cookie", cookie);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
