/*
 * Stores a message and up to three labelled buttons in static fields, then creates a
 * CustomAlertDialog that reads those fields when it builds its view. Because the state is static,
 * every builder shares it. The setters must run before the dialog is shown, and a later builder's
 * values replace earlier ones.
 */
package com.calrotia.sleepambience;

import android.content.Context;
import android.view.View;

public class AlertDialogBuilder {

	static String middleText, leftText, rightText, message = "";
	static boolean hasLeft, hasMiddle, hasRight;
	static View.OnClickListener leftListener, middleListener, rightListener;
	Context context;
	CustomAlertDialog dialog;

	/**
	 * Only the three flags are reset here; labels, listeners and the message keep whatever an
	 * earlier builder stored.
	 */
	public AlertDialogBuilder(Context context) {
		this.context = context;
		hasLeft = false;
		hasMiddle = false;
		hasRight = false;
	}

	public void setMessage(String message) {
		AlertDialogBuilder.message = message;
	}

	public void setMessage(int messageResourceId) {
		AlertDialogBuilder.message = context.getResources().getString(messageResourceId);
	}

	public void setLeftButton(int messageId, View.OnClickListener listener) {
		leftText = context.getResources().getString(messageId);
		leftListener = listener;
		hasLeft = true;
	}

	public void setMiddleButton(int messageId, View.OnClickListener listener) {
		middleText = context.getResources().getString(messageId);
		middleListener = listener;
		hasMiddle = true;
	}

	public void setRightButton(int messageId, View.OnClickListener listener) {
		rightText = context.getResources().getString(messageId);
		rightListener = listener;
		hasRight = true;
	}

	public CustomAlertDialog create(Context context) {
		return createDialog(context, true);
	}

	public CustomAlertDialog createDialog(Context context, boolean cancelOnTouchOutside) {
		dialog = new CustomAlertDialog(context);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		return dialog;
	}

	/**
	 * Needs create or createDialog to have run first, since only they assign dialog.
	 */
	public void dismiss() {
		dialog.dismiss();
	}
}
