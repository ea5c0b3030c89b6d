/*
 * Supplies channel names from a list of strings as text rows for a list or grid view. Two rows can
 * be drawn as blank cells: the last one when showLast is false, and the one at selectedPosition.
 * Callers mark a row with setSelectedPosition and then drop it with removeSelected.
 */
package com.calrezo.module.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrezo.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道管理Adapter
 */
public class ChannelAdapter extends BaseAdapter {
    private final static String TAG = "HJOtherAdapter";
    private Context context;
    public List<String> items;
    private TextView textView;
    boolean showLast = true;
    /**
     * -1 means no row is selected; removeSelected needs a real index here.
     */
    public int selectedPosition = -1;

    public ChannelAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }

    public String getItemText(int position) {
        // Returns null for a null or empty list instead of reading from it.
        return (items == null || items.size() == 0) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, so convertView is never reused.
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false);
        textView = (TextView) contentView.findViewById(R.id.text_item);
        //设置频道内容
        String text = getItemText(position);
        textView.setText(text);

        // With showLast false the last row keeps its cell but loses its text and background, e.g.
        // with five items position 4 is drawn empty.
        if (!showLast && position == items.size() - 1) {
            textView.setText("");
            textView.setBackgroundResource(0);
        }
        // The selected row is blanked the same way until the selection changes or is removed.
        if (selectedPosition == position) {
            textView.setText("");
            textView.setBackgroundResource(0);
        }
        return contentView;
    }


    /**
     * 获取频道列表
     */
    public List<String> getItems() {
        return items;
    }

    /**
     * 添加一个频道
     */
    public void addItem(String channel) {
        items.add(channel);
        notifyDataSetChanged();
    }


    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void removeSelected() {
        // Removes by index, so selectedPosition must be in range; resetting it to -1 stops any
        // later row from being blanked.
        items.remove(selectedPosition);
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<String> items) {
        // Unlike addItem, this and setShowLast do not call notifyDataSetChanged, so the caller has
        // to refresh the view.
        this.items = items;
    }

    public boolean getShowLast() {
        return showLast;
    }

    public void setShowLast(boolean showLast) {
        this.showLast = showLast;
    }

}
