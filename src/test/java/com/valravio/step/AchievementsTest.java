/*
 * Walks one logged-in path through the achievements screens the way a user would, using
 * AppHarness's start, type, click, openFromDrawer and awaitScreen against the stub services
 * server. The order of steps matters: the drawer item appears only once login reaches My Account,
 * and each later check starts from the screen the previous step left.
 */
package com.valravio.step;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valravio.step.fragments.LoginFacebookFragment;
import com.valravio.step.fragments.MyAccountFragment;
import com.valravio.step.fragments.achievements.ChallengeAcceptFragment;
import com.valravio.step.fragments.achievements.DetailFragment;
import com.valravio.step.fragments.achievements.HomeFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: achievements (logged in): home, detail with its two tabs, the nickname dialog and share, the challenge. */
public class AchievementsTest extends AppHarness {

    @Test
    public void homeDetailTabsNicknameShareAndChallenge() {
        start();
        // Hidden before login; the repeat on the social-linking screen shows that a valid PIN
        // alone does not reveal it.
        assertEquals(View.GONE, view(R.id.nav_achievements).getVisibility());
        openFromDrawer(R.id.nav_login);
        type(R.id.tpNumberInput, ANA);
        type(R.id.pinInput, ANA_PIN);
        click(R.id.loginButton);
        awaitScreen(LoginFacebookFragment.class);
        assertEquals(View.GONE, view(R.id.nav_achievements).getVisibility());
        click(R.id.continueButton);
        awaitScreen(MyAccountFragment.class);
        // The item appears only after continuing to My Account, and Login is hidden in its place.
        assertEquals(View.VISIBLE, view(R.id.nav_achievements).getVisibility());
        assertEquals(View.GONE, view(R.id.nav_login).getVisibility());

        openFromDrawer(R.id.nav_achievements);
        awaitScreen(HomeFragment.class);
        assertEquals(activity.getString(R.string.menu_achievements), activity.getTitle().toString());
        click(R.id.detailButton);
        awaitScreen(DetailFragment.class);
        // The pager's page and the two underline views must switch together: line1 goes with page
        // 0 (levels), line2 with page 1 (leaderboards).
        ViewPager pager = view(R.id.pager);
        assertEquals(View.VISIBLE, view(R.id.line1).getVisibility());
        click(R.id.leaderboards);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, view(R.id.line1).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.line2).getVisibility());
        click(R.id.levels);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, view(R.id.line1).getVisibility());

        click(R.id.flightsToNextLevel);
        // The nickname dialog is outside the activity's view tree, so its views are reached
        // through the dialog itself.
        Dialog nickname = ShadowDialog.getLatestDialog();
        ((TextView) nickname.findViewById(R.id.nicknameInput)).setText("ana");
        nickname.findViewById(R.id.confirmButton).performClick();
        // Lets the confirm handler dismiss the dialog and start the share before the started
        // activity is read.
        idle();
        assertFalse(nickname.isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share is an image ACTION_SEND wrapped in a chooser and taken back out of
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());

        click(R.id.flights);
        awaitScreen(ChallengeAcceptFragment.class);
        assertEquals(activity.getString(R.string.menu_achievements_challenge), activity.getTitle().toString());
        // BACK must return to the detail screen, and clicking flights again must reopen the
        // challenge from it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        awaitScreen(DetailFragment.class);
        click(R.id.flights);
        awaitScreen(ChallengeAcceptFragment.class);
    }
}
