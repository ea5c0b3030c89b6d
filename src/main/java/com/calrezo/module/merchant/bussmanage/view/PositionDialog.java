/*
 * A one-wheel picker over PositionVO entries, shown on a Dialog the caller supplies. It uses the
 * headbusiness view ids, so that dialog's layout must contain them. The wheel shows each
 * position's description and tracks only the selected text. Submit maps that text back to a
 * position before passing it to the callback.
 */
package com.calrezo.module.merchant.bussmanage.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrezo.main.R;
import com.calrezo.service.networkservice.httpmodel.PositionVO;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.loopview.LoopView;
import kankan.wheel.loopview.OnItemSelectedListener;

/**
 * 用于展示和滚动选择位置信息的对话框。
 * <p>
 * PositionCallback接口用于在选择位置后向调用方提供回调。
 *
 */
public class PositionDialog {

    public interface PositionCallback {
        void onPositionSelected(PositionVO position);
    }

    private TextView submitView;
    private TextView cancelView;
    private LoopView loop;
    /**
     * loadNames appends here on every show() without clearing, and the listener reads indexes from
     * this list.
     */
    private List<String> names = new ArrayList<String>();
    private String selectedName;
    private Context context;
    private Dialog dialog;
    private List<PositionVO> positions;
    private PositionCallback callback;

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pw_headbusiness_cancle:
                    dialog.dismiss();
                    break;
                case R.id.pw_headbusiness_submit:
                    // Submit does not dismiss the dialog, and the callback may receive null when
                    // no description matches.
                    callback.onPositionSelected(getSelectedPosition());
                    break;
                default:
                    break;
            }
        }
    };

    private OnItemSelectedListener loopListener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index) {
            // An index outside the list is ignored, so the previous selection stays in place.
            if (names.size() > index && index >= 0) {
                selectedName = names.get(index);
            }
        }
    };

    public PositionDialog(Context context, Dialog dialog, List<PositionVO> positions) {
        this.context = context;
        this.dialog = dialog;
        this.positions = positions;
    }

    public void show(PositionCallback callback) {
        this.callback = callback;
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).addRule(
                RelativeLayout.CENTER_IN_PARENT);

        findViews();
        bindListeners();

        initLoop();
    }

    private void initLoop() {
        loadNames();
        loop.setNotLoop();
        loop.setFirst(true);
        loop.setItems(names);
        loop.setInitPosition(0);
        loop.setTextSize(15);
    }

    private void findViews() {
        submitView = ((TextView) dialog.findViewById(R.id.pw_headbusiness_submit));
        cancelView = ((TextView) dialog.findViewById(R.id.pw_headbusiness_cancle));
        loop = ((LoopView) dialog.findViewById(R.id.type_headbusiness));
    }

    private void bindListeners() {
        loop.setListener(loopListener);
        submitView.setOnClickListener(submitClickListener);
        cancelView.setOnClickListener(submitClickListener);
    }

    private void loadNames() {
        // Presets the first description so a submit before any scrolling returns the first
        // position.
        if (positions.size() != 0) {
            selectedName = positions.get(0).getDescription();
        }
        for (PositionVO position : positions) {
            names.add(position.getDescription());
        }
    }

    /**
     * Linear search by description. Among equal descriptions the first position wins, and with no
     * match the result is null.
     */
    private PositionVO getSelectedPosition() {
        for (PositionVO position : positions) {
            if (position.getDescription().equals(selectedName)) {
                return position;
            }
        }
        return null;
    }
}
