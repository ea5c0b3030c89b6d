/*
 * Shows a two-wheel picker for a business category (type, then content) inside a dialog the caller
 * supplies. The constructor copies the category results into a list of type names and a map from
 * type name to its content names. show() binds the views, attaches listeners, finds the wheel
 * positions for the previous "type content" value and fills both wheels. Turning the type wheel
 * reloads the content wheel at its first item. Submit gives the listener a TimedNote holding the
 * joined names and the matching content id. typeIndex and contentIndex carry positions from
 * getInitIndex to setupLoopView, so that call must come first.
 */
package com.calrezo.module.merchant.bussmanage.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.module.merchant.bussmanage.util.TimedNote;
import com.calrezo.service.networkservice.httpmodel.BusinessCategoryResultVO;
import com.calrezo.service.networkservice.httpmodel.BusinessCategoryVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kankan.wheel.loopview.LoopView;

/**
 * 行业类别选择
 */
public class IndustryCategoryDialog {

	private final static String TAG = "HJIndustryDialog";

	private Context context;
	private Dialog dialog;

	private LoopView typeLoopView, contentLoopView;
	/**
	 * Same order as categoryResultList, so a wheel index equals a list index.
	 */
	private List<String> typeList = new ArrayList<String>();
	/**
	 * Keyed by type name. If two types share a name, the later one's contents replace the earlier
	 * in the map, while typeList keeps both names.
	 */
	private HashMap<String, List<String>> contentMap = new HashMap<String, List<String>>();

	/**
	 * Kept after initData so assembleData can look up the id of the chosen content.
	 */
	private List<BusinessCategoryResultVO> categoryResultList;

	/**
	 * The list the content wheel shows now. It is replaced on each type change, and
	 * contentSelectListener's index points into it.
	 */
	private List<String> contentList;

	private TextView closeBtn, submitBtn;

	/**
	 * The current picks. selectedContent is "" when the chosen type has no contents.
	 */
	private String selectedType, selectedContent;

	private OnCategorySelectListener listener;

	/**
	 * initData runs here and iterates the list at once, so a null list throws
	 * NullPointerException.
	 */
	public IndustryCategoryDialog(Context context, Dialog dialog, List<BusinessCategoryResultVO> categoryResultList) {
		this.context = context;
		this.dialog = dialog;
		this.categoryResultList = categoryResultList;
		initData();
	}

	/**
	 * 显示行业选择框
	 * @param category 已选的值，格式为“类型 内容”
	 * @param listener
	 */
	public void show(String category, OnCategorySelectListener listener) {
		this.listener = listener;
		RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// Views must be found before listeners attach. getInitIndex must run before setupLoopView,
		// which reads typeIndex and contentIndex.
		findViewById();
		setListeners();
		getInitIndex(category);
		setupLoopView();
	}

	private void findViewById() {

		submitBtn = (TextView) dialog.findViewById(R.id.pw_precent_submit);
		closeBtn = (TextView) dialog.findViewById(R.id.pw_precent_cancle);
		typeLoopView = (LoopView) dialog.findViewById(R.id.type_industry);
		contentLoopView = (LoopView) dialog.findViewById(R.id.content_industry);
	}

	private void setListeners() {
		typeLoopView.setListener(typeSelectListener);
		contentLoopView.setListener(contentSelectListener);
		submitBtn.setOnClickListener(buttonClickListener);
		closeBtn.setOnClickListener(buttonClickListener);

	}

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pw_precent_submit:
				// Builds the result from the current picks. This branch only calls the listener;
				// only the cancel branch dismisses the dialog.
				listener.onSelected(assembleData());
				break;
			case R.id.pw_precent_cancle:
				dialog.dismiss();
				break;
			}
		}
	};

	private kankan.wheel.loopview.OnItemSelectedListener typeSelectListener = new kankan.wheel.loopview.OnItemSelectedListener() {

		@Override
		public void onItemSelected(int index) {

			// A new type resets the content wheel to item 0, because the old content index may not
			// exist in the new type's list.
			selectedType = typeList.get(index);
			setDataList(true);

		}
	};

	private kankan.wheel.loopview.OnItemSelectedListener contentSelectListener = new kankan.wheel.loopview.OnItemSelectedListener() {

		@Override
		public void onItemSelected(int index) {
			selectedContent = contentList.get(index);
		}
	};

	private void setupLoopView() {

		typeLoopView.setNotLoop();
		typeLoopView.setFirst(false);
		typeLoopView.setItems(typeList);
		// typeIndex comes from getInitIndex and is 0 when the earlier value matched no type.
		typeLoopView.setInitPosition(typeIndex);

		typeLoopView.setTextSize(15);
		// Seeded directly so a submit without touching the wheels still returns the initial
		// position. An empty typeList makes get(0) throw.
		selectedType = typeList.get(typeIndex);
		setDataList(false);
	}

	/**
	 * 设置内容数据
	 * @param needReset true 是否需要重置内容指针
	 */
	private void setDataList(boolean needReset) {
		// A type missing from the map falls back to an empty list, so the content wheel shows
		// nothing.
		contentList = contentMap.get(selectedType);
		if (contentList == null) {
			contentList = new ArrayList<String>();
		}
		contentLoopView.setNotLoop();
		contentLoopView.setFirst(false);
		contentLoopView.setItems(contentList);
		if (contentList.size() == 0) {
			// With no contents the text becomes the type name plus a trailing space, and
			// assembleData finds no id.
			selectedContent = "";
		} else {

			// Only the initial setup passes false and restores contentIndex; every type-wheel
			// change passes true.
			if (needReset) {

				contentLoopView.setInitPosition(0);
				selectedContent = contentList.get(0);
			} else {
				contentLoopView.setInitPosition(contentIndex);
				selectedContent = contentList.get(contentIndex);
			}
		}

		contentLoopView.setTextSize(15);
	}

	private void initData() {

		if (categoryResultList.size() != 0) {

			// Provisional default; setupLoopView overwrites it from typeIndex.
			selectedType = categoryResultList.get(0).getName();

		}
		// 获取类型和各类型内容
		for (BusinessCategoryResultVO type : categoryResultList) {
			typeList.add(type.getName());
			List<String> contents = new ArrayList<String>();
			for (BusinessCategoryVO category : type.getCategorys()) {
				contents.add(category.getName());
			}
			contentMap.put(type.getName(), contents);
		}

	}

	/**
	 * 组装选中的名称和ID
	 */
	private TimedNote assembleData() {

		TimedNote timedNote = new TimedNote();
		// Example: type "A" with content "B" gives "A B", the same format getInitIndex splits.
		timedNote.setTextValue(selectedType + " " + selectedContent);// 行业名称

		// 循环遍历数据拿到存储的ID
		for (BusinessCategoryResultVO type : categoryResultList) {
			// 如果记录的值和指针指到的值相等
			if (type.getName().equals(selectedType)) {
				for (BusinessCategoryVO category : type.getCategorys()) {
					if (category.getName().equals(selectedContent)) {
						timedNote.setNumericValue(category.getId());// 行业ID
					}
				}
			}

		}

		return timedNote;
	}

	private int typeIndex = 0;
	private int contentIndex = 0;

	/**
	 * 根据存储值显示所在位置
	 * @param chooseValue
	 */
	private void getInitIndex(String chooseValue) {

		// Reset so each show starts at the first item when nothing matches.
		typeIndex = 0;
		contentIndex = 0;
		if ((chooseValue != null) && (!chooseValue.equals(""))) {

			// Splits on single spaces, so only the first two parts are used. Example: "A B" with
			// typeList ["X","A"] gives typeIndex 1; if A's contents are ["C","B"], contentIndex is
			// 1.
			String[] fastChooses = chooseValue.split(" ");

			if (typeList != null) {

				// No break, so with duplicate type names the last match sets the indices.
				for (int i = 0; i < typeList.size(); i++) {

					// 如果记录的值和指针指到的值相等
					if (fastChooses[0].equals(typeList.get(i))) {

						typeIndex = i;
						List<String> conList = contentMap.get(typeList.get(i));

						// 没有内容部分时只定位类型
						if (conList != null && fastChooses.length > 1) {
							for (int j = 0; j < conList.size(); j++) {
								// 如果记录的值和指针指到的值相等
								if (fastChooses[1].equals(conList.get(j))) {
									contentIndex = j;
								}
							}
						}

					}
				}
			}
		}

	}

	/**
	 * 行业类型选择接口
	 */
	public interface OnCategorySelectListener {
		/**
		 * Receives the joined name text and, when found, the content id.
		 */
		public void onSelected(TimedNote timedNote);
	}

}
