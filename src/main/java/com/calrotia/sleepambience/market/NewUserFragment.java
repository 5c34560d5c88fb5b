/*
 * Inflates the sign-up page and returns its trimmed username, password and email for
 * LoginActivity.createUser. The fields are set in onCreateView, so the getters need the page to
 * have been built first.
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

public class NewUserFragment extends Fragment{
	Global app;
	
	RelativeLayout root;
	EditText usernameField;
	EditText passwordField;
	EditText emailField;
	Button createUserButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		app = (Global) getActivity().getApplicationContext();
		
        root = (RelativeLayout) inflater.inflate(R.layout.fragment_login_new_user, container, false);
        
        usernameField = (EditText) root.findViewById(R.id.etUsername);
		passwordField = (EditText) root.findViewById(R.id.etPassword);
		emailField = (EditText) root.findViewById(R.id.etEmail);
		
		createUserButton = (Button) root.findViewById(R.id.bCreateUser);
		
		return root;
	}

	public String getUsername() {
		return usernameField.getText().toString().trim();
	}

	public String getPassword() {
		return passwordField.getText().toString().trim();
	}
	
	/**
	 * A blank field gives "", which createUser takes as no email and leaves off the account.
	 */
	public String getEmail() {
		return emailField.getText().toString().trim();
	}

}
