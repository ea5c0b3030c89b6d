/*
 * Shows a list of messages with time, title and content, an icon chosen by message type, and a tap
 * that switches between collapsed and full content. Collapse state is kept per list position in
 * `expandedStates`, apart from the recycled row views, and `setMessages` marks every position
 * collapsed. Taps on the title, the content or the more arrow all flip that position's state and
 * redraw the row at once.
 */
package com.calrezo.module.merchant.administrator.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.service.networkservice.httpmodel.MessageVo;
import com.calrezo.tools.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HJMymessageAdapter extends BaseAdapter {

	private List<MessageVo> messages = null;
	/**
	 * Keyed by list position rather than by message, so it matches only while positions keep
	 * pointing at the same messages; a missing key reads as expanded.
	 */
	private Map<Integer, Boolean> expandedStates = new HashMap<>();
	private Context context;

	public HJMymessageAdapter(Context context) {
		this.context = context;

	}

	/**
	 * Every position starts collapsed. Keys from an earlier, longer list stay in the map: after a
	 * 5-message list and then a 3-message list, keys 3 and 4 remain.
	 */
	public void setMessages(List<MessageVo> messages) {
		this.messages = messages;

		for (int i = 0; i < this.messages.size(); i++) {
			expandedStates.put(i, true);
		}

	}

	/**
	 * Empties the current list in place, leaving `expandedStates` and the list reference
	 * unchanged; `getCount` then returns 0.
	 */
	public void clearMessages() {
		if (messages != null) {
			messages.clear();
		}

	}

	@Override
	public int getCount() {
		// `setMessages` must be called before the adapter is attached, because `messages` starts
		// as null.
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final MessageViewHolder holder;

		if (convertView == null) {
			holder = new MessageViewHolder();
			convertView = View.inflate(context, R.layout.item_mymessage, null);

			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.photoView = (ImageView) convertView
					.findViewById(R.id.img_photo);
			holder.moreView = (ImageView) convertView
					.findViewById(R.id.img_more);

			convertView.setTag(holder);
		} else {

			holder = (MessageViewHolder) convertView.getTag();

		}
		MessageVo vo = messages.get(position);

		holder.timeView.setText(AppUtils.formatDate(vo.getCreationDate()));
		holder.titleView.setText(vo.getTitle());
		holder.contentView.setText(vo.getContent());
		// A recycled row shows this position's own state, not the one it last had.
		showState(holder, isCollapsed(position));
		// Types 3 and 5 share one icon, type 4 has another, and types 1 and 2 a third; any other
		// type keeps whatever icon the recycled row last showed.
		if (vo.getType() == 3 || vo.getType()==5) {
			holder.photoView.setImageResource(R.mipmap.yonghu);
		} else if (vo.getType() == 4) {

			holder.photoView.setImageResource(R.mipmap.guanfang);
		} else if (vo.getType() == 1 || vo.getType() == 2) {

			holder.photoView.setImageResource(R.mipmap.xitong);
		}
		
		// The handlers capture this row's holder and position and are replaced on every `getView`
		// call, so a recycled row toggles the position it now shows.
		holder.titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleExpand(holder,position);
			}
		});
		
		holder.contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleExpand(holder,position);
			}
		});
		holder.moreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleExpand(holder,position);
			}
		});
		
		return convertView;
	}

	// Switches the message content between the collapsed two-line view and the full text
	private void toggleExpand(MessageViewHolder holder, int position) {
		// Example: a freshly loaded row reads as collapsed, so the tap stores false and shows the
		// full text; the next tap stores true again.
		boolean collapse = !isCollapsed(position);
		expandedStates.put(position, collapse);
		showState(holder, collapse);
	}

	// The stored value is true while the row is collapsed.
	private boolean isCollapsed(int position) {
		return expandedStates.get(position) != null && expandedStates.get(position);
	}

	/**
	 * Collapsed shows two lines ending in an ellipsis, with the arrow at 0 degrees. Expanded
	 * removes the ellipsis, allows multiple lines and turns the arrow 180 degrees.
	 */
	private void showState(MessageViewHolder holder, boolean collapsed) {
		if (collapsed) {
			holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
			holder.contentView.setLines(2);
			holder.moreView.setRotation(0);
		} else {
			holder.contentView.setEllipsize(null);
			holder.contentView.setSingleLine(false);
			holder.moreView.setRotation(180);
		}
	}
	
	
	class MessageViewHolder {

		TextView timeView;
		TextView titleView;
		TextView contentView;
		ImageView photoView;
		ImageView moreView;

	}

}
