package com.calrezo.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calrezo.tools.AppUtils;
import com.lidroid.xutils.BitmapUtils;

/**
 * 网络图片控件。setImageUrl loads the image at the URL (or a local file path) into this view
 * through the app's image loader; a null or empty URL clears the image.
 */
public class HJSimpleDraweeView extends ImageView {

    private BitmapUtils bitmapUtils;

    public HJSimpleDraweeView(Context context) {
        super(context);
    }

    public HJSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HJSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 加载网络图片 */
    public void setImageUrl(String url) {
        if (url == null || url.length() == 0) {
            setImageDrawable(null);
            return;
        }
        if (bitmapUtils == null) {
            bitmapUtils = AppUtils.getBitmapUtils(getContext());
        }
        bitmapUtils.display(this, url);
    }
}
