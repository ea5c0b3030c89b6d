/*
 * Holds one channel's title and an integer sort order as a plain mutable value, with a getter and
 * setter for each.
 */
package com.calrezo.module.news.data;

/**
 * 标题实体类，标题包含：1）标题名：如新闻、财经、数学等，2）排序：用来记录哪些是常用标题，哪些是更多标题
 */
public class ChannelItem {

	private String title;// 标题名称 （新闻、体育、财经...）

	private int sortOrder;// 排序 （1，2，3，4，5，6, 7...）

	public ChannelItem(String title, int sortOrder) {
		super();
		this.title = title;
		this.sortOrder = sortOrder;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
}
