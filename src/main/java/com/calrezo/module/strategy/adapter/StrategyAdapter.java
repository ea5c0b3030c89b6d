/*
 * Binds a list of StrategyList entries to rows of the strategy_item layout. Each row shows the
 * entry's name and a remote image that xUtils BitmapUtils loads asynchronously. Recycled rows
 * reuse a ViewHolder stored in the view tag, so the view lookups run once per row view rather than
 * once per bind.
 */
package com.calrezo.module.strategy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.service.networkservice.httpmodel.StrategyList;
import com.calrezo.tools.AppUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class StrategyAdapter extends BaseAdapter {
	private Context context;
	private List<StrategyList> items;

	private BitmapUtils bitmapUtils;

	public StrategyAdapter(Context context, List<StrategyList> items) {
		this.context = context;
		this.items = items;
		// The shared BitmapUtils is obtained once and reused for every row.
		this.bitmapUtils = AppUtils.getBitmapUtils(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change when the list is reordered or trimmed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        // This runs on every bind and sets the placeholder shown until the remote image arrives.
        bitmapUtils.configDefaultLoadingImage(R.mipmap.img_83);
        ViewHolder holder;
        // The ListView passes null when it has no recycled row, so a row is inflated and its child
        // views are cached in the tag. Otherwise the cached holder is read back.
        if (convertView==null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.strategy_item,null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_image);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row is always rebound, so a recycled row gets the image and title for its new
        // position.
        bitmapUtils.display(holder.imageView, items.get(position).getImgUrl());
        holder.titleView.setText(items.get(position).getName());
		return convertView;

	}

	class ViewHolder{
		ImageView imageView;
		TextView titleView;
	}
}
