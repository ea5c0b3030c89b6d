/*
 * Renders a QR code for a given string into an ImageView, using the given logo bitmap when
 * possible. showQrCode first asks QrCodeUtils to write a 400 by 400 version with the logo to a
 * temporary file in app storage, then decodes that file into the view. If writing fails, it falls
 * back to a plain QR bitmap from QrCodeEncoder.
 */
package com.calrezo.module.merchant.bussmanage.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.ImageView;

import com.google.zxing.WriterException;
import com.calrezo.module.qrcode.QrCodeEncoder;
import com.calrezo.module.qrcode.QrCodeUtils;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;

public class QrCodeImageLoader {
	private Bitmap logo;
	private Context context;
	private ImageView imageView = null;
	private String content = null;
	private int color = Color.WHITE;
	private BitmapUtils bitmapUtils;
	
	public QrCodeImageLoader(Context context, ImageView imageView, String content, Bitmap logo, BitmapUtils bitmapUtils){
		this.context = context;
		this.imageView = imageView;
		this.content = content;
		this.logo = logo;
		this.bitmapUtils = bitmapUtils;
	}
	/**
	 * Takes effect only on a later showQrCode call; white, the default, is drawn as black.
	 */
	public void setColor(int color) {
		this.color = color;
	}
	/**
	 * 展示二维码到对应的UI上
	 */
	public void showQrCode(){
		String path = getStorageDirectory(this.context);
		// The millisecond timestamp gives each render its own file name. Files written here are
		// deleted once the render is done.
		path += File.separator + "qr_" + System.currentTimeMillis() + ".jpg";
		int color = this.color == Color.WHITE ? Color.BLACK : this.color;
		if (QrCodeUtils.saveQrCodeWithLogo(this.content, 400, 400, this.logo, path, this.context, color)){
			//设置带LOGO的二维码
			imageView.setImageBitmap(BitmapFactory.decodeFile(path));
		} else {
			//直接展示二维码
			Bitmap bitmapQrcode = null;
			// If encoding throws, the view keeps whatever image it already had.
			try {
				bitmapQrcode = QrCodeEncoder.createQrBitmap(this.content, 400);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			if (bitmapQrcode != null){
				imageView.setImageBitmap(bitmapQrcode);
			}
		}
		// Runs on both paths; File.delete just returns false when nothing was written.
		new File(path).delete();
	}
	
	private String getStorageDirectory(Context context) {
		String absolutePath = "";
		// App-specific external storage is used when it is mounted and available; otherwise the
		// internal files directory is used.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = context.getExternalFilesDir(null);
			if(file!=null){
				absolutePath = file.getAbsolutePath();
			}else{
				absolutePath = context.getFilesDir().getAbsolutePath();
			}
			
		}else{
			absolutePath = context.getFilesDir().getAbsolutePath();
		}
		
		return absolutePath;
	}
}
