/*
 * Opens Partners from the drawer without a login and checks its air and ground tabs. Each section
 * is a header above a hidden list: section clicks the header three times to check that the list
 * opens with its rows, closes, and opens again with the same number of rows. A partner's image
 * either opens its link at once or first shows a dialog, and only the positive button opens the
 * site.
 */
package com.valravio.step;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.valravio.step.fragments.PartnersFragment;
import com.zallatia.android.util.PartnerDarkRedSeparator;
import com.zallatia.android.util.PartnerDarkSeparator;
import com.zallatia.android.util.PartnerRedSeparator;
import com.zallatia.android.util.PartnerSeparator;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: the partners' air and ground tabs, their sections and a partner's dialog or site. */
public class PartnersTest extends AppHarness {

    @Test
    public void airSectionsOpenAndClose() {
        openPartners();
        // The top container holds a single partner entry.
        assertEquals(1, ((ViewGroup) view(R.id.tap)).getChildCount());
        // Air sections: the airlines list has 13 rows with plain separators, the others list 2
        // rows with dark ones.
        section(R.id.airlinesContainer, R.id.airlines, 13, PartnerSeparator.class);
        section(R.id.othersContainer, R.id.othersList, 2, PartnerDarkSeparator.class);
    }

    /** A swipe to ground, then the air tab brings air back. */
    @Test
    public void airTabAfterASwipe() {
        openPartners();
        ViewPager pager = view(R.id.pager);
        swipeToNextPage(pager);
        assertEquals(1, pager.getCurrentItem());
        click(R.id.airButton);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void groundTabSectionsOpenAndClose() {
        openPartners();
        click(R.id.groundButton);
        assertEquals(1, ((ViewPager) view(R.id.pager)).getCurrentItem());
        assertEquals(View.VISIBLE, view(R.id.groundButtonUnderline).getVisibility());
        assertEquals(View.GONE, view(R.id.airButtonUnderLine).getVisibility());
        // Each row gives the header, the list and the expected row count.
        int[][] sections = {{R.id.gasContainer, R.id.gas, 1}, {R.id.cultureContainer, R.id.culture, 4},
                {R.id.shoppingContainer, R.id.shopping, 1}, {R.id.travelShoppingContainer, R.id.travelShopping, 2},
                {R.id.hobbyContainer, R.id.hobby, 3}, {R.id.rentCarContainer, R.id.rentCar, 1},
                {R.id.telecomContainer, R.id.telecom, 1}, {R.id.stayContainer, R.id.stay, 1}};
        for (int i = 0; i < sections.length; i++) {
            // Corner styles alternate by position: even indexes expect the red separator, odd ones
            // the dark red one.
            section(sections[i][0], sections[i][1], sections[i][2],
                    i % 2 == 0 ? PartnerRedSeparator.class : PartnerDarkRedSeparator.class);
        }
        click(R.id.airButton);
        assertEquals(0, ((ViewPager) view(R.id.pager)).getCurrentItem());
        assertEquals(View.VISIBLE, view(R.id.airButtonUnderLine).getVisibility());
    }

    @Test
    public void partnerAsksFirstOrOpensItsSite() {
        openPartners();
        // This partner's image opens its link with no dialog in between.
        click(((ViewGroup) view(R.id.tap)).getChildAt(0).findViewById(R.id.image1));
        assertEquals(activity.getString(R.string.tap_link), shadowOf(activity).getNextStartedActivity().getDataString());

        // The airlines list starts hidden, so its header is clicked before a row is taken from it.
        click(R.id.airlinesContainer);
        View row = ((ViewGroup) view(R.id.airlines)).getChildAt(0);
        click(row.findViewById(R.id.image2));
        assertEquals(activity.getString(R.string.canada_message), dialogMessage());
        // While the dialog shows, no activity has been started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The negative button closes the dialog and starts nothing.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(row.findViewById(R.id.image1));
        assertEquals(activity.getString(R.string.aegean_message), dialogMessage());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the partner's site as an ACTION_VIEW intent.
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(activity.getString(R.string.aegean_link), site.getDataString());
    }

    private void openPartners() {
        start();
        openFromDrawer(R.id.nav_partners);
        awaitScreen(PartnersFragment.class);
        // Runs a further half second of frames once the screen is there.
        idle();
    }

    /**
     * For views reached through rows instead of by id; idle afterwards lets the click's dialog or
     * animation run.
     */
    private void click(View view) {
        view.performClick();
        idle();
    }

    /** The header opens the section with its rows in the item layout (told by its corners), then closes it. */
    private void section(int header, int list, int rows, Class<? extends View> corner) {
        // Every list starts hidden, as checked first.
        ViewGroup section = view(list);
        assertEquals(View.GONE, section.getVisibility());
        click(header);
        assertEquals(View.VISIBLE, section.getVisibility());
        assertEquals(rows, section.getChildCount());
        assertTrue(corner.isInstance(section.getChildAt(0).findViewById(R.id.corner1)));
        click(header);
        assertEquals(View.GONE, section.getVisibility());
        // Reopened and counted again, so the rows are not added a second time on each opening.
        click(header);
        assertEquals(View.VISIBLE, section.getVisibility());
        assertEquals(rows, section.getChildCount());
    }
}
