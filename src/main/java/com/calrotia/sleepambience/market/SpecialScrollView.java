/*
 * Scroll view that calls its listener on every scroll change that leaves the bottom of its last
 * child within 15 pixels of the visible bottom edge.
 */
package com.calrotia.sleepambience.market;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class SpecialScrollView extends ScrollView {

	private ScrollListener scrollListener = null;

	public SpecialScrollView(Context context) {
		super(context);
	}

	public SpecialScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpecialScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		View view = getChildAt(getChildCount() - 1);
		// For example, a child bottom of 2000, a height of 800 and a scrollY of 1190 give 10, so
		// the listener fires.
		int diff = (view.getBottom() - (getHeight() + getScrollY()));
		if( diff <= 15 && scrollListener != null ){
		scrollListener.onScrollChanged(this, l, t, oldl, oldt);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public void setScrollToBottomListener(ScrollListener listener){
	this.scrollListener = listener;
	}
}
