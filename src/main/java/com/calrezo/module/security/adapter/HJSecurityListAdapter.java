/*
 * Turns monitoring records into list rows that show a shortened address, the formatted creation
 * date and a status label, coloured blue for status 0 and yellow otherwise. Records arrive through
 * setRecords, not the constructor, and getCount reads them directly, so a list must be set before
 * the adapter is attached to a view. clear empties the same list object that setRecords received.
 */
package com.calrezo.module.security.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.service.networkservice.httpmodel.UserMonitorVO;
import com.calrezo.tools.AppUtils;

import java.util.List;

public class HJSecurityListAdapter extends BaseAdapter {
	private List<UserMonitorVO> records;
	private Context context;
	
	public void setRecords(List<UserMonitorVO> records) {
		this.records = records;
	}

	public HJSecurityListAdapter(Context context) {
		this.context = context;
	}
	
	public void clear() {
		if (null != records) {
			records.clear();
		}
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddressViewHolder holder = null;
		if (convertView == null) {
			holder = new AddressViewHolder();
			
			convertView = View.inflate(context, R.layout.layout_security_list_item, null);
			holder.addressText = (TextView) convertView.findViewById(R.id.text_address);
			holder.timeText = (TextView) convertView.findViewById(R.id.text_time);
			holder.regionText = (TextView) convertView.findViewById(R.id.text_region);
			holder.linesView = convertView.findViewById(R.id.lines_view);
			
			convertView.setTag(holder);
		}else {
			holder = (AddressViewHolder) convertView.getTag();
		}
		
		// Every text view is rewritten on each bind, so a recycled row shows nothing of its
		// previous record.
		UserMonitorVO vo = records.get(position);
		holder.addressText.setText(formatAddress(vo.getAddress()));
		holder.timeText.setText(AppUtils.formatDate(vo.getCreationDate()));
		if (vo.getStatus() == 0) {
			holder.regionText.setTextColor(ContextCompat.getColor(context, R.color.color_blue));
			holder.regionText.setText("安全");
		}else {
			holder.regionText.setTextColor(ContextCompat.getColor(context, R.color.yellow));
			holder.regionText.setText("有风险");
		}
		
		return convertView;
	}
	
	//根据地址截取相应的市区(如果显示格式不对, 则需要调整)
	private String formatAddress(String address) {
		// Takes up to two characters before the first "市" and before the first "区" or "县".
		// For example, "广东省深圳市南山区" gives "深圳市 南山区".
		if (null == address || address.equals("")) return "";
		
		String shiStr = "";
		String quStr = "";
		// Each index is the first occurrence of its character, or -1 when the character is absent.
		int shiIndex = address.indexOf("市");
		int xianIndex = address.indexOf("县");
		int quIndex = address.indexOf("区");
		
		if (shiIndex != -1) {
			// Math.max keeps the start at 0 when the marker sits within the first two characters:
			// a marker at index 1 gives substring(0, 2).
			shiStr = address.substring(Math.max(0, shiIndex - 2), shiIndex + 1);
		}
		if (quIndex != -1) {
			quStr = address.substring(Math.max(0, quIndex - 2), quIndex + 1);
		}
		
		// A county marker overrides any district slice already taken.
		if (xianIndex != -1) {
			quStr = address.substring(Math.max(0, xianIndex - 2), xianIndex + 1);
			return shiStr + " " + quStr;
		}
		// With no markers the result is a lone space; with only a city marker it is the city slice
		// followed by a space.
		return shiStr + " " + quStr;
	}
	
	class AddressViewHolder {
		TextView addressText;
		TextView timeText;
		TextView regionText;
		View linesView;
	}
}
