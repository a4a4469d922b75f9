/*
 * Drives the login screen through the harness: each test starts the app, reaches Login from the
 * drawer, fills the number and PIN fields, then checks the screen, the drawer items, the dialogs
 * and RunInfo's session that follow. Each test starts with the server's data restored by
 * resetState, so PIN attempts counted in one test do not carry into the next. The last test draws
 * a Footer view on a thread of its own and checks that some pixel was painted.
 */
package com.valravio.step;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.valravio.step.fragments.LoginFacebookFragment;
import com.valravio.step.fragments.LoginFragment;
import com.valravio.step.fragments.MyAccountFragment;
import com.zallatia.android.util.Footer;
import com.zallatia.android.util.RunInfo;
import com.zallatia.android.util.Util;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 3: login with TP number and PIN, its field checks, tier branches and the auto-login. */
public class LoginTest extends AppHarness {

    @Test
    public void stepMemberWithoutNetworkIsOfferedLinkingThenMyAccount() {
        // start must come first: every helper below reads views through the activity it sets.
        start();
        openFromDrawer(R.id.nav_login);
        // typeKeys instead of type, so the field's formatting runs on each key; the nine digits
        // come back grouped in threes with spaces.
        typeKeys(R.id.tpNumberInput, ANA);
        assertEquals("214 365 870", text(R.id.tpNumberInput));
        typeKeys(R.id.pinInput, ANA_PIN);
        click(R.id.loginButton);
        // This member goes first to the social-linking screen, and Continue leads on to My
        // Account.
        awaitScreen(LoginFacebookFragment.class);

        click(R.id.continueButton);
        awaitScreen(MyAccountFragment.class);
        assertTrue(shows("Ana Sousa"));
        assertTrue(shows("214 365 870"));
        // Once logged in, the drawer shows My Account and hides Login.
        assertEquals(View.VISIBLE, view(R.id.nav_my_account).getVisibility());
        assertEquals(View.GONE, view(R.id.nav_login).getVisibility());
    }

    @Test
    public void memberWithLinkedNetworkLandsOnMyAccount() {
        start();
        // logIn returns as soon as the session is active, before the next screen is shown, hence
        // the wait for it.
        logIn(TIAGO, TIAGO_PIN);
        awaitScreen(MyAccountFragment.class);
        assertTrue(shows("Tiago Ribeiro"));
        assertEquals(View.VISIBLE, view(R.id.nav_my_account).getVisibility());
    }

    /** SS and SG are let in like SM; an F tier and another tier get their message and stay logged out. */
    @Test
    public void tierBranches() {
        start();
        // Each accepted member ends on the linking screen with their own number in the session;
        // logging out between them brings back a logged-out drawer with Login in it for the next
        // logIn.
        for (String[] member : new String[][] {{JOAO, JOAO_PIN}, {BEATRIZ, BEATRIZ_PIN}}) {
            logIn(member[0], member[1]);
            awaitScreen(LoginFacebookFragment.class);
            assertEquals(member[0], RunInfo.instance().getTpNumber());
            Util.logout(activity);
        }
        // Each refused member expects a different message, read from the app's resources.
        String[][] refused = {{RUI_FB, RUI_PIN, activity.getString(R.string.text_98_master_pt)},
                {MARTA_GO, MARTA_PIN, activity.getString(R.string.text_99_master_pt)}};
        for (String[] member : refused) {
            logIn(member[0], member[1]);
            // logIn already waited for a dialog, so its message can be read at once.
            assertEquals(member[2], dialogMessage());
            assertFalse(RunInfo.instance().isSessionActive());
            assertTrue(screen() instanceof LoginFragment);
            // The form is visible again after the refusal, so the next member can be typed in.
            assertEquals(View.VISIBLE, view(R.id.bodyPanel).getVisibility());
            // Dismissing matters: logIn's wait ends on any showing dialog, so a dialog left open
            // would end the next member's wait at once.
            dialogButton(DialogInterface.BUTTON_POSITIVE);
        }
    }

    /** Each check shows its message and sends nothing: the service then still counts the first wrong PIN. */
    @Test
    public void fieldChecksThenServiceError() {
        start();
        openFromDrawer(R.id.nav_login);
        String required = activity.getString(R.string.text_4_master_pt);
        // Cases: an empty number, an eight-digit number (one short of the nine above), an empty
        // PIN and a three-digit PIN; both empty fields share one message.
        String[][] cases = {{"", ANA_PIN, required}, {"21436587", ANA_PIN, activity.getString(R.string.text_5_master_pt)},
                {ANA, "", required}, {ANA, "123", activity.getString(R.string.text_38_master_pt)}};
        for (String[] c : cases) {
            type(R.id.tpNumberInput, c[0]);
            type(R.id.pinInput, c[1]);
            click(R.id.loginButton);
            // No wait: the checks answer on the spot, before any request is sent.
            assertEquals(c[2], dialogMessage());
            // Closed so the next case reads its own dialog and not this one.
            dialogButton(DialogInterface.BUTTON_POSITIVE);
        }
        type(R.id.tpNumberInput, ANA);
        // A wrong PIN of valid length passes the checks and reaches the service; the four refused
        // cases sent nothing, so this is the first wrong attempt and two remain.
        type(R.id.pinInput, "9999");
        click(R.id.loginButton);
        // The service answers from a background call, so the dialog has to be waited for.
        await("the service's error", () -> dialogMessage() != null);
        assertEquals("The PIN is not correct. Attempts left: 2.", dialogMessage());
        assertFalse(RunInfo.instance().isSessionActive());
    }

    @Test
    public void storedNumberAndPinLogInByThemselves() throws Exception {
        start();
        // Stores the number and PIN as the saved login; restart waits for that write, then
        // rebuilds RunInfo and reruns the Application's start.
        RunInfo.instance().setPersistedTpNumber(activity, TIAGO, TIAGO_PIN, null);
        restart();
        // The restart alone starts no session; the stored login acts when Login is opened.
        assertFalse(RunInfo.instance().isSessionActive());

        openFromDrawer(R.id.nav_login);
        // Nothing is typed: opening Login with the stored pair leads straight to My Account.
        awaitScreen(MyAccountFragment.class);
        assertTrue(shows("Tiago Ribeiro"));
    }

    /** The screens' footer, made without attributes and with no picture kept yet, draws its pattern. */
    @Test
    public void footerWithoutAttributesDraws() throws Exception {
        start();
        // Cleared before, so no kept picture exists, and again in finally, so later tests never
        // see the picture this draw leaves.
        Footer.clear();
        Footer footer = new Footer(activity);
        footer.layout(0, 0, 200, 60);
        Bitmap picture = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
        // Drawn on a daemon thread with a 20-second limit: a draw that never ends fails the test
        // with a timeout instead of hanging it, and does not keep the JVM alive.
        FutureTask<Void> draw = new FutureTask<>(() -> footer.draw(new Canvas(picture)), null);
        Thread drawing = new Thread(draw);
        drawing.setDaemon(true);
        drawing.start();
        try {
            draw.get(20, TimeUnit.SECONDS);
        } finally {
            Footer.clear();
        }
        int[] pixels = new int[200 * 60];
        picture.getPixels(pixels, 0, 200, 0, 0, 200, 60);
        // A new ARGB_8888 bitmap starts fully transparent, all zeros, so any non-zero pixel was
        // painted by the footer.
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p != 0));
    }
}
