/*
 * Groups two lists, seed entries and gains entries, as concrete ArrayList fields behind plain
 * getters and setters; both stay null until a setter fills them.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.ArrayList;

public class UserStorageList {

	private ArrayList<UserSeedList> userSeedList;
	private ArrayList<UserGainsVO> userGainsVO;

	public ArrayList<UserSeedList> getUserSeedList() {
		return userSeedList;
	}

	public void setUserSeedList(ArrayList<UserSeedList> userSeedList) {
		this.userSeedList = userSeedList;
	}

	public ArrayList<UserGainsVO> getUserGainsVO() {
		return userGainsVO;
	}

	public void setUserGainsVO(ArrayList<UserGainsVO> userGainsVO) {
		this.userGainsVO = userGainsVO;
	}
}
