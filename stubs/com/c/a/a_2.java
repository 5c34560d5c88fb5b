// Stand-in for the list-animations library's ArrayAdapter (outside code that can't be had): a
// BaseAdapter over a List.
package com.c.a;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class a_2<T> extends BaseAdapter {
    private final List<T> items;

    protected a_2(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }
}
