/*
 * A progress dialog built on a dialog fragment. The caller sets the message and the outside-touch
 * behaviour, then onCreateView inflates the progress layout, removes the title, sets the window
 * background drawable and puts the message into the tip text view.
 */
package com.calrezo.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.example.hjtoolslibrary.R;

/**
 * 自定义的进度对话框
 * 
 */
public class HJProgressDialogFragment extends HJADialogFragment {
	/**
	 * Read only in onCreateView, so setMessage and setCancelOnTouchOutside take effect only if
	 * they are called before the view is created.
	 */
	private String message;
	private boolean cancelOnTouchOutside = true;
	private android.content.DialogInterface.OnKeyListener keyListener;

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
		this.cancelOnTouchOutside = cancelOnTouchOutside;
	}

	@Override
	public @Nullable
	View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.progressdialog, container, false);

		// Assumes getDialog() is non-null, which holds when the fragment is shown as a dialog.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(
				R.drawable.background_progressdialog);
		// If true, an outside touch cancels the dialog. If false, an outside touch does not
		// cancel it but back still does.
		if (cancelOnTouchOutside) {
			getDialog().setCanceledOnTouchOutside(true);
		} else {
			getDialog().setCanceledOnTouchOutside(false);
		}
		TextView textView = (TextView) view.findViewById(R.id.tip);
		textView.setText(message);

		return view;
	}
}
