/*
 * Shows a single password field and hands the trimmed password back to the calling screen once it
 * is at least four characters long.
 */
package com.calrotia.sleepambience.market;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;

import com.calrotia.sleepambience.AlertDialogBuilder;
import com.calrotia.sleepambience.AnalyticsActivity;
import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.R;

/**
 * Asks for a new password and returns it to the caller in the extra
 * "com.calrotia.sleepambience.newpassword" with RESULT_OK.
 */
public class SelectNewPassword extends AnalyticsActivity {
	Global app;
	
	EditText passwordField;
	
	/**
	 * Reused for the short-password alert so its OK button can dismiss it.
	 */
	AlertDialogBuilder dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		app = (Global) getApplicationContext();
		Global.logBreadcrumb(224);
		super.onCreate(savedInstanceState);
		
		// Requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_select_new_password);
		
		passwordField = (EditText) findViewById(R.id.etPassword);
		getWindow().setBackgroundDrawable(app.createBackgroundDrawable(this, false, true));
	}
	
	@Override
	public void onStop() {
		Global.logBreadcrumb(225);
		super.onStop();
	}
	
	/**
	 * Click handler. The length is checked after trimming: "  abc " becomes "abc", which has three
	 * characters and is rejected with a dialog while the screen stays open. "abcd" is returned and
	 * the screen closes.
	 */
	public void ok(View view)
	{
		final String password = passwordField.getText().toString().trim(); 
		if (password.length() < 4) {
			dialog = new AlertDialogBuilder(this);
			dialog.setMessage(R.string.short_password);
			dialog.setMiddleButton(R.string.dialog_ok, new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			Dialog d = dialog.create(this);
			d.show();
			return;
		}
		else {
			Intent returnIntent = new Intent();
			returnIntent.putExtra("com.calrotia.sleepambience.newpassword", password);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	}
	
}
