/*
 * Lays child views out in equal-width columns side by side, dealing each added view to the next
 * column in turn. setupColumns must run first: it stores the context, adds one horizontal row
 * container and fills it with vertical columns, taking their count from the parent's width.
 * Removing a view or resetting the columns reads every view back in dealing order, empties the
 * columns and deals the views out again, so positions stay round-robin.
 */
package com.calrotia.sleepambience.market;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class SideBySideLinearLayouts extends LinearLayout {
	Context context;
	private ArrayList<LinearLayout> columns = new ArrayList<LinearLayout>();
	/**
	 * Index of the column that gets the next added view; it wraps to 0 after the last column.
	 */
	private int nextColumn = 0;
	
	LinearLayout rowContainer;
	
	View emptyView;
	
	public SideBySideLinearLayouts(Context context) {
	    super(context);
    }
	
	public SideBySideLinearLayouts(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBySideLinearLayouts(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
    }
	
	public void setupColumns(Context context, int minColumnWidth) {
		this.context = context;
		
		this.setOrientation(VERTICAL);
		
		rowContainer = new LinearLayout(this.context);
		LayoutParams containerRowLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rowContainer.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(rowContainer, containerRowLayoutParams);
		
		// Width 0 with weight 1 gives every column an equal share of the row.
		LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
		int numColumns = computeColumnCount(minColumnWidth);
		
        for(int i=0; i<numColumns; i++) {
            LinearLayout column = new LinearLayout(this.context);
            column.setOrientation(LinearLayout.VERTICAL);
            rowContainer.addView(column, layoutParams);
            columns.add(column);
        }
	}
	
	private int computeColumnCount(int minColumnWidth) {
		// Uses the parent's current width, so the parent must already be laid out; an unmeasured
		// parent has width 0 and gives one column. For example, width 1000 with a minimum of 300
		// gives 3 columns.
		int columnCount = ((View)this.getParent()).getWidth() / minColumnWidth;
		if (columnCount < 1) columnCount = 1;
		return columnCount;
	}
	
	public void addToNextColumn(View view) {
	    columns.get(nextColumn).addView(view);
	    advanceColumn();
	}

	private void advanceColumn() {
	    nextColumn++;
	    if(nextColumn >= columns.size()) {
	        nextColumn = 0;
	    }
	}

	@Override
	public void removeAllViews() {
		if (columns.size() > 0) {
			for (int i = 0; i < columns.size(); i++) {
				columns.get(i).removeAllViews();
			}
			nextColumn = 0;
		}
	}
	@Override
	public void removeView(View view) {
		removeChildView(view);
	}
	
	@Override
	public void removeViewAt(int child) {
		
	}
	
	/**
	 * Rebuilds the layout without the given view, so each view after it moves one step back in
	 * dealing order.
	 */
	private void removeChildView(View child) {
		View[] views = getArrayContainingAllViews();
	    removeAllViews();
	    for(View view : views) {
	        if(view != null && !view.equals(child))
	        {
	            addToNextColumn(view);
	        }
	    }
	}

	/**
	 * Rebuilds the columns for the parent's current width, as setupColumns does, and deals the
	 * views out again.
	 */
	public void resetColumns(int minColumnWidth) {
		View[] views = getArrayContainingAllViews();
		removeAllViews();
		LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
		int numColumns = computeColumnCount(minColumnWidth);
		clearColumns();
	    for(int i=0; i<numColumns; i++) {
	        LinearLayout column = new LinearLayout(context);
	        column.setOrientation(LinearLayout.VERTICAL);
	        
	        rowContainer.addView(column, layoutParams);
	        columns.add(column);
	    }
	    for(View view : views) {
	    	if (view != null) {
	    		addToNextColumn(view);
	    	}
	    }
	}

	private View[] getArrayContainingAllViews() {
	    int numColumns = columns.size();
	    int[] columnSizes = new int[numColumns];
	    int totalCount = 0;
	 
	    for(int i=0; i<columnSizes.length; i++) {
	        columnSizes[i] = columns.get(i).getChildCount();
	        totalCount += columnSizes[i];
	    }
	 
	    View[] views = new View[totalCount];
	 
	    // Interleave the columns back into round-robin order
	    for(int row=0; row<totalCount; row++) {
	        for(int col=0; col<numColumns; col++) {
	            for(int i=0; i<columnSizes[col]; i++) {
	                // Child i of column col was view number col + i × numColumns in dealing order.
	                // For example, three columns holding 2, 2 and 1 views fill indices 0 and 3,
	                // then 1 and 4, then 2.
	                views[col + i * numColumns] = columns.get(col).getChildAt(i);
	            }
	        }
	    }
	    
	    return views;
	}
	
	private void clearColumns() {
		rowContainer.removeAllViews();
		columns.clear();
	}
	
	/**
	 * The first call adds the given view below the row; later calls only make that first view
	 * visible again and ignore the argument.
	 */
	public void showEmptyView(View view) {
		if (emptyView != null) {
			emptyView.setVisibility(VISIBLE);
		}
		else {
			emptyView = view;
			addView(emptyView);
		}
	}
	
	public void hideEmptyView() {
		if (emptyView != null) {
			emptyView.setVisibility(GONE);
		}
	}
}
