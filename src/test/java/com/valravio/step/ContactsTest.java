/*
 * Checks the contacts screen's three actions against Robolectric's record of started activities
 * and its package manager. Each test opens the screen fresh, presses a button, then fakes an
 * installed app with install so the same button takes another path. With the app present, email is
 * pinned to that package and Skype launches instead of warning. The call goes through only once
 * the permission is granted.
 */
package com.valravio.step;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.valravio.step.fragments.ContactsFragment;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: contacts by email, Skype and phone call. */
public class ContactsTest extends AppHarness {

    private static final String[] CALL_PHONE = {Manifest.permission.CALL_PHONE};

    @Test
    public void emailOpensAChooserToTheLabelsAddress() {
        openContacts();
        // The expected recipient is the button's own label in lower case, so the test follows
        // whatever address the layout shows.
        String[] to = {text(R.id.emailButton).toLowerCase()};
        click(R.id.emailButton);
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(to, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // With nothing resolving a mailto SENDTO, the send intent has no package; once an app
        // resolves it, the send is expected to carry that app's package.
        assertNull(send.getPackage());

        install(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@domain.com", null)), "org.mail");
        click(R.id.emailButton);
        send = chosen();
        assertEquals("org.mail", send.getPackage());
        assertArrayEquals(to, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void skypeWarnsWithoutSkypeElseOpensIt() {
        openContacts();
        click(R.id.skypeButton);
        // Without an app resolving the skype URI, only the warning dialog shows and nothing is
        // started.
        assertEquals(activity.getString(R.string.skype_warning), dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent skype = new Intent(Intent.ACTION_VIEW, Uri.parse("skype:" + text(R.id.skypeButton).toLowerCase() + "?call"));
        install(skype, "com.skype.raider");
        click(R.id.skypeButton);
        assertEquals(skype.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void callAsksForThePermissionThenCalls() {
        openContacts();
        click(R.id.callButton);
        // Robolectric records the permission request as a started activity with this action;
        // reading it here consumes it, so it cannot be taken for the call later.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertArrayEquals(CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // A denial starts nothing. After the permission is granted in the shadow application and
        // the result reports it granted, the call is placed, and a later click calls directly.
        activity.onRequestPermissionsResult(code, CALL_PHONE, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(code, CALL_PHONE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertCall();
        click(R.id.callButton);
        assertCall();
    }

    private void openContacts() {
        start();
        openFromDrawer(R.id.nav_contacts);
        awaitScreen(ContactsFragment.class);
    }

    private Intent chosen() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void assertCall() {
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        // The number in the tel URI must equal the call button's text unchanged.
        assertEquals(text(R.id.callButton), call.getData().getSchemeSpecificPart());
    }

    /**
     * Registers a ResolveInfo for exactly this intent, so a query for it finds the given package
     * as if that app were installed.
     */
    private void install(Intent intent, String app) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = app;
        info.activityInfo.name = app + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
