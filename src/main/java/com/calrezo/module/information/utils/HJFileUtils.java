/*
 * Builds file paths under one app folder in the app's external or internal cache directory, and
 * reads and writes bitmaps and text files there. The constructor copies both cache paths from a
 * Context into static fields, so every instance shares the paths set by the latest construction,
 * and they stay null until one is built. Each file method calls getAppDir on every use, so the
 * directory is chosen again each time from the current storage state. The writers create the
 * folder first if it is missing.
 */
package com.calrezo.module.information.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.calrezo.tools.AppUtils;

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

/**
 * SD卡文件操作
 */
public class HJFileUtils {
	/**
	 * Static, so it is set by whichever instance was constructed last. It stays null if the
	 * Context gave no external cache directory, and getAppDir then takes that as a reason to use
	 * the internal path.
	 */
	private static String externalCachePath = null;
	private static String internalCachePath = null;
	private static final String appDirName = "/city-WiFi";
	private static final String apkFileName = "/citywifi.apk";

	public HJFileUtils(Context mContext){
		if (mContext.getExternalCacheDir() != null) {
			externalCachePath = mContext.getExternalCacheDir().getPath();
		}
		if (mContext.getCacheDir() != null) {
			internalCachePath = mContext.getCacheDir().getPath();
		}
		
	}

	/**
	 * 文件路径
	 */
	public String getAppDir() {
		Log.i("拒绝了", "****333333*******" + externalCachePath
				+ appDirName + "//////////"
				+ internalCachePath + appDirName);
		// Internal cache is used when storage is not mounted and is removable, or when there is no
		// external cache path. Otherwise the external path is used, even when it is not mounted.
		if ((!"mounted".equals(Environment.getExternalStorageState())
				&& Environment.isExternalStorageRemovable()) || externalCachePath == null) {// 判断扩展卡是否会移动
			return internalCachePath + appDirName;
		}
		return externalCachePath + appDirName;
	}

	/**
	 * apk的文件路径
	 */
	public String getApkPath() {
		Log.i("拒绝了", "****333333*******" + externalCachePath
				+ appDirName + "//////////"
				+ internalCachePath + appDirName);
		// Checks only the mounted state, not removability or a null external path, so it can pick
		// a different directory than getAppDir. The apk sits directly in the cache directory, not
		// in the app folder.
		if (Environment.getExternalStorageState().equals("mounted")) {
			return externalCachePath + apkFileName;
		}
		return internalCachePath + apkFileName;
	}

	public String getFilePath(String url) {
		// Callers that later check or load this file must pass the encoded name, not the raw url,
		// because the other methods here join their argument to the folder unchanged.
		String fileName = AppUtils.encodeName(url);
		return getAppDir() + File.separator + fileName;
	}

	/**
	 * 存储图像
	 * 
	 * @param fileName
	 *            图片文件名称
	 * @param bmp
	 *            图片
	 *
	 * @throws IOException
	 */
	public void saveBitmap(String fileName, Bitmap bmp) throws IOException {
		// A null bitmap is ignored without error, so callers cannot tell a skipped save from a
		// written one.
		if (bmp == null) {
			System.out.println("下载为空");
			return;
		}
		String path = getAppDir();
		System.out.println("保存文件:" + path + fileName);
		File appDir = new File(path);
		if (!appDir.exists()) {
			appDir.mkdirs();
		}
		File file = new File(path + File.separator + fileName);
		// createNewFile returns false when the file already exists. The stream below truncates it
		// either way, so an old image is replaced.
		file.createNewFile();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			// Written as JPEG at quality 100. The stream is closed in finally even if compress or
			// flush throws, and the IOException still reaches the caller.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * 加载图片
	 * 
	 * @return 不存在时返回null
	 */
	public Bitmap loadBitmap(String url) {
		// BitmapFactory.decodeFile gives null when the file is missing or cannot be decoded. The
		// argument is a file name inside the app folder, not a url.
		return BitmapFactory.decodeFile(getAppDir() + File.separator + url);
	}

	/**
	 * 文件是否存在
	 */
	public boolean fileExists(String fileName) {
		File file = new File(getAppDir() + File.separator +fileName);
		return file.exists();
	}

	/**
	 * 文件大小
	 */
	public long getFileLength(String fileName) {
		File file = new File(getAppDir() + File.separator + fileName);
		// File.length is 0 for a missing file, so 0 does not tell an empty file from an absent
		// one.
		return file.length();
	}

	/**
	 * 删除所有文件
	 */
	public void clearAppDir() {
		File dir = new File(getAppDir());
		if (dir.exists()) {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				// Only direct children are deleted. A child folder that still holds files will not
				// delete, and the delete of the app folder below then fails too, with no error
				// reported.
				for (int i = 0; i < children.length; i++) {
					new File(dir, children[i]).delete();// 删除所有文件
				}
			}
			dir.delete();// 删除文件夹
		}
	}

	/**
	 * 写入文本文件
	 */
	public void writeTextFile(String str, String fileName) {
		try {
			String path = getAppDir();// 获取路径
			/************建立文件夹*******************/
			File appDir = new File(path);
			if (!appDir.exists()) {
				appDir.mkdirs();
			}
			/*****************建立文件*****************/
			File file = new File(path + File.separator + fileName);
			if (!file.exists()) {
				file.createNewFile();// 若不存在则自动创建
			}
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file, false), "UTF-8"));
			try {
				out.write(str);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取文本文件
	 *
	 */
	public String readTextFile(String fileName) {
		String tmp = "";
		try {
			String path = getAppDir();// 获取路径
			/************建立文件夹*******************/
			File appDir = new File(path);
			if (!appDir.exists()) {
				appDir.mkdirs();
			}
			/*****************建立文件*****************/
			File file = new File(path + File.separator + fileName);
			if (!file.exists()) {
				// A missing file is created empty, so the read below finds no line.
				file.createNewFile();// 若不存在则自动创建
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "UTF-8"));
			try {
				// Only the first line is read. readLine gives null on an empty file, so a new or
				// empty file returns null. The initial empty string is returned only when an
				// exception stops the method before this line.
				tmp = in.readLine();
			} finally {
				in.close();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return tmp;

	}

}
