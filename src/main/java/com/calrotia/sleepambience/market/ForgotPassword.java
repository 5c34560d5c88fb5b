/*
 * Asks for an email address and requests a password reset for it through Parse. reset checks the
 * address locally and shows a blocking progress dialog while ParseUser sends the request in the
 * background. The callback then reports the result. Success shows a dialog whose dismissal closes
 * the screen, and failure shows a toast and leaves the screen open for another try. Each outcome
 * is also logged as a Flurry event.
 */
package com.calrotia.sleepambience.market;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.calrotia.sleepambience.AlertDialogBuilder;
import com.calrotia.sleepambience.AnalyticsActivity;
import com.calrotia.sleepambience.CustomAlertDialog;
import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.R;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

import java.util.HashMap;
import java.util.Map;

public class ForgotPassword extends AnalyticsActivity {

    EditText emailInput;

    /**
     * Holds the dialog builder created last, so each OK handler can dismiss the dialog it belongs
     * to.
     */
    AlertDialogBuilder dialog;

    Global app;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        app = (Global)getApplicationContext();
        Global.logBreadcrumb(214);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forgot_password);

        emailInput = (EditText)findViewById(R.id.etEmail);

        //  Set the background
        getWindow().setBackgroundDrawable(app.createBackgroundDrawable(this, false, true));
    }

    @Override
    public void onStop() {
        Global.logBreadcrumb(215);
        super.onStop();
    }

    /**
     * Closes without sending a request.
     */
    public void cancel(View view) {
        Global.logBreadcrumb(216);
        finish();
    }

    public void reset(View view) {
        Global.logBreadcrumb(217);

        String email = emailInput.getText().toString().trim();

        // The address is trimmed first, so spaces alone count as empty; an empty or invalid
        // address skips the request and shows the enter-email dialog instead.
        if (!email.equals("") && app.isValidEmail(email)) {

            // The dialog is indeterminate and not cancelable, so it stays up until a callback
            // branch dismisses it before showing its result.
            final ProgressDialog progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.attempting_reset), true, false);

            ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
                public void done(ParseException e) {
                    // e is null on success and carries the Parse error code on failure.
                    if (e == null) {

                        Global.logBreadcrumb(220);

                        progressDialog.dismiss();

                        dialog = new AlertDialogBuilder(ForgotPassword.this);
                        dialog.setMessage(R.string.send_email_success);
                        dialog.setMiddleButton(R.string.dialog_ok, new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        CustomAlertDialog customDialog = dialog.create(ForgotPassword.this);
                        // Finishing is tied to dismissal, so the screen closes however the success
                        // dialog goes away, not only through its OK button.
                        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface arg0) {
                                ForgotPassword.this.finish();
                            }
                        });
                        customDialog.show();

                        //  Report it to Flurry
                        Map<String, String> flurryData = new HashMap<>();
                        flurryData.put("Activity", "ForgotPassword");
                        FlurryAgent.logEvent("Send email success", flurryData);

                    } else {

                        Global.logBreadcrumb(221);

                        progressDialog.dismiss();

                        // EMAIL_MISSING and EMAIL_NOT_FOUND show that no user has that address. Any
                        // other code, INTERNAL_SERVER_ERROR and CONNECTION_FAILED among them, shows a
                        // generic send error.
                        switch (e.getCode()) {
                            default:
                            case ParseException.INTERNAL_SERVER_ERROR:
                            case ParseException.CONNECTION_FAILED:
                                Toast.makeText(getApplicationContext(), R.string.send_email_error, Toast.LENGTH_LONG).show();

                                //  Report it to Flurry
                                Map<String, String> flurryData1 = new HashMap<>();
                                flurryData1.put("Activity", "ForgotPassword");
                                FlurryAgent.logEvent("Send email error", flurryData1);

                                break;
                            case ParseException.EMAIL_MISSING:
                            case ParseException.EMAIL_NOT_FOUND:
                                Toast.makeText(getApplicationContext(), R.string.no_such_user, Toast.LENGTH_LONG).show();

                                //  Report it to Flurry
                                Map<String, String> flurryData2 = new HashMap<>();
                                flurryData2.put("Activity", "ForgotPassword");
                                FlurryAgent.logEvent("Email not found", flurryData2);

                                break;
                        }
                    }
                }
            });
        } else {

            // The dialog only informs; after it closes the user stays on this screen to correct
            // the address.
            dialog = new AlertDialogBuilder(this);
            dialog.setMessage(R.string.enter_email_address);
            dialog.setMiddleButton(R.string.dialog_ok, new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            CustomAlertDialog customDialog = dialog.create(this);
            customDialog.show();

        }
    }

}
