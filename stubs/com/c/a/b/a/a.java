// Stand-in for the list-animations library's alpha-in adapter (outside code that can't be had):
// wraps another adapter and fades each item in the first time the list shows it, one after the
// other from the first visible item.
package com.c.a.b.a;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public class a extends BaseAdapter {
    private static final long DURATION = 300;
    private static final long DELAY = 100;

    private final BaseAdapter adapter;
    private AbsListView list;
    private int lastAnimated = -1;

    public a(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    /** The list this adapter feeds. */
    public void a(AbsListView list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = adapter.getView(position, convertView, parent);
        if (position > lastAnimated) {
            lastAnimated = position;
            view.setAlpha(0);
            view.animate().alpha(1).setDuration(DURATION)
                    .setStartDelay(DELAY * Math.max(0, position - list.getFirstVisiblePosition()));
        }
        return view;
    }
}
