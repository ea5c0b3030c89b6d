package com.calrezo.module.merchant.bussmanage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.service.networkservice.httpmodel.UserPluginVO;
import com.calrezo.tools.AppUtils;

import java.util.List;

/**
 * Box list of one business: one row per box with its name, MAC and whether the list came from the
 * server (online) or from the locally saved copy. A row tap goes to the listener with its position.
 */
public class BoxManageAdapter extends BaseAdapter {

    private Context context;
    private List<UserPluginVO> plugins;
    private String businessId;
    private OnBoxActionListener listener;
    private boolean online;

    public interface OnBoxActionListener {
        void onItemClick(int position);
    }

    public BoxManageAdapter(Context context, List<UserPluginVO> plugins, String businessId, OnBoxActionListener listener) {
        this.context = context;
        this.plugins = plugins;
        this.businessId = businessId;
        this.listener = listener;
    }

    public void setData(List<UserPluginVO> plugins) {
        this.plugins = plugins;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public int getCount() {
        return plugins == null ? 0 : plugins.size();
    }

    @Override
    public Object getItem(int position) {
        return plugins.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_boxmanage, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_box_name);
            holder.macView = (TextView) convertView.findViewById(R.id.tv_box_mac);
            holder.stateView = (TextView) convertView.findViewById(R.id.tv_box_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserPluginVO plugin = plugins.get(position);
        // A box without a name is shown by its place in the list, like the terminal tabs.
        String name = plugin.getName();
        holder.nameView.setText(name == null || name.equals("") ? "盒子" + (position + 1) : name);
        holder.macView.setText(AppUtils.formatMac(plugin.gethMacId()));
        holder.stateView.setText(online ? "在线" : "离线");
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView macView;
        TextView stateView;
    }
}
