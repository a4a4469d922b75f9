/*
 * Exercises the navigation drawer through a user's input paths: MENU and BACK key events sent
 * through the window, taps on drawer items, and the toolbar's image button. One test opens every
 * drawer item in turn. Another checks how BACK and the toolbar button choose between going back,
 * closing the drawer and opening it. The last checks that each social button opens the website
 * unless a matching app resolves.
 */
package com.valravio.step;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageButton;

import com.valravio.step.fragments.ContactsFragment;
import com.valravio.step.fragments.DebugSettingsFragment;
import com.valravio.step.fragments.LoginFragment;
import com.valravio.step.fragments.PartnersFragment;
import com.valravio.step.fragments.RecoverPinFragment;
import com.valravio.step.fragments.RegistrationFragment;
import com.valravio.step.fragments.SettingsFragment;
import com.valravio.step.fragments.TermsFragment;
import com.valravio.step.fragments.WelcomeFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the drawer's menu, MENU, BACK, the toolbar button and the drawer's social buttons. */
public class DrawerTest extends AppHarness {

    /**
     * Index i here must match index i of the screens list in the first test.
     */
    private static final int[] ITEMS = {R.id.nav_login, R.id.nav_registration, R.id.nav_partners, R.id.nav_settings,
            R.id.nav_contacts, R.id.nav_terms, R.id.nav_debugSettings};

    @Test
    public void eachMenuItemOpensItsScreenWithTitleAndCheck() {
        start();
        List<Class<? extends Fragment>> screens = Arrays.asList(LoginFragment.class, RegistrationFragment.class,
                PartnersFragment.class, SettingsFragment.class, ContactsFragment.class, TermsFragment.class,
                DebugSettingsFragment.class);
        for (int i = 0; i < ITEMS.length; i++) {
            openFromDrawer(ITEMS[i]);
            awaitScreen(screens.get(i));
            assertFalse(drawer().isDrawerOpen(GravityCompat.START));
            // The title is the item's own label, and only the opened item is checked in the
            // drawer.
            assertEquals(text(ITEMS[i]), activity.getTitle().toString());
            for (int item : ITEMS) {
                assertEquals(item == ITEMS[i], ((CheckedTextView) view(item)).isChecked());
            }
        }
    }

    @Test
    public void backAndToolbarGoBackOrOpenTheDrawer() {
        start();
        // MENU opens the drawer and BACK closes it, leaving the welcome screen in place.
        key(KeyEvent.KEYCODE_MENU);
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        assertTrue(screen() instanceof WelcomeFragment);

        click(R.id.loginButton);
        awaitScreen(LoginFragment.class);
        click(R.id.recoverPinButton);
        awaitScreen(RecoverPinFragment.class);
        // Recover PIN gets its own title, yet Login stays the checked drawer item.
        assertEquals(text(R.id.nav_recover_pin), activity.getTitle().toString());
        assertTrue(((CheckedTextView) view(R.id.nav_login)).isChecked());
        key(KeyEvent.KEYCODE_BACK);
        awaitScreen(LoginFragment.class);
        // From Login, reached through the welcome screen's button, the toolbar button goes back to
        // welcome; on welcome itself it opens the drawer instead.
        toolbarButton();
        awaitScreen(WelcomeFragment.class);
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        toolbarButton();
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));
        key(KeyEvent.KEYCODE_BACK);

        click(R.id.loginButton);
        awaitScreen(LoginFragment.class);
        openFromDrawer(R.id.nav_partners);
        awaitScreen(PartnersFragment.class);
        // After a screen opened from the drawer, the toolbar button opens the drawer rather than
        // going back to Login. The first BACK only closes the drawer; the second finishes the
        // activity.
        toolbarButton();
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isFinishing());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void socialButtonsOpenTheAppElseTheWebsite() {
        start();
        int[] buttons = {R.id.facebookButton, R.id.twitterButton, R.id.youtubeButton, R.id.instagramButton};
        int[] pages = {R.string.util_facebook_page, R.string.util_twitter_page, R.string.util_youtube_page,
                R.string.util_instagram_page};
        String[] apps = {"com.facebook.katana", "com.twitter.android", "com.google.android.youtube", "com.instagram.android"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            // With no app installed, the intent is a plain VIEW of the page with no package.
            Intent site = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, site.getAction());
            assertEquals(activity.getString(pages[i]), site.getDataString());
            assertNull(site.getPackage());

            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = apps[i];
            app.activityInfo.name = apps[i] + ".Main";
            // A resolver for the same intent pinned to the app's package makes the second click
            // target that app, with the same page URL.
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(site).setPackage(apps[i]), app);
            click(buttons[i]);
            Intent client = shadowOf(activity).getNextStartedActivity();
            assertEquals(apps[i], client.getPackage());
            assertEquals(activity.getString(pages[i]), client.getDataString());
        }
    }

    private DrawerLayout drawer() {
        return view(R.id.drawer_layout);
    }

    /** A key pressed on the device: down and up through the window. */
    private void key(int code) {
        // Down and up are both sent through the decor view so the event takes the device's route
        // through the activity and its views; BACK is acted on at key up.
        View window = activity.getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /**
     * Clicks every ImageButton directly inside the toolbar; the navigation button is found by its
     * type.
     */
    private void toolbarButton() {
        Toolbar toolbar = view(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }
}
