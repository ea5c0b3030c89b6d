/*
 * Supplies the three coupon-type labels to the CustomerTypeDialog base through items(), and adapts
 * the caller's OnSelectListener to the base class's OnTypeSelectedListener, so the picked label
 * reaches the caller unchanged.
 */
package com.calrezo.module.merchant.promotemanage.util;

import android.app.Dialog;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * 卡券类型选择器：the customer-type wheel (dialog_percent) offering 减免券、折扣券 or 免费券.
 */
public class CouponTypePicker extends CustomerTypeDialog {

    public CouponTypePicker(Context context, Dialog dialog) {
        super(context, dialog);
    }

    public void show(String selectItem, final OnSelectListener listener) {
        // The anonymous wrapper only forwards the type string; selectItem is passed on as given.
        super.show(selectItem, new OnTypeSelectedListener() {
            @Override
            public void onTypeSelected(String type) {
                listener.onSelected(type);
            }
        });
    }

    @Override
    protected List<String> items() {
        return Arrays.asList("减免券", "折扣券", "免费券");
    }

    public interface OnSelectListener {
        //获取选择的卡券类型的接口
        void onSelected(String type);
    }
}
