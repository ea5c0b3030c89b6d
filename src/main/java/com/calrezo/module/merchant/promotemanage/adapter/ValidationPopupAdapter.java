/*
 * Feeds a plain list of strings into single-text rows for a popup list, recycling rows through a
 * ViewHolder in the view tag. The list is fixed at construction, with no method to replace or
 * clear it.
 */
package com.calrezo.module.merchant.promotemanage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.tools.AppUtils;

import java.util.List;

public class ValidationPopupAdapter extends BaseAdapter
{
    private Context      context;

    private List<String> items;

    public ValidationPopupAdapter(Context context, List<String> items)
    {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount()
    {
        // The list passed to the constructor must be non-null, since the count is read straight
        // from it.
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (null == convertView)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_validation_popup_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.tx_validation_item);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Text is set on every call, so a recycled row never keeps its previous item's text.
        holder.textView.setText(AppUtils.toDisplayText(items.get(position)));
        return convertView;
    }

    class ViewHolder
    {
        TextView textView;
    }
}
