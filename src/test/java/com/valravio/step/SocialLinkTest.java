/*
 * Exercises the harder cases of social sign-in on top of SocialHarness. A network id with no
 * member is held as a pending link and merged with the links the server already has. A pending
 * link is withdrawn when the PIN login that would complete it is refused. The tests also cover
 * linking and unlinking from the profile toggles, a cancel on every network, and the Facebook
 * birthday rule in registration. Each test drives the screens with tap, enter and answer, then
 * checks the outcome both in RunInfo and on the server through linkedMember.
 */
package com.valravio.step;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.Spinner;

import com.twitter.sdk.android.Twitter;
import com.valravio.step.fragments.LoginFacebookFragment;
import com.valravio.step.fragments.LoginFragment;
import com.valravio.step.fragments.MyAccountFragment;
import com.valravio.step.fragments.RegistrationFragment;
import com.zallatia.android.util.RunInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 6: the branches social sign-in rests on: merging links, undoing a refused member's link, the toggles, cancels, the age rule. */
public class SocialLinkTest extends SocialHarness {

    /**
     * Types TP number and PIN into the login form and taps its button. After a social sign-in that
     * found no member, this login is the one that completes or refuses the pending link.
     */
    private void pinLogin(String tpNumber, String pin) {
        enter(R.id.tpNumberInput, tpNumber);
        enter(R.id.pinInput, pin);
        tap(R.id.loginButton);
    }

    /** Waits for the answer to the social login: no member for that id, so the linking titles and the login form. */
    private void awaitLinkingTitles() {
        // The social id check makes the wait cover RunInfo as well as the screen, since the PIN
        // login that follows needs that id to carry the pending link.
        await("linking titles", () -> RunInfo.instance().getSocialId() != null && on(R.id.bodyPanel).isShown() && on(R.id.titleFacebook).isShown());
    }

    @Test
    public void serverLinksAndThePendingLinkAreMerged() {
        start();
        openFromDrawer(R.id.nav_login);
        tap(R.id.twitterButton);
        // Twitter id 7003 has no member yet, so the app shows the linking titles instead of
        // logging in.
        answer(twitter(7003, "tiago_r", "Tiago Ribeiro", null));
        awaitLinkingTitles();
        pinLogin(TIAGO, TIAGO_PIN);
        awaitScreen(MyAccountFragment.class);
        tap(R.id.profileButton);
        // The toggles show the merge: Facebook comes from the member's existing server link and
        // Twitter from the pending one. Google, linked by neither, stays off.
        assertTrue(toggled(R.id.facebookButton));
        assertTrue(toggled(R.id.twitterButton));
        assertFalse(toggled(R.id.googleButton));
        // The server agrees: both network ids now resolve to the same member.
        assertEquals(TIAGO, linkedMember("TWITTER", "7003"));
        assertEquals(TIAGO, linkedMember("FACEBOOK", TIAGO_FACEBOOK));
    }

    @Test
    public void refusedTiersUndoThePendingLink() throws Exception {
        start();
        openFromDrawer(R.id.nav_login);
        tap(R.id.googleButton);
        // A Google account with no member leaves a pending link, as in the merge test.
        chooseGoogleAccount("rui.a@gmail.com");
        awaitLinkingTitles();
        pinLogin(RUI_FB, RUI_PIN);
        // This member's login is refused with a dialog instead of reaching My Account.
        assertEquals(activity.getString(R.string.text_98_master_pt), awaitDialog());
        // The refusal must remove the pending link on the server and leave no session. Both are
        // polled because they may complete after the dialog shows.
        await("unlink", () -> linkedMember("GOOGLE", "rui.a@gmail.com") == null && !RunInfo.instance().isSessionActive());
        dialogButton(Dialog.BUTTON_POSITIVE);

        tap(R.id.instagramButton);
        instagram("marta.l", "Marta Lopes");
        awaitLinkingTitles();
        // Read before the PIN login, because the refusal is expected to empty the social data, as
        // the last assertion checks.
        String instagramId = RunInfo.instance().getInstagramId();
        pinLogin(MARTA_GO, MARTA_PIN);
        assertEquals(activity.getString(R.string.text_99_master_pt), awaitDialog());
        await("unlink", () -> linkedMember("INSTAGRAM", instagramId) == null && !RunInfo.instance().isSessionActive());
        // The refusal also empties the social data in RunInfo, so no stale id is carried into a
        // later login.
        assertTrue(RunInfo.instance().getSocialInfo().getData().isEmpty());
    }

    @Test
    public void togglesLinkAndUnlinkAndAFailedLinkIsPutBack() {
        start();
        openFromDrawer(R.id.nav_login);
        pinLogin(ANA, ANA_PIN);
        // A member without links stops first at the linking screen, and continue skips linking.
        awaitScreen(LoginFacebookFragment.class);
        tap(R.id.continueButton);
        awaitScreen(MyAccountFragment.class);
        tap(R.id.profileButton);

        tap(R.id.twitterButton);
        // While a sign-in waits for its answer the other toggles are disabled, so only one link is
        // in flight. Google is enabled again once Twitter answers.
        assertFalse(on(R.id.googleButton).isEnabled());
        answer(twitter(7004, "ana_s", "Ana Sousa", null));
        await("link", () -> ANA.equals(linkedMember("TWITTER", "7004")));
        assertTrue(toggled(R.id.twitterButton));
        assertTrue(on(R.id.googleButton).isEnabled());
        // Tapping a checked toggle unlinks. The server forgets the id, and the app clears both its
        // own Twitter id and the Twitter SDK session.
        tap(R.id.twitterButton);
        await("unlink", () -> linkedMember("TWITTER", "7004") == null);
        assertFalse(toggled(R.id.twitterButton));
        assertNull(RunInfo.instance().getTwitterId());
        assertNull(Twitter.getSessionManager().getActiveSession());

        tap(R.id.facebookButton);
        // This Facebook id already belongs to another member, so linking it here fails.
        answer(facebook(TIAGO_FACEBOOK, "Tiago", "Ribeiro", "tiago@example.com", "01/30/2003", "male"));
        // After the failure dialog the member stays logged in on My Account, the toggle is put
        // back to off, and the server link still points to its first owner.
        awaitDialog();
        assertTrue(RunInfo.instance().isSessionActive());
        assertTrue(screen() instanceof MyAccountFragment);
        assertFalse(toggled(R.id.facebookButton));
        assertEquals(TIAGO, linkedMember("FACEBOOK", TIAGO_FACEBOOK));
    }

    @Test
    public void cancelledSignInsChangeNothing() throws Exception {
        start();
        openFromDrawer(R.id.nav_login);
        tap(R.id.facebookButton);
        // A null answer is a cancel. Facebook and then Twitter each leave the login screen as it
        // was.
        answer(null);
        tap(R.id.twitterButton);
        answer(null);
        tap(R.id.googleButton);
        // Denying the accounts permission with the request code that chooseGoogleAccount expects
        // ends the first Google try before any chooser opens.
        activity.onRequestPermissionsResult(146, new String[] {Manifest.permission.GET_ACCOUNTS}, new int[] {PackageManager.PERMISSION_DENIED});
        tap(R.id.googleButton);
        // The permission is still missing on the second try, so chooseGoogleAccount grants it and
        // then cancels the account choice.
        chooseGoogleAccount(null);
        tap(R.id.instagramButton);
        // Instagram is cancelled twice: first by dismissing its dialog outright, then by pressing
        // Deny in its form.
        ShadowDialog.getLatestDialog().cancel();
        tap(R.id.instagramButton);
        instagram(null, null);
        // After these six cancels the plain login title remains, the linking titles never
        // appeared, and no social data is kept.
        assertTrue(screen() instanceof LoginFragment);
        assertTrue(on(R.id.title).isShown() && on(R.id.instagramButton).isShown());
        assertFalse(on(R.id.titleFacebook).isShown());
        assertTrue(RunInfo.instance().getSocialInfo().getData().isEmpty());

        pinLogin(JOAO, JOAO_PIN);
        awaitScreen(LoginFacebookFragment.class);
        // A cancel on the linking screen keeps the member there instead of moving on.
        tap(R.id.twitterButton);
        answer(null);
        assertTrue(screen() instanceof LoginFacebookFragment);
        tap(R.id.continueButton);
        awaitScreen(MyAccountFragment.class);
        tap(R.id.profileButton);
        tap(R.id.facebookButton);
        answer(null);
        // On the profile a cancelled link leaves the toggle off and enabled again, unlike the
        // disabled state shown while waiting.
        assertFalse(toggled(R.id.facebookButton));
        assertTrue(on(R.id.facebookButton).isEnabled());
        assertTrue(RunInfo.instance().getSocialInfo().getData().isEmpty());
    }

    @Test
    public void facebookBirthDateOf25YearsIsRefusedInRegistration() {
        // Facebook gives birthdays month first, so the test builds them with this pattern.
        DateTimeFormatter facebookDate = DateTimeFormatter.ofPattern("MM/dd/yyyy");
        start();
        openFromDrawer(R.id.nav_registration);
        tap(R.id.facebookButton);
        // A birthday exactly 25 years before today is refused. The form stays empty, the Facebook
        // button stays, and no Facebook id is kept.
        answer(facebook("100007000", "Rosa", "Dias", "rosa@example.com", LocalDate.now().minusYears(25).format(facebookDate), "female"));
        assertEquals(activity.getString(R.string.text_99_master_pt), awaitDialog());
        dialogButton(Dialog.BUTTON_POSITIVE);
        assertEquals("", textOf(R.id.firstname));
        assertTrue(on(R.id.facebookButton).isShown());
        assertNull(RunInfo.instance().getFacebookId());

        // One day later the person is still 24, just under the limit, so this sign-in is accepted.
        LocalDate under25 = LocalDate.now().minusYears(25).plusDays(1);
        tap(R.id.facebookButton);
        answer(facebook("100007000", "Rosa", "Dias", "rosa@example.com", under25.format(facebookDate), "female"));
        assertTrue(screen() instanceof RegistrationFragment);
        // The accepted data fills the names and email and selects salutation position 2 for the
        // given gender. It also rewrites the birthday day first with dashes and hides the Facebook
        // button.
        assertEquals("Rosa Dias rosa@example.com", textOf(R.id.firstname) + " " + textOf(R.id.lastname) + " " + textOf(R.id.emailInput));
        assertEquals(2, ((Spinner) on(R.id.salutation)).getSelectedItemPosition());
        assertEquals(under25.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), textOf(R.id.birthdate));
        assertFalse(on(R.id.facebookButton).isShown());
    }

    @Test
    public void facebookBirthdayWithOnlyTheYearFillsTheRestOfTheForm() {
        start();
        openFromDrawer(R.id.nav_registration);
        tap(R.id.facebookButton);
        // A birthday with only a year cannot give a full date, so the birth date stays empty while
        // the other fields are still filled.
        answer(facebook("100007000", "Rosa", "Dias", "rosa@example.com", "2003", "female"));
        assertEquals("Rosa Dias rosa@example.com", textOf(R.id.firstname) + " " + textOf(R.id.lastname) + " " + textOf(R.id.emailInput));
        assertEquals("", textOf(R.id.birthdate));
    }
}
