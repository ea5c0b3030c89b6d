/*
 * Lists validated tickets (MTicketVO), showing each one's title, its validation code split into
 * groups, and its last-update day and time in separate views. Row separator lines are set by
 * ViewEdgeVisibility from the row's position and the list size.
 */
package com.calrezo.module.merchant.promotemanage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.module.merchant.promotemanage.util.ViewEdgeVisibility;
import com.calrezo.service.networkservice.busimanagehttpmodel.MTicketVO;
import com.calrezo.tools.AppUtils;

import java.util.List;

public class ValidationAdapter extends BaseAdapter
{
    private Context          context;

    private List<MTicketVO>  tickets;

    public ValidationAdapter(Context context, List<MTicketVO> tickets)
    {
        this.context = context;
        this.tickets = tickets;
    }

    public void clear()
    {
        if (null != tickets)
        {
            tickets.clear();
        }
    }

    public void setData(List<MTicketVO> tickets)
    {
        this.tickets = tickets;
    }

    @Override
    public int getCount()
    {
        return tickets.size();
    }

    @Override
    public Object getItem(int position)
    {
        return tickets.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_validation, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.validation_item_name);
            holder.codeView = (TextView) convertView.findViewById(R.id.validation_item_code);
            holder.dayView = (TextView) convertView.findViewById(R.id.validation_item_day);
            holder.timeView = (TextView) convertView.findViewById(R.id.validation_item_time);
            holder.lineTop = convertView.findViewById(R.id.validation_line_top);
            holder.lineBottom = convertView.findViewById(R.id.validation_line_bottom);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(AppUtils.toDisplayText(tickets.get(position).getTitle()));

        // A null validation code would make the StringBuffer constructor throw, so every ticket
        // needs one.
        StringBuffer sb = new StringBuffer(tickets.get(position).getValidateCode());

        // 12位验证码每4位插入一个空格
        if (sb.length() == 12)
        {
            // Inserting at 8 before 4 keeps the second offset valid: "123456789012" becomes
            // "12345678 9012", then "1234 5678 9012". Codes of any other length are shown as
            // given.
            sb.insert(8, " ");
            sb.insert(4, " ");
        }
        holder.codeView.setText(sb.toString());

        String time = AppUtils.formatDate(tickets.get(position).getLastUpdateDate(), "yyyy/MM/dd HH:mm");
        // With the yyyy/MM/dd HH:mm pattern, the single space separates day from time, so
        // splitting puts the day in element 0 and the time in element 1. A result with no space
        // clears both views, so a recycled row shows no stale values.
        if (time.contains(" "))
        {
            String[] date = time.split(" ");
            holder.dayView.setText(date[0]);
            holder.timeView.setText(date[1]);
        }
        else
        {
            holder.dayView.setText("");
            holder.timeView.setText("");
        }

        // The helper decides both line views from the row position and the total count.
        ViewEdgeVisibility.setEdgeVisibility(position, tickets.size(), holder.lineTop, holder.lineBottom);
        return convertView;
    }

    /**
     * Caches the views of one inflated ticket row so a recycled row skips findViewById.
     */
    class ViewHolder
    {
        TextView nameView, codeView, dayView, timeView;

        View     lineTop, lineBottom;

    }
}
