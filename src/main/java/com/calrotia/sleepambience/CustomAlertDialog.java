/*
 * Builds a title-less dialog from the static state kept by AlertDialogBuilder: the message, which
 * of the three buttons exist, and their labels and listeners. All of it is read once, in onCreate,
 * so builder changes made after that point don't reach this dialog. The code only switches
 * requested buttons and dividers to visible and never hides any.
 */
package com.calrotia.sleepambience;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class CustomAlertDialog extends Dialog {

	Global app;
	Button buttonLeft;
	Button buttonMiddle;
	Button buttonRight;
	TextView messageView;
	View dividerLeft;
	View dividerRight;
	private Context context;

	public CustomAlertDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		app = (Global) context.getApplicationContext();
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the window rejects feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.custom_alert_dialog);
		getWindow().setBackgroundDrawable(
				app.createBackgroundDrawable(context, false, true));

		messageView = (TextView) findViewById(R.id.tvMessage);
		messageView.setText(AlertDialogBuilder.message);

		dividerLeft = findViewById(R.id.verticalDividerLeft);
		dividerRight = findViewById(R.id.verticalDividerRight);

		// Show left divider
		if (AlertDialogBuilder.hasLeft && AlertDialogBuilder.hasMiddle) {
			dividerLeft.setVisibility(View.VISIBLE);
		}

		// Show left divider
		if (AlertDialogBuilder.hasLeft && AlertDialogBuilder.hasRight) {
			dividerLeft.setVisibility(View.VISIBLE);
		}

		// Show right divider
		if (AlertDialogBuilder.hasMiddle && AlertDialogBuilder.hasRight) {
			dividerRight.setVisibility(View.VISIBLE);
		}

		if (AlertDialogBuilder.hasLeft) {
			buttonLeft = (Button) findViewById(R.id.buttonLeft);
			buttonLeft.setVisibility(View.VISIBLE);
			buttonLeft.setText(AlertDialogBuilder.leftText);
			buttonLeft.setOnClickListener(AlertDialogBuilder.leftListener);
		}

		if (AlertDialogBuilder.hasMiddle) {
			buttonMiddle = (Button) findViewById(R.id.buttonMiddle);
			buttonMiddle.setVisibility(View.VISIBLE);
			buttonMiddle.setText(AlertDialogBuilder.middleText);
			buttonMiddle.setOnClickListener(AlertDialogBuilder.middleListener);
		}

		if (AlertDialogBuilder.hasRight) {
			buttonRight = (Button) findViewById(R.id.buttonRight);
			buttonRight.setVisibility(View.VISIBLE);
			buttonRight.setText(AlertDialogBuilder.rightText);
			buttonRight.setOnClickListener(AlertDialogBuilder.rightListener);
		}

	}
}
