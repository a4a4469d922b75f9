/*
 * Logs members into My Account and reads its header and its three-page pager of miles, status and
 * profile. The first test moves through the pages both by swiping and by the tab buttons, reading
 * each page's texts and the profile's social switches. The second logs in three members of
 * different tiers in turn and compares the header's and statement's text colours with each tier's
 * colour resource.
 */
package com.valravio.step;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valravio.step.fragments.StatementFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 7: My Account with its miles, status and profile pages, and the tier styling. */
public class MyAccountTest extends AppHarness {

    @Test
    public void showsTheMembersAccountOnThreePages() {
        start();
        // logInToMyAccount passes the linking screen if it comes, so the test starts on My
        // Account.
        logInToMyAccount(TIAGO, TIAGO_PIN);
        assertEquals("Tiago Ribeiro", text(R.id.name));
        assertEquals("Tier One", text(R.id.tierLevel));
        assertEquals("TP 523 846 107", text(R.id.tpNumberInput));
        ViewPager pager = view(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1200 miles", text(R.id.milesBalance));
        assertEquals("150 miles expire on Feb 28, 2027", text(R.id.milesToExpire));

        // The swipe moves from the miles page to the status page, and the status tab's underline
        // shows.
        swipeToNextPage(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, view(R.id.statusButtonUnderLine).getVisibility());
        assertEquals("700 status miles", text(R.id.statusMiles));
        assertEquals("[ next level in 2300 miles ]", text(R.id.milesToNextLevel));
        assertEquals("1 flights", text(R.id.flights));
        assertEquals("[ next level in 7 flights ]", text(R.id.flightsToNextLevel));

        // The tab buttons set the page directly: miles is page 0, profile page 2.
        click(R.id.milesButton);
        assertEquals(0, pager.getCurrentItem());
        click(R.id.profileButton);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, view(R.id.profileButtonUnderline).getVisibility());
        assertEquals("tiago.ribeiro@example.com", text(R.id.emailInput));
        assertEquals("0351 915678901", text(R.id.cellPhone));
        assertEquals("Jan 30, 2003", text(R.id.birthdate));
        // Only the Facebook switch is on for this member, matching the TIAGO_FACEBOOK id kept for
        // it.
        assertTrue(((CompoundButton) view(R.id.facebookButton)).isChecked());
        assertFalse(((CompoundButton) view(R.id.twitterButton)).isChecked());
        assertFalse(((CompoundButton) view(R.id.googleButton)).isChecked());
        assertFalse(((CompoundButton) view(R.id.instagramButton)).isChecked());
    }

    @Test
    public void tiersStyleTheHeaderAndStatement() throws Exception {
        // Rows are number, PIN and expected tier label; colors holds the colour resource for the
        // same row index.
        String[][] tiers = {{ANA, ANA_PIN, "Tier One"}, {JOAO, JOAO_PIN, "Tier More"}, {BEATRIZ, BEATRIZ_PIN, "Tier Up"}};
        int[] colors = {R.color.profile_one_text, R.color.profile_more_text, R.color.profile_up_text};
        for (int i = 0; i < tiers.length; i++) {
            // From the second member on, the activity is ended and the state reset by hand, since
            // @Before runs once per test method, not per loop turn.
            if (i > 0) {
                stopActivity();
                resetState();
            }
            start();
            logInToMyAccount(tiers[i][0], tiers[i][1]);
            int color = activity.getResources().getColor(colors[i]);
            assertEquals(tiers[i][2], text(R.id.tierLevel));
            assertEquals(color, ((TextView) view(R.id.name)).getCurrentTextColor());
            assertEquals(color, ((TextView) view(R.id.tpNumberInput)).getCurrentTextColor());
            // The statement screen keeps the tier's colour too, checked on its date text.
            click(R.id.statementsButton);
            awaitScreen(StatementFragment.class);
            assertEquals(color, ((TextView) view(R.id.date)).getCurrentTextColor());
        }
    }
}
