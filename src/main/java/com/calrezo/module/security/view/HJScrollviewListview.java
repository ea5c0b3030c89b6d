/*
 * A list view that measures every row at full height rather than scrolling within the height its
 * parent offers.
 */
package com.calrezo.module.security.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class HJScrollviewListview extends ListView {

	public HJScrollviewListview(Context context) {
		super(context);
	}
	
	public HJScrollviewListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public HJScrollviewListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a
		// MeasureSpec; with AT_MOST, the list measures the height of all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
