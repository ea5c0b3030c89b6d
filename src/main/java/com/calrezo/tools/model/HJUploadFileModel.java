/*
 * Serializable bean for one file to upload: its path and name, its raw bytes, an uploaded flag and
 * a thumbnail bitmap. The flag starts false and changes only through setUploaded; the byte array
 * is stored and returned as the same reference.
 */
package com.calrezo.tools.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class HJUploadFileModel implements Serializable {
	private String path;
	private String name;
	private byte[] data;
	private boolean uploaded = false;
	private Bitmap thumbnail;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public boolean isUploaded() {
		return uploaded;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}
}
