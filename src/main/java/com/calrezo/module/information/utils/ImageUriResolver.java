/*
 * Turns an image Uri from a picker result into a MediaStore content Uri when it uses the file
 * scheme. It does this by looking up the image id whose stored DATA path matches the decoded file
 * path. Any other scheme, or a path with no match, returns the Uri from the Intent unchanged.
 */
package com.calrezo.module.information.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUriResolver {

	/**
	 * 转换图象操作返回的URI为实际使用的URI
	 * 
	 * @param data
	 *          返回的URI
	 * @param context
	 *          上下文对象
	 * @return Uri 实际使用的URI
	 */
	public static Uri resolveImageUri(Intent data, Context context) {
		Uri astooritonodeUri = data.getData();
		String scheme = astooritonodeUri.getScheme();
		if (scheme.equals("file")) {
			String path = astooritonodeUri.getEncodedPath();
			if (path != null) {
				// Decoded because the query compares against plain file paths, so for example %20
				// becomes a space.
				path = Uri.decode(path);
				ContentResolver cr = context.getContentResolver();
				StringBuffer buff = new StringBuffer();
				buff.append("(")
						.append(MediaStore.Images.ImageColumns.DATA)
						.append("=")
						.append("?")
						.append(")");
				Cursor cur = cr.query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] {
							MediaStore.Images.ImageColumns._ID
							},
						buff.toString(),
						new String[] {
							path
							},
						null);
				int index = 0;
				if (cur != null) {
					// If several rows match, the last row's id wins. No match leaves index at 0.
					for(cur.moveToFirst();!cur.isAfterLast(); cur.moveToNext()){
						index = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
					}
					cur.close();
				}
				if (index != 0) {
					Uri uri_temp = Uri
							.parse("content://media/external/images/media/"
									+ index);
					if (uri_temp != null) {
						astooritonodeUri = uri_temp;
					}
				}
			}
		}
		return astooritonodeUri;
	}
}
