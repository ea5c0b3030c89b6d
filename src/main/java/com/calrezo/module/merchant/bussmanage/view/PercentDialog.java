/*
 * A picker for a whole-number percentage from 1 to 50 on one LoopView, inside a Dialog the caller
 * supplies. show() rebuilds the value list, finds the views, binds the listeners and places the
 * wheel on the first value. Submit passes the selected value as a string to the callback, and
 * cancel dismisses the dialog.
 */
package com.calrezo.module.merchant.bussmanage.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.main.R;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.loopview.LoopView;
import kankan.wheel.loopview.OnItemSelectedListener;

/**
 * 选择百分比（1到50）的 Dialog
 *
 */
public class PercentDialog {

	private final Context context;
	private Dialog dialog;
	private TextView submitView;
	private TextView cancelView;
	private LoopView loop;
	private List<String> values;
	private String selectedValue;
	private PercentCallback callback;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
            case R.id.pw_precent_cancle:
            	dialog.dismiss();
                break;
            case R.id.pw_precent_submit:
            	// The value is passed as a string such as "25". Submit leaves the dialog open.
            	callback.onValueSelected(selectedValue);
                break;
            }
        }
       };
       
    private OnItemSelectedListener changeListener = new OnItemSelectedListener() {
    		@Override
    		public void onItemSelected(int index) {
    			// The value equals the index plus one, so index 0 gives "1" and index 49 gives
    			// "50".
    			selectedValue = values.get(index);
    		}
    };
       
	public interface PercentCallback {
		void onValueSelected(String value);
    }
	
	public PercentDialog(Context context, Dialog dialog) {
		this.context = context;
		this.dialog = dialog;
	}

	public void show(PercentCallback callback) {
		this.callback = callback;
		new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
	            ViewGroup.LayoutParams.WRAP_CONTENT).addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// A new list is built on each show(), so showing the dialog again does not add duplicates.
		values = new ArrayList<>();
		for(int i=1;i<=50;i++){
			values.add(""+i);
		}
		
		findViews();
		bindListeners();
		
		initValues();
	}
	
	private void findViews(){
		submitView  = ((TextView) dialog.findViewById(R.id.pw_precent_submit));
        cancelView  = ((TextView) dialog.findViewById(R.id.pw_precent_cancle));
        loop  		= ((LoopView) dialog.findViewById(R.id.loop_percent));
	}
	
	private void bindListeners(){
		loop.setListener(changeListener);
        submitView.setOnClickListener(clickListener);
        cancelView.setOnClickListener(clickListener);
	}
	
	private void initValues(){  
		loop.setNotLoop();
        loop.setFirst(false);

		loop.setItems(values);
		loop.setInitPosition(0);
		loop.setTextSize(15);
		// Presets "1" so a submit with no wheel movement still returns a value.
		selectedValue = values.get(0); 
	}
}
