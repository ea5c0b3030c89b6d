/*
 * Binds a list of TicketVO coupons into rows showing a shop logo, business name, title, date
 * range, a card colored by type, and an action label. getView applies the type's look first, then
 * lets a redeemed or expired status repaint the card gray and relabel the action. It then attaches
 * a tap that opens HJMyCardDetailActivity with the ticket, but only when the label marks the
 * coupon as redeemable. The list passed to the constructor or to setTickets is read directly by
 * getCount, getItem and getView.
 */
package com.calrezo.module.promotions.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.module.promotions.activity.HJMyCardDetailActivity;
import com.calrezo.service.networkservice.httpmodel.TicketVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJCircleImageView;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TicketAdapter extends BaseAdapter {

    private Context context;
    private BitmapUtils bitmapUtils = null;

    private List<TicketVO> tickets;
    /**
     * Holds whichever ticket was bound most recently and is shared by all rows. The click listener
     * therefore reads tickets by the captured position instead.
     */
    private TicketVO ticket;



    public TicketAdapter(Context context, List<TicketVO> tickets) {
        super();
        this.context = context;
        this.tickets = tickets;

        bitmapUtils = AppUtils.getBitmapUtils(context);

    }

    public void setTickets(List<TicketVO> tickets) {
        this.tickets = tickets;
    }

    public List<TicketVO> getTickets() {
        return tickets;
    }

    /**
     * Empties the shared list in place, so the caller's list is emptied too and getCount returns
     * 0.
     */
    public void clear() {
        if (tickets != null) {
            tickets.clear();
        }
    }

    public int getCount() {
        return tickets.size();
    }

    public Object getItem(int position) {
        return tickets.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // Resets the loader's placeholder image on every bind, before any image load starts.
        bitmapUtils.configDefaultLoadingImage(R.mipmap.img_83);


        final ViewHolder holder;
        // Inflates the layout and caches the child lookups only when no recycled row is given.
        // Otherwise the cached ViewHolder is taken from the tag.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_receive_list, null);

            holder.logo = (HJCircleImageView) convertView.findViewById(R.id.receive_item_logo);
            holder.name = (TextView) convertView.findViewById(R.id.receive_item_name);
            holder.content = (TextView) convertView.findViewById(R.id.receive_item_content);
            holder.time = (TextView) convertView.findViewById(R.id.receive_item_time);
            holder.background = (ImageView) convertView.findViewById(R.id.receive_item_background);
            holder.type = (TextView) convertView.findViewById(R.id.receive_item_type);
            holder.instruction = (TextView) convertView.findViewById(R.id.receive_item_instruction);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        ticket = tickets.get(position);


        // Here the store image is preferred over the head image, the reverse of the promotions
        // list. Only null is checked, so an empty string is still passed to the loader.
        if (ticket.getStoreImage() != null) {
            bitmapUtils.display(holder.logo, ticket.getStoreImage());
        } else if( ticket.getHeadImage()!=null ){
            bitmapUtils.display(holder.logo, ticket.getHeadImage());
        } else {
            holder.logo.setImageResource(R.mipmap.img_bussmanage_icon);
        }

        holder.name.setText(ticket.getBusinessName());
        holder.content.setText(ticket.getTitle());

        // 格式化时间
        String time = formatDateRange(ticket.getBeginDate(), ticket.getEndDate());
        holder.time.setText(time);

        //优惠券类型：1 减免 2 折扣 3 免费
        if (ticket.getType() == 1) {
            holder.type.setText("减免券");
            holder.background.setImageResource(R.mipmap.img_bg_purple);
            holder.instruction.setBackgroundResource(R.drawable.receive_btn_bg);
            holder.instruction.setTextColor(ContextCompat.getColor(context, R.color.card_text_purple));
        } else if (ticket.getType() == 2) {
            holder.type.setText("折扣券");
            holder.background.setImageResource(R.mipmap.img_bg_green);
            holder.instruction.setBackgroundResource(R.drawable.receive_btn_bg);
            holder.instruction.setTextColor(ContextCompat.getColor(context, R.color.card_text_green));
        } else if (ticket.getType() == 3) {
            holder.type.setText("免费券");
            holder.background.setImageResource(R.mipmap.img_bg_blue);
            holder.instruction.setBackgroundResource(R.drawable.receive_btn_bg);
            holder.instruction.setTextColor(ContextCompat.getColor(context, R.color.card_text_blue));
        }

        //优惠券状态：0 未兑换，1 已兑换，3 已过期
        if (ticket.getStatus() == 1) {
            holder.background.setImageResource(R.mipmap.img_bg_gray);
            holder.instruction.setBackground(null);
            holder.instruction.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            holder.instruction.setText("已兑换");
        } else if (ticket.getStatus() == 0) {
            holder.instruction.setText("兑换");
        } else if (ticket.getStatus() == 3) {
            holder.background.setImageResource(R.mipmap.img_bg_gray);
            holder.instruction.setBackground(null);
            holder.instruction.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            holder.instruction.setText("已过期");
        }

        // The listener is attached only when this bind set the label to "兑换", which happens only
        // for status 0; other rows drop any listener a recycled view still holds.
        if(holder.instruction.getText().toString().equals("兑换")){
            holder.instruction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HJMyCardDetailActivity.class);
                    // Passes the ticket looked up by position at tap time. The cast requires the
                    // TicketVO instance to be Serializable, or a ClassCastException is thrown on
                    // tap.
                    intent.putExtra("ticket", (Serializable)tickets.get(position));
                    context.startActivity(intent);
                }
            });
        } else {
            holder.instruction.setOnClickListener(null);
        }


        return convertView;
    }

    /**
     * Cached child views of one coupon row, stored as that row's tag.
     */
    class ViewHolder {
        HJCircleImageView logo;
        TextView name;
        TextView content;
        TextView time;
        TextView type;
        TextView instruction;
        ImageView background;
    }

    /**
     * Formats both dates as yyyy/MM/dd and joins them with a bare "-", giving
     * "yyyy/MM/dd-yyyy/MM/dd" with no spaces, unlike the promotions list. A new formatter is
     * created on each call, so no formatter state is shared between binds.
     */
    private String formatDateRange(Date beginDate, Date endDate) {
        StringBuffer sb = new StringBuffer();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String begin = sdf.format(beginDate);
        String end = sdf.format(endDate);
        sb.append(begin);
        sb.append("-");
        sb.append(end);
        return sb.toString();
    }


}
