/*
 * Shows the current Parse user's account screen. When a user is logged in, onCreate switches the
 * layout to the logged-in view. The handlers take a View so they can act as click targets. They
 * open the login or password screens, log out and reopen this activity, or swap between the
 * read-only email row and the edit row. saveEmail checks the trimmed input and saves it to the
 * user in the background behind a progress dialog. On success it restarts the activity so onCreate
 * reads the new address; on failure it shows an alert.
 */
package com.calrotia.sleepambience;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.calrotia.sleepambience.market.LoginActivity;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.HashMap;
import java.util.Map;

public class Accounts extends AnalyticsActivity {
   // Global vars
   Global app;
   SharedPreferences prefs;
   /**
    * Holds the most recent alert so that its OK listener can dismiss that same dialog; each error
    * path replaces it with a new builder.
    */
   AlertDialogBuilder alertBuilder;

   // Views
   TextView usernameView;
   TextView emailView;
   LinearLayout emailLayout;
   LinearLayout emailEditLayout;
   LinearLayout bottomButtonBar;
   LinearLayout changeEmailButtonBar;
   EditText emailEdit;
   Button loginButton;
   Button logoutButton;
   Button changePasswordButton;
   View dividerView;


   @Override
   protected void onCreate(Bundle savedInstanceState) {
      app = (Global) getApplicationContext();
      Global.logBreadcrumb(1);

      prefs = PreferenceManager.getDefaultSharedPreferences(this);
      super.onCreate(savedInstanceState);
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);   // Hides the title bar
      setContentView(R.layout.activity_accounts);

      // Connect views
      usernameView = (TextView) findViewById(R.id.tvUsername);
      changePasswordButton = (Button) findViewById(R.id.bChangePassword);
      emailView = (TextView) findViewById(R.id.tvEmail);
      emailEdit = (EditText) findViewById(R.id.etEmailEdit);
      emailLayout = (LinearLayout) findViewById(R.id.llEmail);
      emailEditLayout = (LinearLayout) findViewById(R.id.llEmailEdit);
      loginButton = (Button) findViewById(R.id.bLogin);
      logoutButton = (Button) findViewById(R.id.bLogout);
      bottomButtonBar = (LinearLayout) findViewById(R.id.bottomButtonBar);
      changeEmailButtonBar = (LinearLayout) findViewById(R.id.bottomButtonBarChangeEmail);
      dividerView = (View) findViewById(R.id.verticalDivider);

      getWindow().setBackgroundDrawable(app.createBackgroundDrawable(this, false, true));

      // Show the correct user data based on whether logged in or not
      ParseUser pu = ParseUser.getCurrentUser();
      // With no user logged in, the views keep their layout defaults, so only the logged-in case
      // changes visibility; a null email leaves emailView's default text in place.
      if (pu != null) {
         loginButton.setVisibility(View.GONE);
         logoutButton.setVisibility(View.VISIBLE);
         dividerView.setVisibility(View.VISIBLE);
         changePasswordButton.setVisibility(View.VISIBLE);
         emailLayout.setVisibility(View.VISIBLE);
         usernameView.setText(pu.getUsername());
         String email = pu.getEmail();
         if (email != null) {
            emailView.setText(email);
         }

      }
   }

   @Override
   public void onStop() {
      Global.logBreadcrumb(228);
      super.onStop();
   }

   public void login(View view) {
      Global.logBreadcrumb(2);

      // Finishing before starting LoginActivity takes this screen off the back stack, so Back from
      // login does not return to it.
      finish();
      Intent i = new Intent(this, LoginActivity.class);
      startActivity(i);

      Map<String, String> flurryEventParams = new HashMap<>();
      flurryEventParams.put("Activity", "Accounts");
      FlurryAgent.logEvent("Login selected", flurryEventParams);
   }

   public void logout(View view) {
      Global.logBreadcrumb(3);

      ParseUser.logOut();
      Toast.makeText(getApplicationContext(), R.string.logout_successful, Toast.LENGTH_SHORT).show();
      // restart reopens Accounts, whose onCreate then finds no current user and keeps the
      // logged-out layout.
      restart();

      Map<String, String> flurryEventParams = new HashMap<>();
      flurryEventParams.put("Activity", "Accounts");
      FlurryAgent.logEvent("User logged out", flurryEventParams);
   }

   public void changePassword(View view) {
      Global.logBreadcrumb(7);
      Intent i = new Intent(this, ChangePassword.class);
      startActivity(i);
   }

   /**
    * Refreshes the screen by finishing this instance and starting a new one, so onCreate re-reads
    * the ParseUser state instead of each view being updated by hand.
    */
   final void restart() {
      finish();
      Intent i = new Intent(this, Accounts.class);
      startActivity(i);
   }

   public void editEmail(View view) {
      Global.logBreadcrumb(17);
      emailLayout.setVisibility(View.GONE);
      emailEditLayout.setVisibility(View.VISIBLE);
      // pu is used without a null check, so this handler relies on a user being logged in.
      ParseUser pu = ParseUser.getCurrentUser();
      String email = pu.getEmail();
      if (email != null) {
         emailEdit.setText(email);
      }
      bottomButtonBar.setVisibility(View.GONE);
      changeEmailButtonBar.setVisibility(View.VISIBLE);
   }

   public void cancelChangeEmail(View view) {
      Global.logBreadcrumb(17);
      emailLayout.setVisibility(View.VISIBLE);
      emailEditLayout.setVisibility(View.GONE);
      bottomButtonBar.setVisibility(View.VISIBLE);
      changeEmailButtonBar.setVisibility(View.GONE);
   }

   public void saveEmail(View view) {
      Global.logBreadcrumb(18);
      // Because of the trim, input made only of spaces becomes "" and can reach the empty-input
      // branch below.
      final String newEmail = emailEdit.getText().toString().trim();
      if (app.isValidEmail(newEmail)) {
         // Email is valid
         // Show dialog so user knows we are still processing
         final ProgressDialog dialog = ProgressDialog.show(this, "", getResources().getString(R.string.updating_email), true, false);

         // Attempt to update email
         ParseUser pu = ParseUser.getCurrentUser();
         pu.setEmail(newEmail);
         // The save runs asynchronously; done gets null on success or the ParseException on
         // failure, and both branches dismiss the dialog first.
         pu.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
               if (e == null) {
                  // Update successful
                  Global.logBreadcrumb(20);
                  dialog.dismiss();
                  Toast.makeText(getApplicationContext(), R.string.email_updated, Toast.LENGTH_SHORT).show();
                  // Re-creating the activity makes onCreate show the saved email read back from
                  // the current user.
                  restart();
                  Map<String, String> flurryEventParams = new HashMap<>();
                  flurryEventParams.put("Activity", "Accounts");
                  FlurryAgent.logEvent("Email updated", flurryEventParams);
               }
               else {
                  // Something went wrong
                  Global.logBreadcrumb(21);
                  dialog.dismiss();
                  // Accounts.this is needed because inside the anonymous callback a plain this
                  // refers to the SaveCallback.
                  alertBuilder = new AlertDialogBuilder(Accounts.this);
                  alertBuilder.setMessage(R.string.email_update_failed);
                  alertBuilder.setMiddleButton(R.string.dialog_ok, new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                        alertBuilder.dismiss();
                     }
                  });
                  alertBuilder.create(Accounts.this).show();
               }
            }
         });
      }
      else {
         // Input that isValidEmail rejects and that is empty acts as a cancel: it makes the same
         // four visibility changes as cancelChangeEmail and shows no alert.
         if (newEmail.equals("")) {
            // Email wasn't provided
            Global.logBreadcrumb(23);
            emailLayout.setVisibility(View.VISIBLE);
            emailEditLayout.setVisibility(View.GONE);
            bottomButtonBar.setVisibility(View.VISIBLE);
            changeEmailButtonBar.setVisibility(View.GONE);
         }
         else {
            // Email was provided, but isn't valid
            Global.logBreadcrumb(24);
            // Non-empty invalid input leaves the edit row open and explains the problem in an
            // alert.
            alertBuilder = new AlertDialogBuilder(Accounts.this);
            alertBuilder.setMessage(R.string.email_invalid);
            alertBuilder.setMiddleButton(R.string.dialog_ok, new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  alertBuilder.dismiss();
               }
            });
            alertBuilder.create(Accounts.this).show();
         }
      }
   }
}
