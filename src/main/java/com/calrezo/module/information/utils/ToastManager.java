/*
 * Shows a custom toast with an icon, a line of text and an optional second line, built from a
 * given layout through one lazily created shared instance. show compares each request with the
 * last toast shown and decides whether to display it. showToast then inflates the layout and sizes
 * the text from the screen width. The Context is held in a field only while show runs, because
 * initScreenSize reads it from there.
 */
package com.calrezo.module.information.utils;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.main.R;

public class ToastManager {

	private long lastShowTime = 0;
	private long currentTime = 0;
	private String lastMessage;
	private String lastSubMessage;
	private int lastIconRes;

	/**
	 * True until the first show call, which always displays.
	 */
	private boolean first = true;
	private int screenWidth;
	private int screenHeight;

	private Context context;

	private static ToastManager instance = null;

	public static ToastManager getInstance() {
		if (instance == null) {
			instance = new ToastManager();
		}
		return instance;
	}

	/**
	 * 显示自定义Toast, 2秒内相同的内容不重复显示
	 *
	 * @param IconRes 图标的id
	 * @param message 文字
	 * @param subMessage 第二行文字, 为null时不显示
	 * @param toast_layout_res 布局的id
	 */
	public void show(final Context context, int IconRes, String message,
			String subMessage, int toast_layout_res) {
		// Kept for this call so initScreenSize can reach the window service.
		this.context = context;

		if (first) {
			first = false;
			lastShowTime = System.currentTimeMillis();

			lastMessage = message;
			lastSubMessage = subMessage;
			lastIconRes = IconRes;

			Log.i("弹框", "xxxxxx1111=");
			showToast(context, IconRes, message, subMessage, toast_layout_res);
		} else {
			currentTime = System.currentTimeMillis();

			// The 2000 ms window counts from the last toast actually shown, and suppressed calls
			// do not move lastShowTime. For example, message A at 0 ms shows, A at 1500 ms is
			// skipped, and A at 2500 ms shows.
			if ((currentTime - lastShowTime) > 2000) {
				Log.i("弹框", "xxxxxx2222=");
				lastMessage = message;
				lastSubMessage = subMessage;
				lastIconRes = IconRes;

				lastShowTime = currentTime;

				showToast(context, IconRes, message, subMessage,
						toast_layout_res);
			} else {
				// Within the window a toast shows only if its text or icon differs. The second
				// line is not compared, so a change in subMessage alone is dropped.
				if (!lastMessage.equals(message) || lastIconRes != IconRes) {
					Log.i("弹框", "xxxxxx3333=");
					lastMessage = message;
					lastSubMessage = subMessage;
					lastIconRes = IconRes;

					lastShowTime = currentTime;

					showToast(context, IconRes, message, subMessage,
							toast_layout_res);
				}
			}
		}
		// Not kept past the call, so the singleton holds no closed activity.
		this.context = null;
	}

	private void showToast(Context context, int IconRes, String message,
			String subMessage, int toast_layout_res) {
		Toast toast;
		// 在程序里获取刚建立的准换布局
		View my_layout = LayoutInflater.from(context).inflate(
				toast_layout_res, null);
		initScreenSize();

		// 文字控件
		TextView text = (TextView) my_layout.findViewById(R.id.tx_toast);
		// Text is capped at 80% of the screen width, for example 864 px on a 1080 px wide screen.
		text.setMaxWidth((int) (screenWidth * 0.8));
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		// 图片控件
		ImageView image = (ImageView) my_layout.findViewById(R.id.img_toast);

		// 把图片设置到imageView上
		image.setBackgroundResource(IconRes);
		// 设置到文字到textview上
		text.setText(message);

		// 设置第二行的文字 如果第二行文字是空的不显示
		if (subMessage == null) {
			// Without a second line the toast sits at the screen center. With one, it is centered
			// vertically with a y offset of -15.
			toast = new Toast(context);
			toast.setGravity(Gravity.CENTER, 0, 0);

			// 显示第二行的TextView
		} else {

			TextView text2 = (TextView) my_layout.findViewById(R.id.tx_toast_2);
			text2.setText(subMessage);

			// 显示
			toast = new Toast(context);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, -15);

		}
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(my_layout);
		toast.show();

	}

	/**
	 * Must run while the context field is set, which holds only inside show. showToast is called
	 * only from there.
	 */
	private void initScreenSize() {
		// 获取屏幕长宽
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = manager.getDefaultDisplay().getWidth();
		screenHeight = manager.getDefaultDisplay().getHeight();
	}
}
