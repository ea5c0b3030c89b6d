/*
 * Binds each Client in a list to a row of the item_terminal layout, showing its formatted MAC, its
 * upstream and downstream rates and its online time. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag, so the four child lookups run only when a row is first
 * inflated. Rate strings pass through formatRate, which pins them to one decimal place.
 */
package com.calrezo.module.merchant.terminalinfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.service.networkservice.httpmodel.Client;
import com.calrezo.tools.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ClientListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied; getCount, getItem and getView all read this same list.
     */
    private ArrayList<Client> clients;
    private DecimalFormat formatter;

    public ClientListAdapter(Context context, ArrayList<Client> clients) {
        this.context = context;
        this.clients = clients;
        // Pattern "0.0" gives one fractional digit and at least one integer digit: 12.345 shows as
        // 12.3 and .5 shows as 0.5.
        formatter = new DecimalFormat("0.0");
    }

    @Override
    public int getCount() {
        return clients.size();
    }

    @Override
    public Object getItem(int position) {
        return clients.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so an id follows the position rather than the client.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // With no recycled row, inflate one and cache its four TextViews in the tag; otherwise
        // reuse the holder stored there.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_terminal, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.upstreamView = (TextView) convertView.findViewById(R.id.tv_upstream_traffic);
            holder.downstreamView = (TextView) convertView.findViewById(R.id.tv_downstream_traffic);
            holder.onlineTimeView = (TextView) convertView.findViewById(R.id.tv_online_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Client client = clients.get(position);
        holder.nameView.setText(AppUtils.formatMac(client.getDevMac()));
        holder.upstreamView.setText(this.formatRate(client.getUprate()));
        holder.downstreamView.setText(this.formatRate(client.getDownrate()));

        holder.onlineTimeView.setText(AppUtils.formatOnlineTime(client.getOnlineTime()));

        return convertView;
    }

    private String formatRate(String str) {
        // A missing rate shows as 0.0; a non-numeric string makes parseDouble throw
        // NumberFormatException.
        if (str == null) {
            return "0.0";
        }
        return formatter.format(Double.parseDouble(str));
    }

    class ViewHolder {
        TextView nameView;
        TextView upstreamView;
        TextView downstreamView;
        TextView onlineTimeView;
    }

}
