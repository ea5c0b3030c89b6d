/*
 * Shows a string array as a list of single-line rows in the platform's simple_list_item_1 layout,
 * reusing the row views the list offers.
 */
package com.calrezo.module.information.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the "about us" list: one label per row, in the order given (the screen's click handler
 * switches on that order).
 */
public class AboutUsAdapter extends BaseAdapter {

    private final Context context;
    private final String[] labels;

    public AboutUsAdapter(Context context, String[] labels) {
        this.context = context;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        // A null array counts as an empty list, so the adapter can be built before labels exist.
        return labels == null ? 0 : labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the array order rather than the labels.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when the list offers no view to reuse; a reused view just gets
        // new text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(labels[position]);
        return convertView;
    }
}
