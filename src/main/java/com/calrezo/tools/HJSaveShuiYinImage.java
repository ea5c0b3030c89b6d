/*
 * Stamps a photo file with a text watermark and the current time taken from a web server's HTTP
 * Date header, then writes the result over the same file. loadWithWatermark either does the work
 * on the calling thread and returns the bitmap, or starts a new thread and returns null at once.
 * In the second case the outcome reaches the SaveCallback through the Handler: message 1 carries
 * the saved bitmap, 2 signals a write failure, and 3 a failed time lookup, which also shows a
 * toast.
 */
package com.calrezo.tools;

import com.calrezo.main.util.ToastUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class HJSaveShuiYinImage {

	/** Web site whose HTTP Date header gives the watermark's time; runs and tests point it at this machine. */
	public static String timeSource = "http://www.360.cn";

	private Context context;
	/**
	 * Read when a message is handled, not when work starts, so a listener set after
	 * loadWithWatermark still receives the result.
	 */
	private SaveCallback listener;

	public HJSaveShuiYinImage(Context context) {
		this.context = context;
	}

	public void setListener(SaveCallback listener) {
		this.listener = listener;
	}

	/**
	 * path:表示图片的路径 isAsync：是否异步执行
	 */
	public Bitmap loadWithWatermark(final String path, final boolean isAsync) {
		if (isAsync) {
			// 开启子线程
			new Thread(new Runnable() {

				@Override
				public void run() {
					addWatermark(path, isAsync);
				}
			}).start();
		} else {
			return addWatermark(path, isAsync);
		}
		return null;
	}

	@SuppressLint("SimpleDateFormat")
	private Bitmap addWatermark(String path, boolean isAsync) {
		Date date;
		URLConnection uc = null;
		try {
			// 获取时间
			URL url = new URL(timeSource);//取得资源对象  
		    uc = url.openConnection();//生成连接对象  
		    uc.connect(); //发出连接  
		    // getDate returns 0 when the reply has no Date header, and the device clock is used
		    // then.
		    long ld = uc.getDate(); //取得网站日期时间
		    Log.i("__save", "uc.getDate() = " + ld);
		    if(ld == 0)
		    	ld = System.currentTimeMillis();
		    date = new Date(ld);
		} catch (Exception e) {
			handler.sendEmptyMessage(3);
			return null;
		} finally {
			if (uc instanceof HttpURLConnection)
				((HttpURLConnection) uc).disconnect();
		}
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// Decodes at a quarter of width and height in RGB_565, so a 4000x3000 photo becomes
		// 1000x750 before watermarking and saving.
		opt.inSampleSize = 4;
		Bitmap image = BitmapFactory.decodeFile(path, opt);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		String timeStr = formatter.format(date);
		Log.i("__save", "time = " + timeStr);
		//需要修正图片带给WaterMark的影响
		int orientation = AppUtils.getExifDegree(path);
		image = AppUtils.rotateBitmap(orientation, image);
		// 加水印
		Bitmap watermarkBitmap = WatermarkUtils.addWatermark(image, "全城WiFi",
				timeStr, context, orientation, isAsync);
		// 保存
		File file = new File(path);
		FileOutputStream fOut = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			fOut = new FileOutputStream(file);
			// Failure messages go out only in the asynchronous mode, and the method still returns
			// the watermarked bitmap when saving failed.
			watermarkBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
			fOut.flush();
			fOut.close();

			// 回调通知
			if (isAsync)
				handler.obtainMessage(1, watermarkBitmap).sendToTarget();
		} catch (FileNotFoundException e) {
			if (isAsync)
				handler.sendEmptyMessage(2);
		} catch (IOException e) {
			if (isAsync)
				handler.sendEmptyMessage(2);
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
				}
			}
		}

		return watermarkBitmap;
	}

	/**
	 * Built with the no-argument constructor, it posts to the Looper of the thread that constructs
	 * this object, which therefore needs a Looper, usually the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // success
				if (listener != null)
					listener.onSaveSuccess((Bitmap) msg.obj);
				break;
			case 2:
				if (listener != null)
					listener.onSaveFailed();
				break;
			case 3:
				if (listener != null) {
					listener.onTimeSyncFailed();
				}
				ToastUtil.showToast(context, "同步网络时间失败，请确保网络畅通,才能添加水印");
				break;
			}
		}

	};

	public interface SaveCallback {
		public void onSaveSuccess(Bitmap bitmap);

		public void onSaveFailed();

		public void onTimeSyncFailed();
	}
}
