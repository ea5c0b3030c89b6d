/*
 * Shows MUserModelVO users as rows with only the membership type and a display name, reusing views
 * through a ViewHolder stored in each row's tag. Unlike the new-user and old-user lists, these
 * rows have no date or count column and no tap action. The list is held by reference, so
 * clearUsers also empties the list the caller passed in.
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
import com.calrezo.service.networkservice.busimanagehttpmodel.MUserModelVO;
import com.calrezo.tools.AppUtils;

import java.util.List;

public class PotentialUserAdapter extends BaseAdapter {
    private Context context;
    private List<MUserModelVO> users;

    public PotentialUserAdapter(Context context, List<MUserModelVO> users) {
        this.context = context;
        this.users = users;
    }

    public void setUsers(List<MUserModelVO> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        // users must be non-null while the adapter is attached, because its size is read directly.
        return users.size();
    }

    public void clearUsers() {
        // A null list is left alone, and the view is not refreshed here.
        if (users != null) {
            users.clear();
        }
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_potentialuser, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.potential_item_name);
            holder.stateView = (TextView) convertView.findViewById(R.id.potential_item_state);

            holder.topLineView = convertView.findViewById(R.id.potential_line_top);
            holder.bottomLineView = convertView.findViewById(R.id.potential_line_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Status 1 is labelled as an anonymous member and no phone is passed, so the name is built
        // only from uuid and macId. Any other status is labelled as a registered member and the
        // phone is included.
        if (users.get(position).getStatus() == 1) {
            holder.stateView.setText("匿名会员");
            holder.nameView.setText(AppUtils.formatUserName(null, users.get(position).getUuid(), users.get(position).getMacId()));
        } else {
            holder.stateView.setText("注册会员");
            holder.nameView.setText(AppUtils.formatUserName(users.get(position).getPhone(), users.get(position).getUuid(), users.get(position).getMacId()));
        }

        // Passes the position and the total count so the helper can set the two divider lines from
        // the row's place in the list.
        ViewEdgeVisibility.setEdgeVisibility(position, users.size(), holder.topLineView, holder.bottomLineView);
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        TextView stateView;

        View topLineView;
        View bottomLineView;
    }
}
