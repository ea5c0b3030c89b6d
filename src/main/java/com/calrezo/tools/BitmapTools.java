/*
 * Loads an image from a URL through the BitmapUtils that AppUtils supplies, and reports the
 * outcome to a BitmapLoadListener together with the URL and list position of that request. Each
 * showImage call builds a fresh, unattached ImageView sized to the given width and height and
 * stores the URL and position in its tags. It then passes the view to BitmapUtils.display, whose
 * callback reads those tags back from the view it receives and forwards them to onLoaded or
 * onFailed.
 */
package com.calrezo.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.hjtoolslibrary.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

/*
 * 图片加载工具：
 *  1.统一使用项目中的BitmapUtils加载图片
 *  2.提供回调接口，反馈图片加载结果
 * 
 * params：
 * -- url：请求的链接
 * -- position：图片的位置
 * -- picWidth、picHeight：存放图片的控件的宽高
 * -- listener：请求回调接口
 */
public class BitmapTools {

	private Context context;
	private BitmapUtils bitmapUtils;
	private BitmapLoadListener listener;

	public BitmapTools(Context mContext) {
		this.context = mContext;
	}

	public void showImage(String url, int position, int picWidth,
			int picHeight, BitmapLoadListener listener) {
		this.listener = listener;
		bitmapUtils = AppUtils.getBitmapUtils(context);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(picWidth, picHeight);
		ImageView imageView = new ImageView(context);
		imageView.setTag(R.id.id_url, url);
		imageView.setTag(R.id.id_position, position);
		imageView.setLayoutParams(lp);
		// The uri argument of each callback is not used; the URL reported is the one tagged on the
		// view, and the position is unboxed from its Integer tag, so each result names the request
		// that produced it.
		bitmapUtils.display(imageView, url, new BitmapLoadCallBack<View>() {

			@Override
			public void onLoadCompleted(View container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				notifyLoaded((ImageView) container, uri, bitmap, config, from);
			}

			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {
				notifyFailed((ImageView) container, uri, drawable);
			}

			public void notifyLoaded(ImageView imageView, String uri,
					Bitmap bitmap, BitmapDisplayConfig config,
					BitmapLoadFrom from) {
				// With no listener the result is dropped.
				if (listener != null)
					listener.onLoaded(bitmap,
							(String) imageView.getTag(R.id.id_url),
							(int) imageView.getTag(R.id.id_position));
			}

			public void notifyFailed(ImageView imageView, String uri,
					Drawable drawable) {
				if (listener != null)
					listener.onFailed((String) imageView.getTag(R.id.id_url),
							(int) imageView.getTag(R.id.id_position));
			}

		});
	}

	/*
	 * 图片加载异步回调
	 */
	public static interface BitmapLoadListener {

		public void onLoaded(Bitmap bitmap, String url, int position);

		public void onFailed(String url, int position);
	}

}
