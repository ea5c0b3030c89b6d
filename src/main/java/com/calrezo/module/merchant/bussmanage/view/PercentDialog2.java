/*
 * A single-wheel percentage picker shown inside a dialog the caller supplies. show() builds the
 * choices 50 to 100 in steps of ten, binds the views, attaches listeners and places the wheel on
 * "80". The wheel listener keeps selectedPercent in step with the wheel. Submit passes that string
 * to the listener, and cancel dismisses the dialog.
 */
package com.calrezo.module.merchant.bussmanage.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.main.R;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.loopview.LoopView;

/**
 * 百分比选择
 */
public class PercentDialog2 {

	private Context context;
	private Dialog dialog;

	private LoopView percentLoopView;

	/**
	 * Rebuilt on every show, so wheel indexes always point into the list shown now.
	 */
	private List<String> percents;

	private TextView closeBtn, submitBtn;

	/**
	 * Seeded to "80" by setupLoopView, so a submit without scrolling returns "80".
	 */
	private String selectedPercent;

	private OnPercentSelectListener listener;

	public PercentDialog2(Context context, Dialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}

	/**
	 * 显示百分比选择框
	 * 
	 * @param listener
	 */
	public void show(OnPercentSelectListener listener) {
		this.listener = listener;
		RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		percents = new ArrayList<String>();
		percents.add("50");
		percents.add("60");
		percents.add("70");
		percents.add("80");
		percents.add("90");
		percents.add("100");
		findViewById();
		setListeners();
		setupLoopView();
	}

	private void findViewById() {

		submitBtn = (TextView) dialog.findViewById(R.id.pw_precent_submit);
		closeBtn = (TextView) dialog.findViewById(R.id.pw_precent_cancle);
		percentLoopView = (LoopView) dialog.findViewById(R.id.loop_percent);
	}

	private void setListeners() {
		percentLoopView.setListener(percentSelectListener);
		submitBtn.setOnClickListener(clickListener);
		closeBtn.setOnClickListener(clickListener);

	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pw_precent_submit:
				// Passes digits only, such as "80", with no percent sign. The dialog is not
				// dismissed in this branch.
				listener.onSelected(selectedPercent);
				break;
			case R.id.pw_precent_cancle:
				dialog.dismiss();
				break;
			}
		}
	};

	private kankan.wheel.loopview.OnItemSelectedListener percentSelectListener = new kankan.wheel.loopview.OnItemSelectedListener() {

		@Override
		public void onItemSelected(int index) {

			selectedPercent = percents.get(index);

		}
	};

	private void setupLoopView() {

		percentLoopView.setNotLoop();
		percentLoopView.setPercent(true);
		percentLoopView.setFirst(false);
		percentLoopView.setItems(percents);
		// Index 3 in [50, 60, 70, 80, 90, 100] is "80". This line and the seed two lines down must
		// change together.
		percentLoopView.setInitPosition(3);
		percentLoopView.setTextSize(15);
		selectedPercent = percents.get(3);
	}

	/**
	 * 百分比选择接口
	 */
	public interface OnPercentSelectListener {
		/**
		 * The parameter carries the chosen percentage string.
		 */
		public void onSelected(String timedNote);
	}

}
