/*
 * Renders news items in one of three row layouts, chosen by how many thumbnails an item has.
 * getItemViewType picks the layout. getView then first finds or inflates a view with the matching
 * holder, and then fills in the title, source, time and images. Each holder is stored under its
 * own tag key, so a recycled view built for a different layout is inflated again rather than cast.
 */
package com.calrezo.module.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.main.view.HJSimpleDraweeView;
import com.calrezo.service.networkservice.httpmodel.NewsVO;
import com.calrezo.tools.AppUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.Date;
import java.util.List;

/**
 * 新闻列表 Adapter
 */
public class NewsListAdapter extends BaseAdapter {
	private static final String TAG = "HJNewsListAdapter";
	private Context context;
	private List<NewsVO> newsList;
	private Date date;

	/**
	 * 	
	 * @param nlist 新闻数据列表
	 */
	public NewsListAdapter(Context context, List<NewsVO> nlist, BitmapUtils bitmapUtils,Date date) {
		this.context = context;
		this.newsList = nlist;
		this.date=date;
	}
	/** 更新数据的方法 */
	public void updateData(List<NewsVO> nlist,Date date) {
		this.newsList = nlist;
		this.date=date;
	}

	/** 清空数据 */
	public void clearData() {
		// Clears the list object in place, which is shared with whoever passed it in.
		if (this.newsList != null)
			this.newsList.clear();
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
		return newsList == null ? 0 : newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 根据新闻对应的图片数来加载不同的布局
	 */
	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType can return, which is 0, 1 or 2.
		return 3;
	}

	/***
	 * 
	 * @param position
	 *            int:0,lay0//文字,int:1,lay1//单图,int:2,lay2//多图
	 * */
	@Override
	public int getItemViewType(int position) {
		// Maps thumbnail counts to layouts: 3 or more gives 2, exactly 1 gives 1, and 0 or 2 give
		// 0. So an item with two thumbnails uses the text-only layout.
		int value = 0;
		if (newsList.get(position).getThumbImgs().size() > 2) {
			value = 2;
		} else if (newsList.get(position).getThumbImgs().size() == 1) {
			value = 1;
		} else {
			value = 0;
		}
		return value;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		NewsSingleImageHolder singeImageHolder = null;
		NewsTripleImageHolder tripleImageHolder = null;
		NewsTextHolder textHolder = null;
		// 获取当前的itemview类型
		int type = getItemViewType(position);

		switch (type) {
		case 0:// 文字
			// The tag key is checked as well as null, so a recycled view that carries a different
			// holder type gets re-inflated.
			if (converView == null || converView.getTag(R.id.id7) == null) {

				converView = LayoutInflater.from(context).inflate(
						R.layout.item3_news_content, null);
				textHolder = new NewsTextHolder();

				textHolder.titleView = (TextView) converView
						.findViewById(R.id.tv_title_newscontent0);
				textHolder.sourceView = (TextView) converView.findViewById(R.id.tv_newsource_newscontent0);
				textHolder.timeView = (TextView) converView.findViewById(R.id.tv_newstime_newscontent0);

				converView.setTag(R.id.id7, textHolder);

			} else {
				textHolder = (NewsTextHolder) converView.getTag(R.id.id7);
			}
			break;
		case 1:// 单图
			if (converView == null || converView.getTag(R.id.id8) == null) {

				converView = LayoutInflater.from(context).inflate(
						R.layout.item1_news_content, null);
				singeImageHolder = new NewsSingleImageHolder();
				singeImageHolder.imageView = (HJSimpleDraweeView) converView
						.findViewById(R.id.img_newscontent);
				singeImageHolder.titleView = (TextView) converView
						.findViewById(R.id.tv_title_newscontent);
				singeImageHolder.sourceView = (TextView) converView
						.findViewById(R.id.tv_newsource_newscontent);
				singeImageHolder.timeView = (TextView) converView
						.findViewById(R.id.tv_newstime_newscontent);

				converView.setTag(R.id.id8, singeImageHolder);

			} else {
				singeImageHolder = (NewsSingleImageHolder) converView
						.getTag(R.id.id8);
			}
			break;
		case 2:// 三图
			if (converView == null || converView.getTag(R.id.id9) == null) {

				converView = LayoutInflater.from(context).inflate(
						R.layout.item2_news_content, null);
				tripleImageHolder = new NewsTripleImageHolder();
				tripleImageHolder.imageView1 = (HJSimpleDraweeView) converView
						.findViewById(R.id.imageView1);
				tripleImageHolder.imageView2 = (HJSimpleDraweeView) converView
						.findViewById(R.id.imageView2);
				tripleImageHolder.imageView3 = (HJSimpleDraweeView) converView
						.findViewById(R.id.imageView3);
				tripleImageHolder.titleView = (TextView) converView
						.findViewById(R.id.tv_title_newscontent3);
				tripleImageHolder.sourceView = (TextView) converView
						.findViewById(R.id.tv_source_newscontent3);
				tripleImageHolder.timeView = (TextView) converView
						.findViewById(R.id.tv_time_newscontent3);

				converView.setTag(R.id.id9, tripleImageHolder);

			} else {
				tripleImageHolder = (NewsTripleImageHolder) converView
						.getTag(R.id.id9);
			}
			break;
		}
		// The second switch binds data to whichever holder the first switch produced; only the
		// holder for the current type is non-null.
		switch (type) {
		case 0:
			textHolder.titleView.setText(newsList.get(position).getTitle());
			textHolder.sourceView.setText(newsList.get(position).getSource());
			Date d = newsList.get(position).getCurDate();
			// Without a curDate, the row shows the current time through formatDate instead of a
			// relative time.
			if (d != null && !d.equals("")) {
				textHolder.timeView.setText(AppUtils.formatRefreshTime(date, d));
			} else {
				textHolder.timeView.setText(AppUtils.formatDate(new Date()));
			}
			break;
		case 1:
			singeImageHolder.titleView
					.setText(newsList.get(position).getTitle());
			singeImageHolder.sourceView.setText(newsList.get(position)
					.getSource());
			Date d1 = newsList.get(position).getCurDate();
			if (d1 != null && !d1.equals("")) {
				singeImageHolder.timeView.setText(AppUtils.formatRefreshTime(date, d1));
			} else {
				singeImageHolder.timeView.setText(AppUtils.formatDate(new Date()));
			}
			// 判断是否显示图片
			if (newsList.get(position).getThumbImgs().size() == 1) {
				// Type 1 only arises with exactly one thumbnail, so this shows that image at index
				// 0.
				singeImageHolder.imageView.setVisibility(View.VISIBLE);
				singeImageHolder.imageView.setImageUrl(newsList.get(position)
						.getThumbImgs().get(0));
			} else {
				singeImageHolder.imageView.setVisibility(View.INVISIBLE);
			}
			break;
		case 2:
			tripleImageHolder.titleView.setText(newsList.get(position)
					.getTitle());
			tripleImageHolder.sourceView.setText(newsList.get(position)
					.getSource());
			Date d2 = newsList.get(position).getCurDate();
			tripleImageHolder.timeView.setText(AppUtils.formatRefreshTime(date, d2));
			// Type 2 guarantees at least three thumbnails, so indexes 0 to 2 exist; any thumbnails
			// beyond the third are not shown.
			tripleImageHolder.imageView1.setImageUrl(newsList.get(position)
					.getThumbImgs().get(0));
			tripleImageHolder.imageView2.setImageUrl(newsList.get(position)
					.getThumbImgs().get(1));
			tripleImageHolder.imageView3.setImageUrl(newsList.get(position)
					.getThumbImgs().get(2));
			break;
		}
		return converView;
	}

	// 没有图片
	class NewsTextHolder {
		TextView titleView;
		TextView sourceView;
		TextView timeView;
	}

	// 一张图片
	class NewsSingleImageHolder {
		HJSimpleDraweeView imageView;
		TextView titleView;
		TextView sourceView;
		TextView timeView;
	}

	// 多张图片 至少3张
	class NewsTripleImageHolder {
		HJSimpleDraweeView imageView1;
		HJSimpleDraweeView imageView2;
		HJSimpleDraweeView imageView3;
		TextView titleView;
		TextView sourceView;
		TextView timeView;
	}
}
