/*
 * Checks what the app shows at launch. A first start shows Welcome with only the logged-out drawer
 * items. A restart after a successful PIN login shows My Account with the logged-in items.
 */
package com.valravio.step;

import android.view.View;

import com.valravio.step.fragments.LoginFacebookFragment;
import com.valravio.step.fragments.MyAccountFragment;
import com.valravio.step.fragments.WelcomeFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the app's start shows Welcome without a stored login, My Account when one is restored. */
public class StartTest extends AppHarness {

    @Test
    public void firstStartShowsWelcome() {
        start();
        assertTrue(screen() instanceof WelcomeFragment);
        assertEquals(activity.getString(R.string.menu_welcome), activity.getTitle().toString());
        assertEquals(View.VISIBLE, view(R.id.nav_login).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.nav_registration).getVisibility());
        assertEquals(View.GONE, view(R.id.nav_my_account).getVisibility());
        assertEquals(View.GONE, view(R.id.nav_achievements).getVisibility());
    }

    @Test
    public void restartRestoresStoredLogin() throws Exception {
        start();
        openFromDrawer(R.id.nav_login);
        type(R.id.tpNumberInput, ANA);
        type(R.id.pinInput, ANA_PIN);
        click(R.id.loginButton);
        // Either screen means the login succeeded, since a member without links stops first at the
        // linking screen.
        await("login", () -> screen() instanceof LoginFacebookFragment || screen() instanceof MyAccountFragment);

        // The restart must bring back the stored login without another PIN.
        restart();
        assertTrue(screen() instanceof MyAccountFragment);
        assertTrue(text(R.id.name).contains("Ana"));
        assertEquals(View.VISIBLE, view(R.id.nav_my_account).getVisibility());
        assertEquals(View.GONE, view(R.id.nav_login).getVisibility());
    }
}
