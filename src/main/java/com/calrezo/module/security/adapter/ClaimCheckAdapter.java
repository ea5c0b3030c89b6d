/*
 * Backs a list of text rows, each with a checkbox, and keeps which rows are checked in a boolean
 * array indexed by position rather than in the views, because the list recycles row views. getView
 * fills the text and checkbox from that array and routes checkbox changes back into it, while
 * getCheckedStates hands the array to callers.
 */
package com.calrezo.module.security.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calrezo.main.R;

import java.util.List;

public class ClaimCheckAdapter extends BaseAdapter {
	private Context context;
	private List<String> items;
	/**
	 * One flag per item, sized once from the list in the constructor; an item added to the list
	 * later has no slot.
	 */
	private boolean[] checkedStates;
	
	public ClaimCheckAdapter(Context context,List<String> items) {
		this.context = context;
		this.items = items;
		// Java starts every boolean array element as false, so all rows begin unchecked.
		checkedStates = new boolean[this.items.size()];
		for (boolean b : checkedStates) {
			b = false;
		}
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
		ClaimCheckViewHolder viewHolder = null;
		if (null == convertView) {
			viewHolder = new ClaimCheckViewHolder();
			
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_claims, null);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check_claims_item);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.text_claims_item);
			
			// The holder rides on the view's tag so a recycled row skips the findViewById lookups.
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ClaimCheckViewHolder) convertView.getTag();
		}
		
		viewHolder.textView.setText(items.get(position));
		// A recycled checkbox first shows the state of the row it now shows (the old listener is
		// removed so that does not write into the previous row's slot), then its listener is
		// replaced so it writes to this row's slot.
		viewHolder.checkBox.setOnCheckedChangeListener(null);
		viewHolder.checkBox.setChecked(checkedStates[position]);
		viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkedStates[position] = isChecked;
			}
		});
		
		return convertView;
	}

	class ClaimCheckViewHolder {
		CheckBox checkBox;
		TextView textView;
	}
	
	/**
	 * Returns the array itself, not a copy, so it reflects later checkbox changes.
	 */
	public boolean[] getCheckedStates() {
		return checkedStates;
	}
}
