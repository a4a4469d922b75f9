/*
 * Checks how a login survives, and how HttpCall and the login task behave when the server forgets
 * sessions or is down. ServicesServer.forgetSessions ends the server-side sessions, so the app's
 * next call has to log in again; stop and start cut the services off and restore them. RunInfo
 * holds the session state that the tests read and set directly. httpCallReplyShapes calls the
 * services through HttpCall without any screen, using the call helper.
 */
package com.valravio.step;

import android.database.Cursor;

import com.valravio.step.fragments.LoginFacebookFragment;
import com.valravio.step.fragments.MyAccountFragment;
import com.valravio.step.fragments.StatementFragment;
import com.zallatia.android.db.SessionAdapter;
import com.zallatia.android.http.HttpCall;
import com.zallatia.android.tasks.LoginTask;
import com.zallatia.android.util.ObscuredValue;
import com.zallatia.android.util.RunInfo;
import com.zallatia.mobile.json.response.LoginResponse;

import org.json.JSONObject;
import org.junit.Test;

import stubs.ServicesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 12: the stored session, HttpCall's replies and its silent re-login, and the tasks' error handling. */
public class SessionTest extends AppHarness {

    /**
     * A statement request is the first service call after login, which is where a forgotten
     * session shows up.
     */
    private void openStatement() {
        click(R.id.statementsButton);
        awaitScreen(StatementFragment.class);
    }

    /** A new process restores the login with its obscured PIN and link; its first call logs in again through the link. */
    @Test
    public void restartRestoresAndLogsInAgainThroughTheLink() throws Exception {
        start();
        logIn(TIAGO, TIAGO_PIN);
        awaitScreen(MyAccountFragment.class);
        // A new process keeps only what the app stored, so the account screen here comes from the
        // stored login.
        restart();
        awaitScreen(MyAccountFragment.class);
        assertTrue(shows("Tiago Ribeiro"));
        assertEquals(TIAGO_FACEBOOK, RunInfo.instance().getFacebookId());
        // Config row 1 keeps the PIN in a form that differs from the plain PIN and decrypts back
        // to it through ObscuredValue.
        SessionAdapter db = new SessionAdapter(activity).open();
        try (Cursor row = db.fetchConfig(1)) {
            String pin = row.getString(row.getColumnIndexOrThrow(SessionAdapter.KEY_PINCODE));
            assertNotEquals(TIAGO_PIN, pin);
            assertEquals(TIAGO_PIN, ObscuredValue.decrypt(pin));
        }

        openStatement();
        await("the statement", () -> shows("Welcome bonus"));
        // No error dialog means the first call after the restart logged in again through the
        // linked account without asking anything.
        assertNull(dialogMessage());
    }

    @Test
    public void forgottenSessionLogsInAgainWithNumberAndPin() {
        start();
        logIn(ANA, ANA_PIN);
        // This account goes through the link screen first, and Continue moves past it.
        awaitScreen(LoginFacebookFragment.class);
        click(R.id.continueButton);
        awaitScreen(MyAccountFragment.class);
        String session = RunInfo.instance().getJSessionId();
        ServicesServer.forgetSessions();

        openStatement();
        await("the statement", () -> shows("Flight LIS-OPO"));
        assertNull(dialogMessage());
        // A changed session id shows that a new login happened behind the statement request.
        assertNotEquals(session, RunInfo.instance().getJSessionId());
    }

    /** A success is unwrapped and its cookie kept; a refusal, an access denied with no PIN to log in again or still denied after
     *  logging in again, and no service give one error. */
    @Test
    public void httpCallReplyShapes() throws Exception {
        start();
        JSONObject reply = call("member/login", "tpNumber", ANA, "pinCode", ANA_PIN);
        assertEquals("Ana", reply.getJSONObject("myProfile").getString("firstName"));
        // A successful reply is unwrapped: the member data sits at the top level, with no
        // statusResponse wrapper.
        assertFalse(reply.has("statusResponse"));
        // The session is marked active by hand, because no screen did the login here.
        RunInfo.instance().activateSession();
        assertTrue(call("member/statement", "tpNumber", ANA).has("extractTransactions"));

        // A refusal comes back as an "error" object carrying its code and title, not as an
        // exception.
        JSONObject error = call("member/login", "tpNumber", ANA, "pinCode", "9999").getJSONObject("error");
        assertEquals("InvalidPin", error.getString("errorCode"));
        assertEquals("Login", error.getString("errorTitle"));

        ServicesServer.forgetSessions();
        // With no PIN held in RunInfo, nothing can log in again, so the access denied reaches the
        // caller.
        error = call("member/statement", "tpNumber", ANA).getJSONObject("error");
        assertEquals("AccessDenied", error.getString("errorCode"));
        RunInfo.instance().deactivateSession();
        RunInfo.instance().setTpNumberAndPersistent(ANA);
        RunInfo.instance().setPinCode(ANA_PIN);
        error = call("member/statement", "tpNumber", ANA).getJSONObject("error");
        assertEquals("AccessDenied", error.getString("errorCode"));

        // A path with no service behind it gives the no-internet message.
        error = call("member/none").getJSONObject("error");
        assertEquals(activity.getString(R.string.no_internet_error_msg), error.getString("errorMessage"));
    }

    /**
     * fields are name-value pairs, so an odd count would index past the end of the array.
     */
    private JSONObject call(String path, String... fields) throws Exception {
        HttpCall httpCall = new HttpCall(activity);
        for (int i = 0; i < fields.length; i += 2) {
            httpCall.setHttpParams(fields[i], fields[i + 1]);
        }
        httpCall.setUrl(activity.getString(R.string.zallatia_services_url_prd) + path);
        return httpCall.callService();
    }

    /** No services: the connection error in a dialog; a task that fails itself: the default error. */
    @Test
    public void taskErrors() throws Exception {
        start();
        ServicesServer.stop();
        try {
            logIn(ANA, ANA_PIN);
        } finally {
            // Restarted in finally, so the following checks and tests have services again.
            ServicesServer.start();
        }
        assertEquals(activity.getString(R.string.no_internet_error_msg), dialogMessage());
        // A failed login leaves no active session.
        assertFalse(RunInfo.instance().isSessionActive());

        // get() blocks until the task finishes; the task is given only the number, and its
        // response carries the default errorMessage as its first error.
        LoginResponse response = new LoginTask(activity, null).execute(ANA).get();
        assertFalse(response.getStatusResponse().isSuccess());
        assertEquals(activity.getString(R.string.errorMessage), response.getStatusResponse().getError()[0].getErrorMessage());
    }
}
