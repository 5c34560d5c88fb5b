package com.calrotia.sleepambience;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Only the latest popup is kept, in a static field that dismiss() uses. A popup goes below an
 * anchor in the top half of the screen and above one in the bottom half. It aligns to the anchor's
 * left or right edge depending on which half the anchor's left edge is in.
 */
public class PopupHelper {

	static PopupWindow popupWindow;

	/**
	 * Shows a generic popup with the passed in view
	 * 
	 * @param activity
	 *            The activity for the popup window
	 * @param parentView
	 *            The view the popup is anchored to
	 * @param contentView
	 *            The content view of the popup window
	 */
	public static void show(final Activity activity, View parentView, View contentView) {

		final PopupWindow window = createPopupWindow(activity);
		window.setContentView(contentView);

		WindowManager wm = activity.getWindowManager();
		Display displayInfo = wm.getDefaultDisplay();
		int screenHeight = displayInfo.getHeight();

		// Is anchor view in the bottom half of the screen?
		int[] location = new int[2];
		parentView.getLocationOnScreen(location);

		// If we're in the lower half, invert the position
		if (location[1] < screenHeight / 2.0) {
			showBelow(window, contentView, parentView, wm);
		} else {
			showAbove(window, contentView, parentView, wm);
		}

		// Replaces the previous reference; dismiss() then reaches only this window, not earlier
		// ones still open.
		popupWindow = window;
	}

	/**
	 * Creates an empty popup window for displaying content
	 */
	public static PopupWindow createPopupWindow(Context context) {

		final PopupWindow window = new PopupWindow(context);
		Global app = (Global) context.getApplicationContext();

		// So we can dismiss when the user clicks outside the window
		window.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					return true;
				}
				return false;
			}
		});

		// Set some window attributes
		window.setWidth(LayoutParams.WRAP_CONTENT);
		window.setHeight(LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		// A focusable popup receives key events such as Back.
		window.setFocusable(true);
		window.setOutsideTouchable(true);

		// Set the background drawable
		ColorDrawable internalColor = new ColorDrawable();
		internalColor.setColor(context.getResources().getColor(R.color.slightly_transparent_black));
		window.setBackgroundDrawable(internalColor);

		return window;
	}

	/**
	 * Example: screenWidth = 720, anchor spans 500..600, popup is 300 wide. Since 500 is not < 360,
	 * x = 600 - 300 = 300, and y is the anchor bottom.
	 */
	private static void showBelow(final PopupWindow window, View contentView, View parentView, WindowManager wm) {

		// Source view that caused the popup
		int[] location = new int[2];
		parentView.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + parentView.getWidth(),
				location[1] + parentView.getHeight());

		// Get the measured width of the popup
		contentView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int popupWidth = contentView.getMeasuredWidth();

		// Default position of the popup, regardless of screen dimensions
		// Align the left side of the anchor view to the left side of the popup
		int px = anchorRect.left;

		// Get the current display width
		Display displayInfo = wm.getDefaultDisplay();
		int screenWidth = displayInfo.getWidth();

		// Is there enough room for the popup window on the right side of the
		// parent view?
		boolean rightSide = anchorRect.left < screenWidth / 2;

		// If that's not the case, invert the starting position
		if (!rightSide) {
			// Align the right side of the anchor view to the right side of the
			// popup
			px = anchorRect.right - popupWidth;
		}

		// Show the popup window
		window.showAtLocation(parentView, Gravity.NO_GRAVITY, px, anchorRect.bottom);
	}

	/**
	 * Same horizontal rule as showBelow. y = anchor top - popup height, so the popup's bottom edge
	 * meets the anchor's top.
	 */
	private static void showAbove(final PopupWindow window, View contentView, View parentView, WindowManager wm) {

		// Source view that caused the popup
		int[] location = new int[2];
		parentView.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + parentView.getWidth(),
				location[1] + parentView.getHeight());

		// Get the measured width and height of the popup
		contentView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int popupWidth = contentView.getMeasuredWidth();
		int popupHeight = contentView.getMeasuredHeight();

		// Default position of the popup, regardless of screen dimensions
		// Align the left side of the anchor view to the left side of the popup
		int px = anchorRect.left;

		// Get the current display width
		Display displayInfo = wm.getDefaultDisplay();
		int screenWidth = displayInfo.getWidth();

		// Is there enough room for the popup window on the right side of the
		// parent view?
		boolean rightSide = anchorRect.left < screenWidth / 2;

		// If that's not the case, invert the starting position
		if (!rightSide) {
			// Align the right side of the anchor view to the right side of the
			// popup
			px = anchorRect.right - popupWidth;
		}

		// Show the popup window
		window.showAtLocation(parentView, Gravity.NO_GRAVITY, px, anchorRect.top - popupHeight);
	}

	/**
	 * Requires show() to have run at least once.
	 */
	public static void dismiss() {
		popupWindow.dismiss();
	}
}
