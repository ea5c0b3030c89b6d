/*
 * Holds four strings: a user id, a user seed id, a user pot id and a token; nothing checks them,
 * and any left unset stay null.
 */
package com.calrezo.service.networkservice.httpmodel;

public class PlantSeedRequest {
	private String userId;
	private String userSeedId;
	private String userPotId;
	private String token;
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserSeedId() {
		return userSeedId;
	}
	public void setUserSeedId(String userSeedId) {
		this.userSeedId = userSeedId;
	}
	public String getUserPotId() {
		return userPotId;
	}
	public void setUserPotId(String userPotId) {
		this.userPotId = userPotId;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	
	
}
