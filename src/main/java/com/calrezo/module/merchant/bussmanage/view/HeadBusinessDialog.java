/*
 * A one-wheel picker over a list of HeadBusiness entries, shown on a Dialog the caller supplies.
 * show() finds the views, binds the listeners, then fills the wheel with business names starting
 * at the first one. The wheel tracks only the selected name, and submit maps that name back to an
 * entry before passing it to the callback.
 */
package com.calrezo.module.merchant.bussmanage.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.service.networkservice.httpmodel.HeadBusiness;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.loopview.LoopView;
import kankan.wheel.loopview.OnItemSelectedListener;

/**
 * 用于展示和滚动选择 HeadBusiness 的对话框。
 * <p>
 * HeadBusinessCallback接口用于在选择后向调用方提供回调。
 *
 */
public class HeadBusinessDialog {
	public interface HeadBusinessCallback {
        void onHeadBusinessSelected(HeadBusiness headBusiness);
    }
	
	
	private TextView submitView;
	private TextView cancelView;
	private LoopView loop;
	/**
	 * loadNames appends to this list on every show() and never clears it.
	 */
	private List<String> names = new ArrayList<String>();
	private String selectedName;
	private Context context;
	private Dialog dialog;
	private ArrayList<HeadBusiness> headBusinesses;
	private HeadBusinessCallback callback;
	
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
            case R.id.pw_headbusiness_cancle:
            	dialog.dismiss();
                break;
            case R.id.pw_headbusiness_submit:
            	// Submit does not dismiss the dialog, and the callback receives null when no entry
            	// matches the selected name.
            	callback.onHeadBusinessSelected(getSelectedHeadBusiness());
                break;
            }
        }
    };

	private OnItemSelectedListener loopListener = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				// Stores the name rather than the index, so getSelectedHeadBusiness has to search
				// by name.
				selectedName = names.get(index);
			}
	};
	
	public HeadBusinessDialog(Context context, Dialog dialog, ArrayList<HeadBusiness> headBusinesses) {
		this.context = context;
		this.dialog = dialog;
		this.headBusinesses = headBusinesses;
	}

	public void show(HeadBusinessCallback callback) {
		this.callback = callback;
		new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
	            ViewGroup.LayoutParams.WRAP_CONTENT).addRule(RelativeLayout.CENTER_IN_PARENT);
		
		findViews();
		bindListeners();
		
		initLoop();
	}
	
	private void initLoop(){  
		loadNames();
		loop.setNotLoop();
		loop.setFirst(true);
		loop.setItems(names);
		loop.setInitPosition(0);
		loop.setTextSize(15);  
	}
	
	private void findViews(){
		submitView  = ((TextView) dialog.findViewById(R.id.pw_headbusiness_submit));
        cancelView  = ((TextView) dialog.findViewById(R.id.pw_headbusiness_cancle));
        loop  		= ((LoopView) dialog.findViewById(R.id.type_headbusiness));
	}
	
	private void bindListeners(){
		loop.setListener(loopListener);
        submitView.setOnClickListener(submitClickListener);
        cancelView.setOnClickListener(submitClickListener);
	}
	
	private void loadNames(){
		// Presets the first name so a submit before any scrolling returns the first entry.
		if (headBusinesses.size() != 0) {
            this.selectedName = headBusinesses.get(0).getBusinessName();
        }
        for(HeadBusiness hb : headBusinesses){
        	names.add(hb.getBusinessName());
        }
	}
	
	/**
	 * Linear search by name. With duplicate names, the first entry wins. With no match, the result
	 * is null.
	 */
	private HeadBusiness getSelectedHeadBusiness(){
		for(HeadBusiness hb : headBusinesses){
			if(hb.getBusinessName().equals(selectedName)){
				return hb;
			}
		}
		return null;
	}
}
