/*
 * Binds a list of MPromotionVO promotions to item_promote_list rows for a list view. The list from
 * the constructor or setData is held by reference, so clear() empties the caller's own list.
 * Neither method redraws the list; notifyDataSetChanged on the adapter does that. Each getView
 * call reuses a row's ViewHolder and picks the separator line from the row's position. It then
 * loads the image through the shared BitmapUtils and builds the title, validity, type and audit
 * labels from the promotion's fields.
 */
package com.calrezo.module.merchant.promotemanage.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.service.networkservice.busimanagehttpmodel.MPromotionVO;
import com.calrezo.tools.AppUtils;
import com.calrezo.view.HJCircleImageView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class PromoteAdapter extends BaseAdapter
{
    private Context                  context;

    private List<MPromotionVO>       promotes;

    private String                   statusText;

    private BitmapUtils              bitmapUtils;

    private String                   filterOne, filterTwo, filterThree, filterFour;

    public PromoteAdapter(Context context, List<MPromotionVO> promotes)
    {
        this.context = context;
        this.promotes = promotes;
        // One BitmapUtils obtained from AppUtils serves every row, so all image loading for this
        // list goes through the same instance.
        bitmapUtils = AppUtils.getBitmapUtils(context);
    }

    public void setFilter(String one, String two, String three, String four)
    {
        filterTwo = two;
        filterOne = one;
        filterThree = three;
        filterFour = four;
    }

    /**
     * Does nothing when no list is held; otherwise empties the held list in place.
     */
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
        // A null convertView means there is no row to recycle, so one is inflated and its views
        // are looked up once and kept in a ViewHolder stored as the tag. Otherwise the holder is
        // taken back from the tag.
        if (null == convertView)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_promote_list, null);
            holder.photoView = (HJCircleImageView) convertView.findViewById(R.id.img_photo_promotelist);
            holder.dataLayout = (RelativeLayout) convertView.findViewById(R.id.item_data);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title_promotelist);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time_promotelist);
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_type_promotelist);
            holder.auditStateView = (TextView) convertView.findViewById(R.id.tv_auditstate_promotelist);
            holder.auditResultView = (TextView) convertView.findViewById(R.id.tv_auditresult_promotelist);
            holder.lineBottom = convertView.findViewById(R.id.view2);
            holder.lineTop = convertView.findViewById(R.id.view1);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        MPromotionVO promote = promotes.get(position);
        // The last row shows the bottom line and hides the top one, and every other row shows only
        // the top line. With three items, positions 0 and 1 show the top line and position 2 shows
        // the bottom line.
        if (position == promotes.size() - 1)
        {
            holder.lineBottom.setVisibility(View.VISIBLE);
            holder.lineTop.setVisibility(View.GONE);
        }
        else
        {
            holder.lineBottom.setVisibility(View.GONE);
            holder.lineTop.setVisibility(View.VISIBLE);
        }
        // A non-null, non-empty image URL is loaded with the default icon set as the failure
        // image. Otherwise the icon is set directly, which also replaces any picture left from a
        // recycled row.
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
        // Category 1 gets the discount-promotion label, and any other value, including 0, gets the
        // coupon-promotion label.
        holder.typeView.setText("促销类型：" + (promote.getCategory() == 1 ? "优惠促销" : "卡券促销"));

        // 审核状态：1待审核 2审核中 3审核驳回 4已发布 5未提交
        switch (promote.getStatus())
        {
        case 1:
            statusText = "已提交";
            holder.auditResultView.setText("待审核");
            holder.auditResultView.setTextColor((ContextCompat.getColor(context, R.color.textColor_six)));
            break;
        case 2:
            statusText = "已提交";
            holder.auditResultView.setText("审核中");
            holder.auditResultView.setTextColor((ContextCompat.getColor(context, R.color.textColor_six)));
            break;
        case 3:
            statusText = "已提交";
            holder.auditResultView.setText("审核驳回");
            holder.auditResultView.setTextColor((ContextCompat.getColor(context, R.color.yellow)));
            break;
        // Published promotions replace the audit result with their run state from
        // getPromotionStatus: 1 not started, 2 running in blue, 3 ended.
        case 4:
            statusText = "已发布";
            switch (promote.getPromotionStatus())
            {
            case 1:
                holder.auditResultView.setText("未开始");
                holder.auditResultView.setTextColor((ContextCompat.getColor(context, R.color.textColor_six)));
                break;
            case 2:
                holder.auditResultView.setText("促销中");
                holder.auditResultView.setTextColor((ContextCompat.getColor(context, R.color.color_blue)));
                break;
            case 3:
                holder.auditResultView.setText("已结束");
                holder.auditResultView.setTextColor((ContextCompat.getColor(context, R.color.textColor_nine)));
                break;
            default:
                break;
            }
            break;
        // Not-submitted rows get an empty result so no text from a recycled row stays visible.
        case 5:
            statusText = "未提交";
            holder.auditResultView.setText("");
            break;
        default:
            break;
        }

        // statusText is a field written by the switch above for this row and read here to build
        // the audit-state label.
        holder.auditStateView.setText("审核状态：" + statusText);
        return convertView;
    }

    /**
     * Holds the views found in one inflated row so recycled rows skip findViewById; it lives in
     * the row's tag.
     */
    class ViewHolder
    {
        HJCircleImageView photoView;
        RelativeLayout    dataLayout;
        TextView          titleView;
        TextView          timeView;
        TextView          typeView;
        TextView          auditStateView;
        TextView          auditResultView;
        View              lineBottom;
        View              lineTop;
    }
}
