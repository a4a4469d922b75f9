/*
 * Logs in, logs out from the profile page and checks three effects: the drawer's logged-out items,
 * the server refusing the old session id, and a restart that fills in the number but not the PIN.
 */
package com.valravio.step;

import android.view.View;

import com.valravio.step.fragments.MyAccountFragment;
import com.valravio.step.fragments.WelcomeFragment;
import com.zallatia.android.util.RunInfo;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 11: logout ends the session here and on the services; the next start offers only the TP number. */
public class LogoutTest extends AppHarness {

    @Test
    public void logoutEndsSessionAndKeepsOnlyTheNumber() throws Exception {
        start();
        logIn(TIAGO, TIAGO_PIN);
        awaitScreen(MyAccountFragment.class);
        // Kept before logging out, to ask the server afterwards whether this session still works.
        String session = RunInfo.instance().getJSessionId();
        // The profile tab brings up the page that holds the logout button.
        click(R.id.profileButton);
        click(R.id.logoutButton);
        awaitScreen(WelcomeFragment.class);
        assertFalse(RunInfo.instance().isSessionActive());
        assertEquals(View.VISIBLE, view(R.id.nav_login).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.nav_registration).getVisibility());
        assertEquals(View.GONE, view(R.id.nav_my_account).getVisibility());
        assertEquals(View.GONE, view(R.id.nav_achievements).getVisibility());
        // The server's logout runs in the background, so the check polls until the statement
        // request with the old cookie is denied.
        await("the services' logout", () -> statementWith(session).contains("Access denied"));

        restart();
        assertFalse(RunInfo.instance().isSessionActive());
        awaitScreen(WelcomeFragment.class);
        openFromDrawer(R.id.nav_login);
        // After the restart only the number comes back, formatted; the PIN field is empty.
        assertEquals("523 846 107", text(R.id.tpNumberInput));
        assertEquals("", text(R.id.pinInput));
    }

    /**
     * Posts to the statement service with only the session cookie and returns the body; the
     * IOException is rethrown unchecked so the method can be called inside await's lambda.
     */
    private static String statementWith(String session) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:47811/services/member/statement").openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Cookie", "JSESSIONID=" + session);
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
