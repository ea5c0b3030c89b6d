/*
 * Resolves where the app keeps cached files, the external cache when available and the internal
 * cache otherwise. It also offers helpers to save and load bitmaps, test and size files, write and
 * read one line of UTF-8 text, and clear the app folder. The constructor records both cache roots
 * in static fields, so every instance shares the roots of the latest construction. The file
 * helpers take a path relative to getAppDir and join it with a separator.
 */
package com.calrezo.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class HJFileUtils {

	private static final String cityWifiDir = "/city-WiFi";// 存放缓存
	private static final String apkFileName = "/citywifi.apk";
	private static final String iApkFileName = "/icitywifi.apk";
	private static final String bitmapDir = "/bitmap";
	private static String externalCacheDir = null;
	private static String internalCacheDir = null;

	/**
	 * A root the context cannot provide keeps its previous static value instead of being reset.
	 */
	public HJFileUtils(Context context) {
		if(context.getExternalCacheDir() != null)
			externalCacheDir = context.getExternalCacheDir().getPath();
		if(context.getCacheDir() != null)
			internalCacheDir = context.getCacheDir().getPath();
	}

	/*
	 * 获取App存放文件的路径
	 */
	public String getAppDir() {
		Log.i("拒绝了","****333333*******"+externalCacheDir + cityWifiDir + 
				"//////////"+ internalCacheDir + cityWifiDir);
		// Picks external cache when there is one and media is mounted or storage is not removable.
		// The other path methods check only the mounted state, so they can pick a different root.
		if (externalCacheDir != null && ("mounted".equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()))
			return externalCacheDir + cityWifiDir;// 返回Sdcard目录
		else
			return internalCacheDir + cityWifiDir;// 返回内部目录
	}

	/*
	 * 获取请求的图片存放路径
	 */
	public String getBitmapDir() {
		String path;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			path = externalCacheDir + bitmapDir;
		else
			path = internalCacheDir + bitmapDir;
		Log.i("HJPhotosGridView", "imagePath == " + path);
		File file = new File(path);
		// Unlike getAppDir, this creates the directory and returns it with a trailing separator,
		// so a file name can be appended directly.
		if (!file.exists())
			file.mkdirs();
		return path + File.separator;
	}
	/*
	 * 获取保存APK的路径
	 */
	public String getApkPath() {
		Log.i("拒绝了","****333333*******"+externalCacheDir + cityWifiDir + 
				"//////////"+ internalCacheDir + cityWifiDir);
		// The APK file sits directly in the cache root, not in the app subfolder.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return externalCacheDir + apkFileName;
		else
			return internalCacheDir + apkFileName;
	}

	/*
	 * 获取保存iAPK的路径
	 */
	public String getIApkPath() {
		Log.i("拒绝了","****333333*******"+externalCacheDir + cityWifiDir + 
				"//////////"+ internalCacheDir + cityWifiDir);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return externalCacheDir + iApkFileName;
		else
			return internalCacheDir + iApkFileName;
	}
	/*
	 * 通过文件名获取文件路径 -> 存放路径/encodeName(name)
	 */
	public String getFilePath(String name) {
		// The name goes through AppUtils.encodeName before being joined to the app folder; this
		// method does not create the folder.
		name = AppUtils.encodeName(name);
		return getAppDir() + File.separator + name;
	}

	/*
	 * 保存图片到App存放文件的路径
	 */
	public void saveBitmap(String path, Bitmap bmp) throws IOException {
		// A null bitmap returns after printing a message; no file is written and nothing is
		// thrown.
		if (bmp == null)
			System.out.println("下载为空");
		else {
			String root = getAppDir();
			System.out.println("保存文件:" + root + path);

			File folder = new File(root);
			if (!folder.exists()) {
				folder.mkdirs();
			}

			File file = new File(root + File.separator + path);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				// Written as JPEG at quality 100 whatever the file name says; the stream is closed
				// in finally even when compress or flush throws.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		}
	}

	/*
	 * 获取本地图片
	 */
	public Bitmap loadBitmap(String path) {
		String root = getAppDir();
		// Gives null when the file is missing or cannot be decoded, as BitmapFactory.decodeFile
		// does.
		return BitmapFactory.decodeFile(root + File.separator + path);
	}

	/*
	 * 判断本地文件是否存在
	 */
	public boolean fileExists(String path) {
		String root = getAppDir();
		return new File(root + File.separator + path).exists();
	}

	/*
	 * 获取本地文件大小
	 */
	public long fileLength(String path) {
		String root = getAppDir();
		// File.length returns 0 for a missing file, so 0 here does not show that the file exists.
		return new File(root + File.separator + path).length();
	}

	/*
	 * 清除当前App文件夹下面的文件
	 */
	public void clearAppDir() {
		// 清除App文件夹
		File folder = new File(getAppDir());
		// Only direct children are deleted, and File.delete removes a directory only when it is
		// empty, so a non-empty subfolder keeps both itself and the app folder in place.
		if (folder.exists()) {
			if (folder.isDirectory()) {
				String[] children = folder.list();
				// 删除目录中的文件
				for (int i = 0; i < children.length; i++) {
					new File(folder, children[i]).delete();
				}
			}
			folder.delete();
		}
	}

	/*
	 * 写入文字
	 */
	public void writeText(String info, String path) {
		// Content replaces what the file held; an IOException is printed and not rethrown.
		try {
			String sdCardRoot = getAppDir();

			// 判断文件目录是否存在
			File dir = new File(sdCardRoot);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// 判断目录下的文件是否存在
			File file = new File(sdCardRoot + File.separator + path);
			if (!file.exists()) {
				file.createNewFile();
			}

			// 参数false表示覆盖原有内容
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file, false), "UTF-8"));
			try {
				writer.write(info);
				writer.flush();
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 读出文字
	 */
	public String readText(String path) {
		// Returns only the first line. A missing file is created empty, and readLine on an empty
		// file gives null, so null can be returned; an I/O failure leaves the empty string.
		String readStr = "";
		String sdcardRoot;
		BufferedReader reader;

		try {

			sdcardRoot = getAppDir();
			// 判断文件目录是否存在
			File dir = new File(sdcardRoot);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// 判断目录下的文件是否存在
			File file = new File(sdcardRoot + File.separator + path);
			if (!file.exists()) {
				file.createNewFile();
			}

			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "UTF-8"));

			try {
				readStr = reader.readLine();
			} finally {
				reader.close();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return readStr;
	}

}
