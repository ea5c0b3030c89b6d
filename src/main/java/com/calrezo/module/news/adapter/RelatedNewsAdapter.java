/*
 * Lists related news titles, one TextView per row with holder recycling, and shows at most the
 * first three entries of the list. It also holds one lazily created BitmapUtils that every caller
 * of getBitmapUtils shares.
 */
package com.calrezo.module.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.service.networkservice.httpmodel.NewsVO;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * 相关阅读列表 Adapter，最多显示3条
 *
 */
public class RelatedNewsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<NewsVO> news;
	private int limit;
	BitmapUtils bitmapUtils;
	/**
	 * 类型构造函数
	 * @param context
	 * @param arrayList
	 * @param limit
	 */
	public RelatedNewsAdapter(Context context, ArrayList<NewsVO> arrayList,
			int limit) {
		this.context = context;
		this.news = arrayList;
		this.limit = limit;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		RelatedNewsHolder holder = null;
		if (converView == null) {
			holder = new RelatedNewsHolder();
			converView = LayoutInflater.from(context).inflate(
					R.layout.item_newsdetails, null);
			holder.titleView = (TextView) converView
					.findViewById(R.id.tv_content_related_read);
			converView.setTag(holder);
		} else {
			holder = (RelatedNewsHolder) converView.getTag();
		}
		holder.titleView.setText(news.get(position).getTitle());
		return converView;
	}

	class RelatedNewsHolder {
		TextView titleView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return news.get(position);
	}

	@Override
	public int getCount() {
		// Caps the row count at three: five items give 3, two items give 2.
		if (news.size() < 3) {
			return news.size();
		} else {
			return 3;
		}
	}
	
	
	
	static BitmapUtils sharedBitmapUtils;

	/**
	 * Synchronized, so only one instance is ever created; the context and cachePath from the first
	 * call are used, and later arguments are ignored.
	 */
	public synchronized static BitmapUtils getBitmapUtils(Context applicationContext, String cachePath) {
		if (sharedBitmapUtils == null) {
			sharedBitmapUtils = new BitmapUtils(applicationContext, cachePath);
		}
		return sharedBitmapUtils;
	}
}
