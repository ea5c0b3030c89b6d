/*
 * Shows MStaticUserModelVO users as rows with the membership type, a display name and a landing
 * count, reusing views through a ViewHolder stored in each row's tag. Tapping the count opens
 * HJStoreRecordActivity for that user. The list is held by reference: setUsers replaces it and
 * clearUsers empties it in place, and neither one refreshes the view.
 */
package com.calrezo.module.newuser.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.module.merchant.promotemanage.util.ViewEdgeVisibility;
import com.calrezo.module.newuser.activity.HJStoreRecordActivity;
import com.calrezo.service.networkservice.busimanagehttpmodel.MStaticUserModelVO;
import com.calrezo.tools.AppUtils;

import java.util.List;

public class OldUserAdapter extends BaseAdapter {
    private Context context;
    private List<MStaticUserModelVO> users;

    /**
     * Set once at construction and passed unchanged to every visit-record screen opened from this
     * list.
     */
    private String businessId;

    public OldUserAdapter(Context context, List<MStaticUserModelVO> users, String businessId) {
        this.context = context;
        this.users = users;

        this.businessId = businessId;
    }

    public void setUsers(List<MStaticUserModelVO> users) {
        this.users = users;
    }

    @Override
    public int getCount() {
        // users must be non-null while the adapter is attached, because its size is read directly.
        return users.size();
    }

    public void clearUsers() {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_olduser, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.old_item_name);
            holder.stateView = (TextView) convertView.findViewById(R.id.old_item_state);
            holder.countView = (TextView) convertView.findViewById(R.id.old_item_count);

            holder.topLineView = convertView.findViewById(R.id.olduser_line_top);
            holder.bottomLineView = convertView.findViewById(R.id.olduser_line_bottom);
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
        // Appending an empty string turns the numeric landing count into text for setText.
        holder.countView.setText(users.get(position).getLandingCount() + "");

        // A new listener is set on every bind and replaces the one a recycled row held, so a tap
        // always refers to this row's position. The user is read from the list when the tap
        // happens, so the extras reflect what the list holds at that moment.
        holder.countView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HJStoreRecordActivity.class);

                // These extra keys must match the names HJStoreRecordActivity reads. status is
                // sent as the number from getStatus, not as the label text.
                intent.putExtra("phoneNumber", users.get(position).getPhone());
                intent.putExtra("status", users.get(position).getStatus());
                intent.putExtra("businessId", businessId);
                intent.putExtra("uuid", users.get(position).getUuid());
                intent.putExtra("macId", users.get(position).getMacId());
                intent.putExtra("userId", users.get(position).getUserId());
                context.startActivity(intent);
            }
        });

        // Passes the position and the total count so the helper can set the two divider lines from
        // the row's place in the list.
        ViewEdgeVisibility.setEdgeVisibility(position, users.size(), holder.topLineView, holder.bottomLineView);
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        TextView stateView;
        TextView countView;

        View topLineView;
        View bottomLineView;
    }
}
