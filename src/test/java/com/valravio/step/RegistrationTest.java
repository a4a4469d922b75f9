/*
 * Drives the registration screens through the shared harness, from filling the form to the review
 * and enrolment. Each test starts from a form filled with valid values, then checks one path: a
 * valid enrolment that ends logged in on the account screen, a table of single bad values and the
 * message each gets, a taken email refused on review, no services while enrolling, and the terms
 * screen reached two ways. openAndFill and continueToReview must run in that order, because the
 * review can only be reached from a filled form.
 */
package com.valravio.step;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import com.valravio.step.fragments.LoginFacebookFragment;
import com.valravio.step.fragments.MyAccountFragment;
import com.valravio.step.fragments.RegistrationFragment;
import com.valravio.step.fragments.RegistrationReviewFragment;
import com.valravio.step.fragments.TermsFragment;
import com.zallatia.android.util.RunInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.ServicesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 5: registration, its checks, the terms, the review and the enrolment. */
public class RegistrationTest extends AppHarness {

    /**
     * Leaves the registration form valid in every field, so that one changed field is enough to
     * make a check fail.
     */
    private void openAndFill(String email) {
        start();
        click(R.id.registerButton);
        awaitScreen(RegistrationFragment.class);
        ((Spinner) view(R.id.salutation)).setSelection(2);
        typeKeys(R.id.firstname, "Inês");
        typeKeys(R.id.lastname, "Carvalho");
        // Typed key by key, the digits come out as "01-02-2003" on the form and as "01/02/2003" on
        // review; the phone "351912345678" comes out as "351 912345678".
        typeKeys(R.id.birthdate, "01022003");
        typeKeys(R.id.emailInput, email);
        typeKeys(R.id.cellPhone, "351912345678");
        typeKeys(R.id.pinInput, "5678");
        typeKeys(R.id.pinConfirmationInput, "5678");
    }

    private void continueToReview() {
        click(R.id.continueButton);
        // Continue on a valid form first asks a question in a dialog: the positive button goes to
        // review, and the negative one opens the terms, as termsScreen shows.
        assertEquals(activity.getString(R.string.text_27_master_pt), dialogMessage());
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitScreen(RegistrationReviewFragment.class);
    }

    @Test
    public void validFormEnrolsAndLogsTheNewMemberIn() {
        openAndFill("ines.carvalho@example.com");
        assertEquals("01-02-2003", text(R.id.birthdate));
        assertEquals("351 912345678", text(R.id.cellPhone));
        continueToReview();
        assertEquals("Female", text(R.id.salutation));
        assertEquals("Inês", text(R.id.firstname));
        assertEquals("01/02/2003", text(R.id.birthdate));
        assertEquals("ines.carvalho@example.com", text(R.id.emailInput));

        // Continue on review enrols the member; the flow then passes through the Facebook link
        // screen before the account screen.
        click(R.id.continueButton);
        awaitScreen(LoginFacebookFragment.class);
        // The number is set during enrolment and must be exactly nine digits.
        String tpNumber = RunInfo.instance().getTpNumber();
        assertTrue(tpNumber.matches("\\d{9}"));
        click(R.id.continueButton);
        awaitScreen(MyAccountFragment.class);
        assertTrue(shows("Inês Carvalho"));
        // The account screen groups the number in threes: each run of three digits followed by
        // another digit gets a space, so 123456789 becomes "123 456 789".
        assertTrue(shows(tpNumber.replaceAll("(\\d{3})(?=\\d)", "$1 ")));
        click(R.id.profileButton);
        assertEquals("351 912345678", text(R.id.cellPhone));
    }

    /** Each check, from a valid form, refuses one bad value with its message. */
    @Test
    public void fieldChecks() {
        openAndFill("ines.carvalho@example.com");
        String required = activity.getString(R.string.text_4_master_pt);
        String name = activity.getString(R.string.text_15_master_pt);
        String email = "ines@example.com";
        // Adds 190 leading "i"s to the 16-character address, for 206 characters, to trip the
        // length check rather than the format check.
        for (int i = 0; i < 190; i++) {
            email = "i" + email;
        }
        // Each row holds a field id, the bad value, and the expected message, given either as text
        // or as a string resource id.
        Object[][] cases = {{R.id.firstname, "", required}, {R.id.lastname, "", required},
                {R.id.firstname, "In3s", name}, {R.id.lastname, "C@rvalho", name},
                {R.id.lastname, "Carvalho Carvalho Carvalho Lu", R.string.text_80_master_pt},
                {R.id.birthdate, "", required}, {R.id.birthdate, "1-2-2003", R.string.become_member_invalid_date_error},
                {R.id.birthdate, "01-02-1990", R.string.become_member_invalid_birthdate_error},
                {R.id.emailInput, "", required}, {R.id.emailInput, "ines@example", R.string.text_49_master_pt},
                {R.id.emailInput, email, R.string.text_81_master_pt},
                {R.id.cellPhone, "", required}, {R.id.cellPhone, "12345", R.string.text_83_master_pt},
                {R.id.cellPhone, "35100 912345678", R.string.become_member_country_phone_error},
                {R.id.pinInput, "123", R.string.text_38_master_pt}, {R.id.pinConfirmationInput, "", R.string.text_38_master_pt},
                {R.id.pinConfirmationInput, "5679", R.string.text_26_master_pt}};
        for (Object[] c : cases) {
            int field = (Integer) c[0];
            String valid = text(field);
            type(field, (String) c[1]);
            click(R.id.continueButton);
            // String rows are messages already read from resources; Integer rows are resolved
            // here.
            String message = c[2] instanceof String ? (String) c[2] : activity.getString((Integer) c[2]);
            // The field id and the bad value go into the failure message, so a failing row can be
            // found in the table.
            assertEquals(field + " " + c[1], message, dialogMessage());
            // Dismissed so the next row's dialogMessage reads the new dialog. Putting the valid
            // value back keeps only one field wrong at a time.
            ShadowDialog.getLatestDialog().dismiss();
            type(field, valid);
        }
        // Even though every row restored its field, the PIN field is expected to be empty by now.
        assertEquals("", text(R.id.pinInput));
        // One-letter and two-letter names each pass the name checks alone, yet together they get a
        // separate message.
        type(R.id.firstname, "I");
        type(R.id.lastname, "Li");
        click(R.id.continueButton);
        assertEquals(activity.getString(R.string.text_9980_master_pt), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        ((Spinner) view(R.id.salutation)).setSelection(0);
        click(R.id.continueButton);
        assertEquals(required, dialogMessage());
    }

    @Test
    public void memberEmailShowsEiclpErrorOnReview() {
        openAndFill("ana.sousa@example.com");
        continueToReview();
        click(R.id.continueButton);
        // A taken email is refused on review with a dialog naming the address, and the review
        // stays on screen with its content visible.
        assertEquals("The email ana.sousa@example.com already belongs to a member of the programme.", awaitDialog());
        assertTrue(screen() instanceof RegistrationReviewFragment);
        assertEquals(View.VISIBLE, view(R.id.contentPanel).getVisibility());
    }

    @Test
    public void otherErrorShowsErrorMessage() {
        openAndFill("ines.carvalho@example.com");
        continueToReview();
        ServicesServer.stop();
        // The finally block starts the services again even if the wait times out, so that later
        // tests still have them.
        try {
            click(R.id.continueButton);
            await("the error message", () -> view(R.id.errorMessage).getVisibility() == View.VISIBLE);
        } finally {
            ServicesServer.start();
        }
        // Once the error message shows, the review content is hidden.
        assertEquals(View.GONE, view(R.id.contentPanel).getVisibility());
    }

    /** The terms open from the question and from their button; once seen, Continue goes to review. */
    @Test
    public void termsScreen() {
        openAndFill("ines.carvalho@example.com");
        click(R.id.continueButton);
        // The negative answer to the question opens the terms.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        awaitScreen(TermsFragment.class);
        assertTrue(shows(activity.getString(R.string.terms_title)));
        activity.onBackPressed();
        awaitScreen(RegistrationFragment.class);
        click(R.id.termsButton);
        awaitScreen(TermsFragment.class);
        activity.onBackPressed();
        awaitScreen(RegistrationFragment.class);
        assertEquals("Inês", text(R.id.firstname));
        // No dialog is answered here: once the terms have been seen, Continue goes straight to
        // review.
        click(R.id.continueButton);
        awaitScreen(RegistrationReviewFragment.class);
    }
}
