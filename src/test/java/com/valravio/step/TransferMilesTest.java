/*
 * Covers the transfer-miles flow from My Account: the form, the review screen and the service's
 * answer. A successful transfer is checked on both sides: in the sender's balance before and after
 * a restart, offline from stored data, and in the receiver's statement. Local checks must refuse
 * bad input before any review screen appears. The service's refusals must show as dialogs and
 * leave the balance unchanged. fill opens the form and types both fields, so each case starts from
 * My Account.
 */
package com.valravio.step;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.valravio.step.fragments.MyAccountFragment;
import com.valravio.step.fragments.StatementFragment;
import com.valravio.step.fragments.TransferMilesFragment;
import com.valravio.step.fragments.TransferMilesReviewFragment;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import stubs.ServicesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: transfer miles, its checks and the service's refusals. */
public class TransferMilesTest extends AppHarness {

    @Test
    public void transferLowersBalanceAndCreditsDestination() throws Exception {
        start();
        logInToMyAccount(ANA, ANA_PIN);
        fill(JOAO, "1250");
        // Typed key by key, the destination is shown grouped in threes. The review screen shows it
        // ungrouped.
        assertEquals("305 718 264", text(R.id.tpNumberInput));
        click(R.id.transferMilesButton);
        awaitScreen(TransferMilesReviewFragment.class);
        assertEquals(JOAO, text(R.id.tpNumberInput));
        assertEquals("1250", text(R.id.amount));
        click(R.id.transferMilesButton);
        await("the success message", () -> view(R.id.successMessage).getVisibility() == View.VISIBLE);
        openFromDrawer(R.id.nav_my_account);
        awaitScreen(MyAccountFragment.class);
        // The sender starts at 3250 miles, as the refusal test shows, so 3250 minus 1250 leaves
        // 2000. The restart checks that the figure is kept.
        assertEquals("2000 miles", text(R.id.milesBalance));
        restart();
        awaitScreen(MyAccountFragment.class);
        assertEquals("2000 miles", text(R.id.milesBalance));

        click(R.id.profileButton);
        click(R.id.logoutButton);
        logInToMyAccount(JOAO, JOAO_PIN);
        // The receiver gains the 1250: 8400 plus 1250 gives 9650.
        assertEquals("9650 miles", text(R.id.milesBalance));
        click(R.id.statementsButton);
        awaitScreen(StatementFragment.class);
        ViewGroup list = view(R.id.list);
        // The receiver's three earlier rows, as in StatementTest, plus the transfer at the top,
        // dated today.
        await("the statement", () -> list.getChildCount() == 4);
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + "|Miles transferred from " + ANA + "|1250",
                StatementTest.row(list.getChildAt(0)));
    }

    @Test
    public void offlineRestartShowsTheStoredLowerBalance() throws Exception {
        start();
        logInToMyAccount(ANA, ANA_PIN);
        fill(JOAO, "250");
        click(R.id.transferMilesButton);
        awaitScreen(TransferMilesReviewFragment.class);
        click(R.id.transferMilesButton);
        await("the success message", () -> view(R.id.successMessage).getVisibility() == View.VISIBLE);
        // Cutting the network and stopping the server forces the restart to use what the app
        // stored: 3250 minus 250 leaves 3000.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ServicesServer.stop();
        try {
            restart();
            awaitScreen(MyAccountFragment.class);
            assertEquals("3000 miles", text(R.id.milesBalance));
        } finally {
            // Restarted in finally so that later tests find the server up even when an assertion
            // fails.
            ServicesServer.start();
        }
    }

    @Test
    public void checksRefuseBeforeSending() {
        start();
        logInToMyAccount(ANA, ANA_PIN);
        // The cases are an empty destination, eight digits instead of nine, a zero amount and a
        // non-number. The last two share one message.
        String[][] cases = {{"", "10"}, {"30571826", "10"}, {JOAO, "0"}, {JOAO, "ten"}};
        int[] messages = {R.string.text_4_master_pt, R.string.text_5_master_pt, R.string.text_9981_master_pt, R.string.text_9981_master_pt};
        for (int i = 0; i < cases.length; i++) {
            fill(cases[i][0], cases[i][1]);
            click(R.id.transferMilesButton);
            assertEquals(activity.getString(messages[i]), awaitDialog());
            dialogButton(DialogInterface.BUTTON_POSITIVE);
            // Each refusal keeps the form open, and back leaves it before the next case.
            assertTrue(screen() instanceof TransferMilesFragment);
            activity.onBackPressed();
            idle();
        }
    }

    @Test
    public void serviceRefusalsShowInDialog() {
        start();
        logInToMyAccount(ANA, ANA_PIN);
        // A nine-digit number with no member, and one mile over the sender's 3250 balance.
        String[][] cases = {{"999999999", "10", "There is no member with TP number 999999999."},
                {JOAO, "3251", "Not enough miles: the balance is 3250."}};
        for (String[] c : cases) {
            fill(c[0], c[1]);
            click(R.id.transferMilesButton);
            awaitScreen(TransferMilesReviewFragment.class);
            click(R.id.transferMilesButton);
            assertEquals(c[2], awaitDialog());
            dialogButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals(View.GONE, view(R.id.successMessage).getVisibility());
            // Two backs leave the review screen and then the form.
            activity.onBackPressed();
            activity.onBackPressed();
            idle();
        }
        // Neither refusal moved any miles.
        assertEquals("3250 miles", text(R.id.milesBalance));
    }

    /** From My Account's miles page: opens Transfer miles and types the destination key by key and the amount. */
    private void fill(String destination, String amount) {
        click(R.id.transferMilesButton);
        awaitScreen(TransferMilesFragment.class);
        // The destination goes in key by key so the grouping shown above takes effect. The amount
        // is set directly.
        typeKeys(R.id.tpNumberInput, destination);
        type(R.id.amount, amount);
    }
}
