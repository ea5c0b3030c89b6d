/*
 * Shows MStaticUserModelVO users as rows with the membership type, a display name and the last
 * landing time. Each row's views are reused through a ViewHolder stored in its tag. The list is
 * held by reference, so setUsers and clearUsers change what the caller's next notifyDataSetChanged
 * will show.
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
import com.calrezo.service.networkservice.busimanagehttpmodel.MStaticUserModelVO;
import com.calrezo.tools.AppUtils;

import java.util.List;

public class NewUserAdapter extends BaseAdapter {
    private Context context;
    private List<MStaticUserModelVO> users;

    public NewUserAdapter(Context context, List<MStaticUserModelVO> users) {
        this.context = context;
        this.users = users;
    }

    public void setUsers(List<MStaticUserModelVO> users) {
        this.users = users;
    }

    /**
     * Empties the stored list object in place, which is the same list the caller passed in. A null
     * list is left alone.
     */
    public void clearUsers() {
        if (users != null) {
            users.clear();
        }
    }

    @Override
    public int getCount() {
        // users must be non-null while the adapter is attached, because its size is read directly.
        return users.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_newuser, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.newuser_item_name);
            holder.stateView = (TextView) convertView.findViewById(R.id.newuser_item_state);
            holder.timeView = (TextView) convertView.findViewById(R.id.newuser_item_time);

            holder.topLineView = convertView.findViewById(R.id.newuser_line_top);
            holder.bottomLineView = convertView.findViewById(R.id.newuser_line_bottom);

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

        // Formats the last landing date with a four-digit year and a 24-hour clock, down to
        // seconds.
        holder.timeView.setText(AppUtils.formatDate(users.get(position).getLastLandingDate(), "yyyy/MM/dd HH:mm:ss"));

        // Passes the position and the total count so the helper can set the two divider lines from
        // the row's place in the list.
        ViewEdgeVisibility.setEdgeVisibility(position, users.size(), holder.topLineView, holder.bottomLineView);
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        TextView stateView;
        TextView timeView;

        View topLineView;
        View bottomLineView;
    }
}
