/*
 * Shows a simpler promotion row from layout_promote with an image, title, validity range and a
 * fixed promotion-state label. As in PromoteAdapter, the data list is held by reference and rows
 * are recycled through a ViewHolder kept in each view's tag.
 */
package com.calrezo.module.merchant.promotemanage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.service.networkservice.busimanagehttpmodel.MPromotionVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJCircleImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class PromoteListAdapter extends BaseAdapter
{
    private Context                  context;

    private List<MPromotionVO>       promotes;

    private String                   statusText;

    private BitmapUtils              bitmapUtils;

    private String                   filterOne, filterTwo, filterThree, filterFour;

    public PromoteListAdapter(Context context, List<MPromotionVO> promotes)
    {
        this.context = context;
        this.promotes = promotes;
        bitmapUtils = AppUtils.getBitmapUtils(context);
    }

    public void setFilter(String one, String two, String three, String four)
    {
        filterTwo = two;
        filterOne = one;
        filterThree = three;
        filterFour = four;
    }

    public void clear()
    {
        if (null != promotes)
        {
            promotes.clear();
        }
    }

    public void setData(List<MPromotionVO> promotes)
    {
        this.promotes = promotes;
    }

    @Override
    public int getCount()
    {
        // The list must be non-null before the list view asks for a count, or this call throws.
        return promotes.size();
    }

    @Override
    public Object getItem(int position)
    {
        return promotes.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_promote, null);
            holder.photoView = (HJCircleImageView) convertView.findViewById(R.id.img_photo_promote);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title_promote);
            holder.stateView = (TextView) convertView.findViewById(R.id.tv_state_promote);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time_promote);
            holder.dividerView = convertView.findViewById(R.id.view1);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        MPromotionVO promote = promotes.get(position);
        // A non-empty image URL is loaded with the default icon as the failure image. Otherwise
        // the icon is set directly so a recycled row does not keep an old picture.
        if (promote.getImage() != null && !promote.getImage().equals(""))
        {
            bitmapUtils.configDefaultLoadFailedImage(R.mipmap.img_bussmanage_icon);
            bitmapUtils.display(holder.photoView, promote.getImage());
        }
        else
        {
            holder.photoView.setImageResource(R.mipmap.img_bussmanage_icon);
        }
        holder.titleView.setText(AppUtils.toDisplayText(promote.getTitle()));
        holder.timeView.setText("有效期：" + AppUtils.formatDate(promote.getBeginDate()) + "-" + AppUtils.formatDate(promote.getEndDate()));
        // Only the last row shows its divider: with two items, position 1 shows it and position 0
        // hides it. Both branches set visibility because a recycled row keeps its previous
        // setting.
        if (position == promotes.size() - 1)
        {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.dividerView.setVisibility(View.GONE);
        }
        // The state label is the same for every row and reads no field of the promotion.
        holder.stateView.setText("促销状态：促销中");
        return convertView;
    }

    /**
     * Caches the found views of one inflated row so recycling skips findViewById.
     */
    class ViewHolder
    {
        HJCircleImageView photoView;
        TextView          titleView;
        TextView          stateView;
        TextView          timeView;
        View              dividerView;
    }
}
