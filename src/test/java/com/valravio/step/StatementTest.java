/*
 * Opens the miles statement from My Account and compares its rows, each flattened by row into
 * date, description and amount joined with bars. One member has four transactions and another has
 * none. A third member checks that pausing and resuming the screen does not add the rows twice.
 */
package com.valravio.step;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valravio.step.fragments.StatementFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 8: the miles statement. */
public class StatementTest extends AppHarness {

    @Test
    public void listsTheMembersTransactions() {
        start();
        logInToMyAccount(ANA, ANA_PIN);
        click(R.id.statementsButton);
        awaitScreen(StatementFragment.class);
        ViewGroup list = view(R.id.list);
        // Rows arrive after the screen appears, so the count is polled before comparing.
        await("the transactions", () -> list.getChildCount() > 0);
        assertEquals(activity.getString(R.string.menu_statement), activity.getTitle().toString());
        // Expected in the order shown, newest first.
        String[] rows = {"28/11/2026|Flight LIS-OPO|500", "03/10/2026|Partner hotel stay, Porto|750",
                "19/08/2026|Upgrade redemption|1000", "02/06/2026|Flight LIS-FNC|3000"};
        assertEquals(rows.length, list.getChildCount());
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], row(list.getChildAt(i)));
        }
    }

    @Test
    public void emptyStatementAndRedrawOnResume() throws Exception {
        start();
        logInToMyAccount(BEATRIZ, BEATRIZ_PIN);
        click(R.id.statementsButton);
        awaitScreen(StatementFragment.class);
        // The loading panel going away marks the reply. An empty list still shows the content
        // panel and no error dialog.
        await("the reply", () -> view(R.id.loadingPanel).getVisibility() == View.GONE);
        assertEquals(0, ((ViewGroup) view(R.id.list)).getChildCount());
        assertEquals(View.VISIBLE, view(R.id.contentPanel).getVisibility());
        assertNull(dialogMessage());

        // Stopping, resetting and starting again gives a fresh session for the second member.
        stopActivity();
        resetState();
        start();
        logInToMyAccount(JOAO, JOAO_PIN);
        click(R.id.statementsButton);
        ViewGroup list = view(R.id.list);
        await("the transactions", () -> list.getChildCount() == 3);
        // A pause and resume must redraw without doubling the rows, so the count stays at 3.
        controller.pause().resume();
        idle();
        assertEquals(3, list.getChildCount());
        assertEquals("11/12/2026|Voo Lisboa–Funchal|1200", row(list.getChildAt(0)));
    }

    /**
     * Static so that TransferMilesTest can read its statement rows the same way.
     */
    static String row(View row) {
        return ((TextView) row.findViewById(R.id.date)).getText() + "|" + ((TextView) row.findViewById(R.id.description)).getText()
                + "|" + ((TextView) row.findViewById(R.id.amount)).getText();
    }
}
