/*
 * Inflates the login page and returns the trimmed username and password that LoginActivity.login
 * reads. The getters work only after onCreateView has stored the fields, so they can be read only
 * once the page has been built.
 */
package com.calrotia.sleepambience.market;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.calrotia.sleepambience.Global;
import com.calrotia.sleepambience.R;

public class LoginFragment extends Fragment {
	Global app;
	
	RelativeLayout root;
	EditText usernameField;
	EditText passwordField;
	EditText emailField;
	
	Button loginButton;
	Button forgotPasswordButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		app = (Global) getActivity().getApplicationContext();
		
        root = (RelativeLayout) inflater.inflate(R.layout.fragment_login_login_user, container, false);
        
        usernameField = (EditText) root.findViewById(R.id.etUsername);
		passwordField = (EditText) root.findViewById(R.id.etPassword);
		emailField = (EditText) root.findViewById(R.id.etEmail);
		
		loginButton = (Button) root.findViewById(R.id.bLogin);
		forgotPasswordButton = (Button) root.findViewById(R.id.bForgotPassword);
		
		return root;
	}

	/**
	 * Trimming strips leading and trailing spaces, so "  bob " becomes "bob"; the password is
	 * trimmed the same way.
	 */
	public String getUsername() {
		return usernameField.getText().toString().trim();
	}

	public String getPassword() {
		return passwordField.getText().toString().trim();
	}

}
