/*
 * Lets the signed-in Parse user set a new password. confirm trims the typed text and rejects
 * anything shorter than four characters with a dialog. Otherwise it shows a progress dialog, sets
 * the password on the current ParseUser and saves in the background. The save callback dismisses
 * the progress dialog, then either closes the activity with a toast or shows a failure dialog, and
 * logs a matching Flurry event in both cases. Breadcrumbs are logged at each step.
 */
package com.calrotia.sleepambience;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.HashMap;
import java.util.Map;

public class ChangePassword extends AnalyticsActivity {
	Global app;
	AlertDialogBuilder dialogBuilder;
	EditText newPasswordField;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The app field is set before super.onCreate, so the background drawable can use it later
		// in this method.
		app = (Global) getApplicationContext();
		Global.logBreadcrumb(1);
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_password);
		
		newPasswordField = (EditText) findViewById(R.id.etNewPassword);
		
		getWindow().setBackgroundDrawable(app.createBackgroundDrawable(this, false, true));
	}
		
	@Override
	public void onStop() {
		Global.logBreadcrumb(228);
		super.onStop();
	}
	
	public void cancel(View v) {
		Global.logBreadcrumb(8);
		
		finish();
	}
	
	public void confirm(View v) {
		Global.logBreadcrumb(9);
		
		String newPassword = newPasswordField.getText().toString().trim();
		
		// Trimming runs first, so "  abc " becomes "abc", which has length 3 and is rejected.
		if(newPassword.length() < 4) {
			Global.logBreadcrumb(10);
			
			dialogBuilder = new AlertDialogBuilder(this);
			dialogBuilder.setMessage(R.string.wrong_passwords);
			dialogBuilder.setMiddleButton(R.string.dialog_ok, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogBuilder.dismiss();
				}
			});
			dialogBuilder.create(this).show();
		}
		else {
			Global.logBreadcrumb(11);
			
			// The dialog cannot be cancelled by the user, so only the save callback dismisses it.
			final ProgressDialog progressDialog = ProgressDialog.show(this, "",getResources().getString(R.string.changing_password), true, false);
			
			// extra code here to do the actual change
			ParseUser user = ParseUser.getCurrentUser();
			user.setPassword(newPassword);
			user.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
					if(e == null) {
						Global.logBreadcrumb(12);
						
						progressDialog.dismiss();
						// The toast uses the application context, so it can still show after the
						// activity has finished.
						finish();

						Toast toast = Toast.makeText(getApplicationContext(), R.string.password_changed, Toast.LENGTH_SHORT);
						toast.show();
						
						// Log an event to Flurry
						Map<String, String> articleParams = new HashMap<String, String>();
					    articleParams.put("Activity", "Accounts");

					    FlurryAgent.logEvent("Password change success", articleParams);
					}
					else {
						Global.logBreadcrumb(13);
						
						progressDialog.dismiss();
											
						// Create a dialog box to inform the user
						dialogBuilder = new AlertDialogBuilder(ChangePassword.this);
						dialogBuilder.setMessage(R.string.change_failed);
				      	dialogBuilder.setMiddleButton(R.string.dialog_ok, new View.OnClickListener() {
				      		@Override
				      		public void onClick(View v) {
				      			dialogBuilder.dismiss();
				      		}
				      	});
				      	dialogBuilder.create(ChangePassword.this).show();
					      		
				      	// Log an event to Flurry
				      	Map<String, String> articleParams = new HashMap<String, String>();
				      	articleParams.put("Activity", "Accounts");
					    		
					    FlurryAgent.logEvent("Password change failed", articleParams);
					}
				}
			});
		}
	}
}
