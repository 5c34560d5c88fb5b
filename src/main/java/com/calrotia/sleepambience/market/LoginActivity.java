/*
 * Runs a two-tab screen where a person either creates a Parse account or logs in. setupPager puts
 * one NewUserFragment and one LoginFragment in a ViewPager, and the click handlers createUser and
 * login read each fragment's fields by the page indexes newUserPage and loginPage. Both handlers
 * check the network and field lengths before making a background Parse call, and a successful
 * sign-up goes straight on to logIn with the same credentials. Only a successful logIn sets
 * RESULT_OK and finishes; every failure leaves the screen open with a toast or a dialog.
 */
package com.calrotia.sleepambience.market;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.flurry.android.FlurryAgent;
import com.calrotia.sleepambience.AlertDialogBuilder;
import com.calrotia.sleepambience.AnalyticsFragmentActivity;
import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.R;
import com.crashlytics.android.Crashlytics;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class LoginActivity extends AnalyticsFragmentActivity {
	private Global app;
	
	private List<Fragment> fragments;
	private LoginTabsAdapter pagerAdapter;
    private ViewPager pager;
    private PagerSlidingTabStrip pagerStrip;
    private final int newUserPage = 0;
    private final int loginPage = 1;
	
	/**
	 * Shared by every alert in this class: each new alert replaces it, and each OK button
	 * dismisses whatever it holds at click time.
	 */
	AlertDialogBuilder dialog;
	/**
	 * Set in createUser before sign-up and read in the sign-up callback for the analytics event.
	 */
	boolean emailProvided;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		app = (Global) getApplicationContext();
		Global.logBreadcrumb(138);
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, since Android refuses window features once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_login);
		setupPager();
		getWindow().setBackgroundDrawable(app.createBackgroundDrawable(this, false, true));
	}
	
	private void setupPager()
	{
		String[] titles = new String[2];
		fragments = new Vector<Fragment>();
		pagerStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) super.findViewById(R.id.pager);
		
		titles[newUserPage] = "New user";
		titles[loginPage] = "Login";
		
		// The add order must match newUserPage and loginPage, because createUser casts
		// fragments.get(newUserPage) and login casts fragments.get(loginPage).
		fragments.add(Fragment.instantiate(this, NewUserFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, LoginFragment.class.getName()));
        
		// The adapter gets the fragments list and the titles array in the same index order.
		pagerAdapter = new LoginTabsAdapter(LoginActivity.this, super.getSupportFragmentManager(), fragments, titles);
		pager.setAdapter(pagerAdapter);
		// With two pages, a limit of one keeps both pages built at once, so the page that is off
		// screen keeps its fields.
		pager.setOffscreenPageLimit(1);
		pager.setCurrentItem(newUserPage);
		pagerStrip.setViewPager(pager);
		pagerStrip.setIndicatorColorResource(R.color.view_pager_indicator);
		pagerStrip.setUnderlineColorResource(R.color.view_pager_divider);
		pagerStrip.setDividerColorResource(R.color.view_pager_divider);
		pagerStrip.setIndicatorHeight(Global.dpToPx(6));
		pagerStrip.setTextColorResource(R.color.white);
	}
	
	@Override
	public void onStop() {
		Global.logBreadcrumb(152);
		super.onStop();
	}

	/**
	 * Click handler for account creation. Checks run in order: network, email format, then
	 * lengths. The first failure shows a toast or dialog and returns before any progress dialog
	 * appears.
	 */
	public void createUser(View view) {
		Global.logBreadcrumb(139);
		if (!app.isNetworkAvailable()) {
			Global.logBreadcrumb(146);
			Toast.makeText(getApplicationContext(), R.string.no_network, Toast.LENGTH_LONG).show();
			return;
		}
		
		final String username = ((NewUserFragment)fragments.get(newUserPage)).getUsername();
		final String password = ((NewUserFragment)fragments.get(newUserPage)).getPassword();
		final String email = ((NewUserFragment)fragments.get(newUserPage)).getEmail();
		
		
		// An empty email is allowed and skips the format check; only a non-empty email must pass
		// isValidEmail.
		if (!(app.isValidEmail(email)) && !email.equals("")) {	
			Global.logBreadcrumb(145);
			dialog = new AlertDialogBuilder(this);
			dialog.setMessage(R.string.email_invalid);
			dialog.setMiddleButton(R.string.dialog_ok, new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
				
			});
			Dialog d = dialog.create(this);
			d.show();
			return;
		}
		
		// Lengths are of the trimmed text from NewUserFragment: username "ab" with password "1234"
		// passes, while username "a" or password "123" is rejected.
		if (username.length() < 2 || password.length() < 4) {
			dialog = new AlertDialogBuilder(this);
			dialog.setMessage(R.string.fix_details);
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
		
		// Indeterminate and not cancelable, so it stays up until the callback dismisses it in
		// either branch.
		final ProgressDialog progressDialog = ProgressDialog.show(LoginActivity.this, "", getResources().getString(R.string.creating_user), true, false);
		
		ParseUser user = new ParseUser();
		user.setUsername(username);
		user.setPassword(password);
		
		// Kept in a field because the sign-up callback needs it after this method has returned.
		emailProvided = !email.equals("");
		if(!email.equals("")) {
			user.setEmail(email);
		}
		
		// The callback runs after the request completes. On success logIn shows its own progress
		// dialog, so this one is dismissed first.
		user.signUpInBackground(new SignUpCallback() {
			@Override
			public void done(ParseException e) {
				if (e == null) {
					// The user has been created and we can log him in
					Global.logBreadcrumb(141);
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), R.string.account_created, Toast.LENGTH_SHORT).show();
					logIn(username, password);
					
					Map<String,String> params = new HashMap<String,String>();
					params.put("Activity", "LoginActivity");
					params.put("Email provided", emailProvided + "");
					FlurryAgent.logEvent("New user created", params);

				}
				else {
					// Couldn't create user
					Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
					Global.logBreadcrumb(142);
					progressDialog.dismiss();
					HashMap<String, String> params = new HashMap<String,String>();
					params.put("Activity", "LoginActivity");
					FlurryAgent.logEvent("Failed to create new user", params);
					
					// Every failure already got the server message toast above. These cases add a
					// second message, and any other code adds nothing.
					switch (e.getCode())
					{
						case ParseException.INTERNAL_SERVER_ERROR:
						case ParseException.CONNECTION_FAILED:
							Toast.makeText(getApplicationContext(), R.string.account_problem, Toast.LENGTH_SHORT).show();
							break;
						case ParseException.EMAIL_TAKEN:
							Global.logBreadcrumb(144);
							dialog = new AlertDialogBuilder(LoginActivity.this);
							dialog.setMessage(R.string.email_taken);
							dialog.setMiddleButton(R.string.dialog_ok, new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
								}
							});
							Dialog d = dialog.create(LoginActivity.this);
							d.show();
							params = new HashMap<String,String>();
							params.put("Activity", "LoginActivity");
							FlurryAgent.logEvent("Taken email attempted", params);
							break;
						case ParseException.USERNAME_TAKEN:
							Global.logBreadcrumb(143);
							dialog = new AlertDialogBuilder(LoginActivity.this);
							dialog.setMessage(R.string.username_taken);
							dialog.setMiddleButton(R.string.dialog_ok, new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
								}
							});
							Dialog dUsername = dialog.create(LoginActivity.this);
							dUsername.show();
							
							params = new HashMap<String,String>();
							params.put("Activity", "LoginActivity");
							FlurryAgent.logEvent("Taken username attempted", params);
							break;
					}
				}
			}
		});
	}
	
	/**
	 * Shared by login and the sign-up callback. Parse reports success by passing a non-null user.
	 * The code then tags crash reports and analytics with the username, returns RESULT_OK with an
	 * empty intent and closes the screen.
	 */
	public void logIn(String username, String password)
	{
		Global.logBreadcrumb(59);
		final ProgressDialog progressDialog = ProgressDialog.show(LoginActivity.this, "", getResources().getString(R.string.attempting_login), true, false);
		
		ParseUser.logInInBackground(username, password, new LogInCallback() {
			@Override
			public void done(ParseUser user, ParseException e) {
				if (user != null) {
					// The user has been logged in.
					Global.logBreadcrumb(147);
					progressDialog.dismiss();
					
					Crashlytics.setUserIdentifier(user.getUsername());
					Crashlytics.setUserName(user.getUsername());
					// The email is set only when the account has one, since sign-up lets it be
					// left out.
					if (user.getEmail() != null)
					Crashlytics.setUserEmail(user.getEmail());
					
					FlurryAgent.setUserId(user.getUsername());
					
					HashMap<String, String> params = new HashMap<String,String>();
					params.put("Activity", "LoginActivity");
					FlurryAgent.logEvent("User logged in", params);
					
					Toast.makeText(getApplicationContext(), R.string.login_successful, Toast.LENGTH_SHORT).show();
					
					Intent returnIntent = new Intent();
					setResult(RESULT_OK, returnIntent);
					finish();
				}
				else {
					// The login failed
					progressDialog.dismiss();
					// There is no retry; the screen stays open so the person can edit the fields
					// and try again.
					Global.logBreadcrumb(148);
					Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_LONG).show();
					
					HashMap<String, String> params = new HashMap<String,String>();
					params.put("Activity", "LoginActivity");
					FlurryAgent.logEvent("Failed to login user", params);
				}
			}
		});
	}
	
	/**
	 * Opens ForgotPassword without asking for a result; this screen stays underneath.
	 */
	public void forgotPassword(View view)
	{
		Intent i = new Intent(LoginActivity.this, ForgotPassword.class);
		startActivity(i);
		
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("Activity", "LoginActivity");
		FlurryAgent.logEvent("Forgot password selected", params);
	}

	/**
	 * Click handler for the login tab. It uses the same length limits as createUser, shows a
	 * different message and has no email check.
	 */
	public void login(View view)
	{
		Global.logBreadcrumb(151);
		if (!app.isNetworkAvailable()) {
			Toast.makeText(getApplicationContext(), R.string.no_network, Toast.LENGTH_LONG).show();
			return;
		}
		
		final String username = ((LoginFragment)fragments.get(loginPage)).getUsername();
		final String password = ((LoginFragment)fragments.get(loginPage)).getPassword();
		
		if (username.length() < 2 || password.length() < 4) {
			dialog = new AlertDialogBuilder(this);
			dialog.setMessage(R.string.wrong_details);
			dialog.setMiddleButton(R.string.dialog_ok, new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
				
			});
			Dialog d = dialog.create(this);
			d.show();
			return;
		}
		
		logIn(username, password);
	}

}
