/*
 * Builds a contact screen in which three labels act as buttons: one sends an email, one starts a
 * Skype call and one places a phone call. Each action reads its target from the label's own text,
 * so changing the layout text changes where the action goes. onCreateView wires the listeners,
 * builds the Skype intent once and stores the phone number. The call button calls at once if
 * CALL_PHONE is already granted; otherwise it asks for the permission, and
 * onRequestPermissionsResult places the call after a grant.
 */
package com.valravio.step.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallatia.android.interfaces.ViewFragment;
import com.zallatia.android.util.Util;
import com.valravio.step.R;

import java.util.List;
import java.util.Stack;

public class ContactsFragment extends ViewFragment {

    /**
     * Kept as a field because createSkypeIntent reads its text after onCreateView has assigned it.
     */
    TextView skypeButton;
    /**
     * Filled from the call label at the end of onCreateView and read by callPhone, including when
     * callPhone runs later from the permission callback.
     */
    String phoneNumber;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The inherited view is read only after this call, by every findViewById below.
        super.onCreateView(inflater, container, savedInstanceState);
        final TextView emailButton = (TextView) view.findViewById(R.id.emailButton);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                analytics().sendEvent(getScreenName(), "Email");
                // The recipient is the label text in lower case, wrapped in a one-element array as
                // EXTRA_EMAIL requires.
                String[] TO = {emailButton.getText().toString().toLowerCase()};
                Intent i = new Intent(Intent.ACTION_SEND);
                // A wildcard type would match any share target; createEmailOnlyChooserIntent
                // narrows the choice to mail apps.
                i.setType("*/*");
                i.putExtra(Intent.EXTRA_EMAIL, TO);
                startActivity(createEmailOnlyChooserIntent(i, "Send via email"));
            }
        });
        skypeButton = (TextView) view.findViewById(R.id.skypeButton);
        skypeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // When Util.isIntentSafe rejects skypeIntent, an OK dialog is shown instead and no
                // analytics event is sent.
                if(!Util.isIntentSafe(skypeIntent, getMainActivity())){
                    Util.showOkDialog(getMainActivity(), R.string.contacts_label4, R.string.skype_warning);
                }
                else {
                    analytics().sendEvent(getScreenName(), "Skype");
                    startActivity(skypeIntent);
                }
            }
        });
        // Must follow the assignment of skypeButton, whose text it reads; any click comes after
        // onCreateView returns, so skypeIntent is set by then.
        createSkypeIntent();
        final TextView callButton = (TextView) view.findViewById(R.id.callButton);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                analytics().sendEvent(getScreenName(), "Call");
                if (ContextCompat.checkSelfPermission(getMainActivity(),
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // The result arrives in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(getMainActivity(),
                            new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);

                } else {
                    callPhone();
                }

            }
        });
        phoneNumber = callButton.getText().toString();
        return view;
    }

    /**
     * Shared by both call paths: the click when permission is already held, and
     * onRequestPermissionsResult after a grant.
     */
    public void callPhone() {
        Util.callPhone(getMainActivity(), phoneNumber);
    }

    private Intent skypeIntent;

    private void createSkypeIntent(){
        skypeIntent = new Intent(Intent.ACTION_VIEW);
        // For example, label text "Step.Support" gives the URI "skype:step.support?call".
        String skypeUri = "skype:"+skypeButton.getText().toString().toLowerCase()+"?call";
        skypeIntent.setData(Uri.parse(skypeUri));
    }

    @Override
    public int getViewId() {
        return R.layout.fragment_contacts;
    }

    @Override
    public int getMenuItemId() {
        return R.id.nav_contacts;
    }

    @Override
    public String getScreenName() {
        return "Contacts";
    }



    /**
     * Finds the apps that handle a mailto SENDTO probe and makes a copy of source pinned to each
     * app's package. The first copy becomes the chooser's main target and the rest become
     * EXTRA_INITIAL_INTENTS. If no app matches, it falls back to a chooser over the unrestricted
     * source.
     */
    public Intent createEmailOnlyChooserIntent(Intent source,
                                               CharSequence chooserTitle) {
        Stack<Intent> intents = new Stack<Intent>();
        // The probe is used only for matching; the recipients actually sent come from the
        // EXTRA_EMAIL already set on source.
        Intent i = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "info@domain.com", null));
        List<ResolveInfo> activities = getMainActivity().getPackageManager()
                .queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);

        for(ResolveInfo ri : activities) {
            Intent target = new Intent(source);
            // Pinning the package means each copy opens only in that mail app, while keeping
            // source's action, type and extras.
            target.setPackage(ri.activityInfo.packageName);
            intents.add(target);
        }

        if(!intents.isEmpty()) {
            // Stack is a Vector, so remove(0) takes the earliest entry, not the top. For example,
            // with three mail apps the first one found is the main target and the other two are
            // offered as initial intents.
            Intent chooserIntent = Intent.createChooser(intents.remove(0),
                    chooserTitle);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    intents.toArray(new Parcelable[intents.size()]));

            return chooserIntent;
        } else {
            return Intent.createChooser(source, chooserTitle);
        }
    }

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 123;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Any other request code falls through the switch and is ignored.
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, place the call.
                    callPhone();
                }
                // A denial or a cancelled request ends here, with no call and no message to the
                // user.
                return;
            }
        }
    }
}
