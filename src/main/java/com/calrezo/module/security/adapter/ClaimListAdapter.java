/*
 * Feeds a list of strings to a list view, one row per string, reusing each row's child views
 * through a holder stored in the row's tag; only the text view is filled from the data.
 */
package com.calrezo.module.security.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calrezo.main.R;

import java.util.List;

public class ClaimListAdapter extends BaseAdapter {
	private List<String> items;
	private Context context;
	
	public ClaimListAdapter(Context context, List<String> items) {
		this.context = context;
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
		// The id is simply the position, so it changes if items are reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClaimViewHolder holder = null;
		if (convertView == null) {
			holder = new ClaimViewHolder();
			
			convertView = View.inflate(context, R.layout.layout_claim_item, null);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.select);
			holder.contentText = (TextView) convertView.findViewById(R.id.content);
			
			convertView.setTag(holder);
		}else {
			// A recycled row already carries its holder, set when it was first inflated.
			holder = (ClaimViewHolder) convertView.getTag();
		}
		
		holder.contentText.setText(items.get(position));
		return convertView;
	}
	
	class ClaimViewHolder {
		CheckBox checkBox;
		TextView contentText;
	}
}
