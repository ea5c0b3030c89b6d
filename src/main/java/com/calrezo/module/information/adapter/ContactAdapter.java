/*
 * Builds each contact row in code as a horizontal layout. The text line takes the free width, and
 * an optional action label sits at its end. Rows are recycled through a ViewHolder kept in the
 * row's tag. getView fills in the text, and it sets the action and its listener according to the
 * row's position.
 */
package com.calrezo.module.information.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrezo.module.information.activity.HJContactUsActivity;

/**
 * Rows of the contact page, one "label：value" line each. The first line (the account to copy)
 * carries a "复制" button and the second (the phone number) a "拨打" button; a tap reports the
 * button's text to the listener.
 */
public class ContactAdapter extends BaseAdapter {

    /**
     * Indexed by row position: row 0 gets the first action, row 1 the second, and any later row
     * none, so the lines passed in must keep that order.
     */
    private static final String[] ACTIONS = {"复制", "拨打"};

    private final Context context;
    private final String[] lines;
    private final HJContactUsActivity.ItemActionListener listener;

    public ContactAdapter(Context context, String[] lines, HJContactUsActivity.ItemActionListener listener) {
        this.context = context;
        this.lines = lines;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return lines == null ? 0 : lines.length;
    }

    @Override
    public Object getItem(int position) {
        return lines[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // 12 dp converted to pixels; at density 2.0 this gives 24 px, used for the row padding
            // and for the gap before the action.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            holder = new ViewHolder();
            holder.lineView = new TextView(context);
            // Width 0 with weight 1 lets the line fill whatever width the action label leaves.
            row.addView(holder.lineView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.actionView = new TextView(context);
            holder.actionView.setPadding(padding, 0, 0, 0);
            row.addView(holder.actionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.lineView.setText(lines[position]);
        // Because rows are recycled, both branches set the visibility and the listener; otherwise
        // a view reused at position 2 would keep the button and listener of row 0.
        if (position < ACTIONS.length) {
            final String action = ACTIONS[position];
            holder.actionView.setVisibility(View.VISIBLE);
            holder.actionView.setText(action);
            holder.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener receives the action's text, for example "复制" for row 0, so
                        // it must compare against these same strings.
                        listener.onItemAction(action);
                    }
                }
            });
        } else {
            holder.actionView.setVisibility(View.GONE);
            holder.actionView.setOnClickListener(null);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView lineView;
        TextView actionView;
    }
}
