/*
 * Lists one user's landing records as numbered rows, each showing its sequence number and landing
 * time, reusing views through a ViewHolder stored in the row tag. The details list is held by
 * reference: setDetails swaps it and clearDetails empties it in place. Neither one notifies the
 * view, so the caller refreshes it afterwards.
 */
package com.calrezo.module.newuser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.module.merchant.promotemanage.util.ViewEdgeVisibility;
import com.calrezo.service.networkservice.busimanagehttpmodel.MUserModelDetailVO;
import com.calrezo.tools.AppUtils;

import java.util.List;

public class StoreRecordAdapter extends BaseAdapter {
    private Context context;
    private List<MUserModelDetailVO> details;

    public StoreRecordAdapter(Context context, List<MUserModelDetailVO> details) {
        this.context = context;
        this.details = details;
    }

    public void setDetails(List<MUserModelDetailVO> details) {
        this.details = details;
    }

    public void clearDetails() {
        if (details != null) {
            details.clear();
        }
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_storerecord, null);
            holder.countView = (TextView) convertView.findViewById(R.id.storerecord_count);
            holder.dateView = (TextView) convertView.findViewById(R.id.storerecord_date);

            holder.topLineView = convertView.findViewById(R.id.storerecord_line_top);
            holder.bottomLineView = convertView.findViewById(R.id.storerecord_line_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row number counts from one and depends only on the position, so position 0 shows 1.
        // It follows list order, not any field of the record.
        holder.countView.setText((position + 1) + "");
        // Formats the landing date with a four-digit year and a 24-hour clock, down to seconds.
        holder.dateView.setText(AppUtils.formatDate(details.get(position).getLandingDate(), "yyyy/MM/dd HH:mm:ss"));

        // Passes the position and the total count so the helper can set the two divider lines from
        // the row's place in the list.
        ViewEdgeVisibility.setEdgeVisibility(position, details.size(), holder.topLineView, holder.bottomLineView);
        return convertView;
    }

    class ViewHolder {
        TextView countView;
        TextView dateView;

        View topLineView;
        View bottomLineView;
    }
}
