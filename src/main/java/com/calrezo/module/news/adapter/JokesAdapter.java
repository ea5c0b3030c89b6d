/*
 * Binds a list of jokes to rows that show the text, the source and a time relative to a reference
 * date, each with a share button. Rows are recycled through a holder kept as the view tag. Tapping
 * share builds a parameter map from that row's joke and opens ShareDialog with the activity and
 * context given at construction.
 */
package com.calrezo.module.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.module.news.view.ShareDialog;
import com.calrezo.service.networkservice.httpmodel.JokesVO;
import com.calrezo.tools.AppUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 段子新闻列表 Adapter
 *
 */
public class JokesAdapter extends BaseAdapter {

	private Context context;
	private Activity activity;
	private Date date;
	private List<JokesVO> jokes;
	private HashMap<String, String> shareParams;

	public JokesAdapter(Activity activity, Context context, List<JokesVO> jokes,Date date) {
		this.context = context;
		this.activity = activity;
		this.jokes = jokes;
		this.date=date;
		// Calls toString on the list, so the constructor needs a non-null jokes list.
		Log.i("-calrezo-", this.jokes.toString());
	}

	/**
	 * 更新数据的方法
	 */
	public void updateData(List<JokesVO> nlist,Date date) {
		// Swaps the list and reference date without notifying, so the caller must call
		// notifyDataSetChanged itself.
		this.jokes = nlist;
		this.date=date;
	}

	/** 清空数据 */
	public void clearData() {
		// Empties the list object in place, and that object is the one the caller handed in.
		if (this.jokes != null)
			this.jokes.clear();
	}

	@Override
	public int getCount() {
		return jokes.size();
	}

	@Override
	public Object getItem(int position) {
		return jokes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		JokesViewHolder holder = null;
		if (converView == null) {

			holder = new JokesViewHolder();
			converView = LayoutInflater.from(context).inflate(
					R.layout.layout_list_joke, null);

			holder.contentView = (TextView) converView
					.findViewById(R.id.tx_list_joke_content);
			holder.timeView = (TextView) converView
					.findViewById(R.id.tx_list_joke_time);
			holder.shareButton = (ImageView) converView.findViewById(R.id.timg_list_joke_share);

			converView.setTag(holder);
		} else {
			holder = (JokesViewHolder) converView.getTag();
		}
		holder.contentView.setText(jokes.get(position).getContent());
		// Shows the source, three spaces, then the joke's curDate formatted against the adapter's
		// reference date.
		holder.timeView.setText(jokes.get(position).getSource() + "   "
				+ AppUtils.formatRefreshTime(date, jokes.get(position).getCurDate()));
		// A new listener is set on every bind, so a recycled row's button shares the joke now at
		// its position rather than the one it first showed.
		holder.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareParams = new HashMap<String, String>();
				shareParams.put("theme", "\u6bb5\u5b50");
				shareParams.put("title", jokes.get(position).getContent());
				shareParams.put("content", jokes.get(position).getContent());
				shareParams.put("imageUrl", "http://www.umeng.com/images/pic/social/integrated_3.png");
				new ShareDialog(activity, context, 0, 0, false, "\u6bb5\u5b50")
						.share(shareParams);
			}
		});
		return converView;
	}

	class JokesViewHolder {
		TextView contentView;
		TextView timeView;
		ImageView shareButton;
	}
}
