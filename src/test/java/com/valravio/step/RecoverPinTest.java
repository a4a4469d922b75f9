/*
 * Reaches Recover PIN from Login's button and checks the success path, two email checks made
 * before any request, and the service's error when the number and the email belong to different
 * members.
 */
package com.valravio.step;

import android.content.DialogInterface;
import android.view.View;

import com.valravio.step.fragments.RecoverPinFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 4: recover the PIN from Login. */
public class RecoverPinTest extends AppHarness {

    @Test
    public void matchingNumberAndEmailShowSuccess() {
        start();
        openFromDrawer(R.id.nav_login);
        // The same id names Login's link to this screen and, later, the send button on the recover
        // screen.
        click(R.id.recoverPinButton);
        awaitScreen(RecoverPinFragment.class);
        typeKeys(R.id.tpNumberInput, ANA);
        typeKeys(R.id.emailInput, "ana.sousa@example.com");
        click(R.id.recoverPinButton);
        // The answer comes from a background call, so the test waits for it; on success the form
        // is hidden and only the message shows.
        await("the success message", () -> view(R.id.successMessage).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.contentPanel).getVisibility());
        assertEquals(activity.getString(R.string.recover_pin_success), text(R.id.successMessage));
    }

    /** The email checks refuse before sending; a number and email of different members get the service's error. */
    @Test
    public void checksThenMismatch() {
        start();
        openFromDrawer(R.id.nav_login);
        click(R.id.recoverPinButton);
        // The number stays valid throughout; only the email changes between cases.
        type(R.id.tpNumberInput, ANA);
        // Cases: an empty email and one with no domain ending, each with its own message.
        String[][] cases = {{"", activity.getString(R.string.text_4_master_pt)},
                {"ana.sousa@example", activity.getString(R.string.text_34_master_pt)}};
        for (String[] c : cases) {
            type(R.id.emailInput, c[0]);
            click(R.id.recoverPinButton);
            assertEquals(c[1], dialogMessage());
            // The loading panel stays hidden, showing that nothing was sent.
            assertEquals(View.GONE, view(R.id.loadingPanel).getVisibility());
            dialogButton(DialogInterface.BUTTON_POSITIVE);
        }
        type(R.id.emailInput, "joao.goncalves@example.com");
        click(R.id.recoverPinButton);
        // awaitDialog, since the mismatch message comes from the service.
        assertEquals("The TP number and the email do not match a member.", awaitDialog());
        assertEquals(View.GONE, view(R.id.successMessage).getVisibility());
    }
}
