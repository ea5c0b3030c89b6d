/*
 * Pops up a list of validation-record choices. The constructor inflates the layout, fills a
 * ListView through ValidationPopupAdapter, sizes it by item count, and sets up a focusable,
 * outside-touchable popup with a transparent background. Tapping a row reports its position and
 * dismisses the popup, and dismissal restores the host window's alpha to 1. Both behaviours are
 * registered only when a listener is given.
 */
package com.calrezo.module.merchant.promotemanage.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calrezo.main.R;
import com.calrezo.module.merchant.promotemanage.activity.HJValidationRecordActivity;
import com.calrezo.module.merchant.promotemanage.adapter.ValidationPopupAdapter;
import com.calrezo.tools.HJBasePopupWindow;

import java.util.List;

/**
 * 类描述：验证记录 弹窗
 */
public class ValidationPopup extends HJBasePopupWindow {

    private Context context;
    private List<String> items;
    private OnPositionSelectedListener listener;

    private View contentView;
    private ListView listView;
    private ValidationPopupAdapter adapter;

    public ValidationPopup(Context context, List<String> items, OnPositionSelectedListener listener) {

        super(context);
        this.context = context;
        this.items = items;
        this.listener = listener;

        contentView = LayoutInflater.from(context).inflate(R.layout.layout_validation_popup, null);
        // bindViews() has to come first, because bindListeners() sets the click handler on the
        // ListView it finds.
        bindViews();
        bindListeners();

        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // This runs after adjustListHeight() inside bindViews(), so the window height ends up as
        // WRAP_CONTENT while the ListView keeps the fixed pixel height set there.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    private void bindViews() {

        listView = (ListView) contentView.findViewById(R.id.list_popup_validation);
        adapter = new ValidationPopupAdapter(context, items);
        listView.setAdapter(adapter);

        //实现ListView的高度自适应
        adjustListHeight(listView, 5);
    }

    private void bindListeners() {

        if (listener != null) {

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position is the row's index in items, reported before the popup closes.
                    listener.onItemSelected(position);
                    dismiss();
                }
            });

            setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The context must be an HJValidationRecordActivity, or the cast throws
                    // ClassCastException on dismiss; the window's alpha is set back to fully
                    // opaque.
                    WindowManager.LayoutParams params = ((HJValidationRecordActivity) context).getWindow().getAttributes();
                    params.alpha = 1f;
                    ((HJValidationRecordActivity) context).getWindow().setAttributes(params);
                }
            });
        }
    }


    public interface OnPositionSelectedListener {
        void onItemSelected(int position);
    }




    private static int dpToPx(Context context, float dpValue) {
        Log.i("sssssss", "dpValue="+dpValue);
        float scale = context.getResources().getDisplayMetrics().density;
        Log.i("sssssss", "pxValue="+(int) (dpValue * scale + 0.5f));
        // Adding 0.5 before truncating rounds to the nearest pixel; e.g. 41dp at density 1.5 gives
        // 61.5 + 0.5 = 62.
        return (int) (dpValue * scale + 0.5f);
    }

    /*
     * 按条目数设置ListView和弹窗的高度，每项41dp，最多按5项计算
     */
    public void adjustListHeight(ListView listview, int high) {
        // Each row counts as 41dp. Fewer than five rows give count × 41dp (3 rows give 123dp, and
        // an empty list gives 0), while five or more are capped at 205dp, so longer lists scroll
        // inside that height.
        int height = 0;
        if (items.size()<5){
            height = dpToPx(context, items.size()*41);
        }else {
            height = dpToPx(context, 205);
        }
        Log.i("sssssss", "height="+height);
        this.setHeight(height);
        ViewGroup.LayoutParams params = listview.getLayoutParams();
        params.height = height;
        listview.setLayoutParams(params);
    }

}
