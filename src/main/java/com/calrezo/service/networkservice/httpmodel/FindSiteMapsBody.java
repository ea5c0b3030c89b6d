/*
 * Bundles several content lists into one object: site maps, user hobby strings, news, jokes,
 * videos and articles. Each is a concrete ArrayList, stored and returned by reference, and null
 * until set.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.ArrayList;

public class FindSiteMapsBody {
	private ArrayList<SiteMapVO> siteMaps;
	private ArrayList<String> userHobbys;
	public ArrayList<SiteMapVO> getSiteMaps() {
		return siteMaps;
	}
	public void setSiteMaps(ArrayList<SiteMapVO> siteMaps) {
		this.siteMaps = siteMaps;
	}
	public ArrayList<String> getUserHobbys() {
		return userHobbys;
	}
	public void setUserHobbys(ArrayList<String> userHobbys) {
		this.userHobbys = userHobbys;
	}
	public ArrayList<NewsVO> getNewsList() {
		return newsList;
	}
	public void setNewsList(ArrayList<NewsVO> newsList) {
		this.newsList = newsList;
	}
	public ArrayList<JokesVO> getJokeList() {
		return jokeList;
	}
	public void setJokeList(ArrayList<JokesVO> jokeList) {
		this.jokeList = jokeList;
	}
	public ArrayList<VideoDetail> getVideoList() {
		return videoList;
	}
	public void setVideoList(ArrayList<VideoDetail> videoList) {
		this.videoList = videoList;
	}
	public ArrayList<ArticlesVO> getArticleList() {
		return articleList;
	}
	public void setArticleList(ArrayList<ArticlesVO> articleList) {
		this.articleList = articleList;
	}
	/**
	 * These four fields sit after the accessors that use them; Java resolves fields anywhere in
	 * the class body, so their position has no effect.
	 */
	private ArrayList<NewsVO> newsList;
	private ArrayList<JokesVO> jokeList;
	private ArrayList<VideoDetail> videoList;
	private ArrayList<ArticlesVO> articleList;
}
