/*
 * Backs the strategy card list. It binds each StrategyList entry's image URL to an
 * HJSimpleDraweeView and its name to a TextView, and a tap on the image opens
 * HJStarategyDetailActivity for that entry. The adapter keeps the caller's List reference rather
 * than a copy. clear() therefore empties the caller's list, and setItems swaps in a new one, after
 * which the caller must call notifyDataSetChanged for the ListView to redraw. Rows are recycled
 * through a ViewHolder kept in the view tag.
 */
package com.calrezo.module.strategy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrezo.common.AppSession;
import com.calrezo.main.R;
import com.calrezo.main.view.HJSimpleDraweeView;
import com.calrezo.module.strategy.activity.HJStarategyDetailActivity;
import com.calrezo.service.networkservice.httpmodel.StrategyList;
import com.calrezo.tools.AppUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StrategyCardAdapter extends BaseAdapter {
    private Context context;
	private List<StrategyList> items;
	 private Map<Integer, Bitmap> bitmapCache = new HashMap<>();
	 private BitmapUtils bitmapUtils;

    private AppSession dataManager = AppSession.getInstance();
	public StrategyCardAdapter(Context context, List<StrategyList> items) {
        this.context = context;
        this.items = items;
		this.bitmapUtils = AppUtils.getBitmapUtils(context);
    }
	/**
	 * This empties the held List object itself, the same one the caller passed in. A null list is
	 * skipped.
	 */
	public void clear(){
        if(items != null) {
            items.clear();
        }
    }
	/**
	 * Only the reference changes here. HJStrategyFragment.onSuccess follows this with
	 * notifyDataSetChanged.
	 */
	public void setItems(List<StrategyList> items){
		this.items = items;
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
        return position;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        bitmapUtils.configDefaultLoadingImage(R.mipmap.img_83);
        ViewHolder holder;
			 // When there is no recycled row, one is inflated and its views are cached in the tag.
			 // Otherwise the cached holder is reused.
			 if (convertView==null){
            holder = new ViewHolder();
            convertView = View.inflate(context,R.layout.strategy_item,null);
            holder.imageView = (HJSimpleDraweeView) convertView.findViewById(R.id.item_image);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
			holder.imageView.setImageUrl(items.get(position).getImgUrl());
			holder.titleView.setText(items.get(position).getName());
			// The listener is replaced on every bind so that a recycled row opens the entry at its
			// current position, not the one it first showed.
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, HJStarategyDetailActivity.class);
					intent.putExtra("position", position);
					// The id is sent as a String. Type "listView" separates these taps from banner
					// taps in the fragment, which send "viewPager".
					intent.putExtra("detailId", String.valueOf(items.get(position).getId()));
					intent.putExtra("title", items.get(position).getName());
					intent.putExtra("source",items.get(position).getSource());
					intent.putExtra("type", "listView");
					intent.putExtra("url",items.get(position).getImgUrl());
					context.startActivity(intent);
				}
			});
			return convertView;
    }

    class ViewHolder{
        HJSimpleDraweeView imageView;
        TextView titleView;
    }
}
