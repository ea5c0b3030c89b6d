/*
 * Describes one pot: its ids, status, linked seed id, count, seed name, pot name and two dates.
 * Every field, counts and dates included, is a String, so callers parse before arithmetic or date
 * comparison; compared as text, "9" sorts after "10".
 */
package com.calrezo.service.networkservice.httpmodel;

public class PotLst {
	private String userPotId;
	private String userId;
	private String status;
	private String userSeedId;
	/**
	 * count is text; Integer.parseInt throws NumberFormatException on null or non-digit input, so
	 * guard before converting.
	 */
	private String count;
	private String seedName;
	private String lastUpdateDate;
	private String potName;
	private String growDate;
	
	
	/**
	 * Sits before the accessors but reads the fields directly, covering all nine in declaration
	 * order; null fields print as null.
	 */
	@Override
	public String toString() {
		return "PotLst [userPotId=" + userPotId + ", userId=" + userId
				+ ", status=" + status + ", userSeedId=" + userSeedId
				+ ", count=" + count + ", seedName=" + seedName
				+ ", lastUpdateDate=" + lastUpdateDate + ", potName=" + potName
				+ ", growDate=" + growDate + "]";
	}
	public String getUserPotId() {
		return userPotId;
	}
	public void setUserPotId(String userPotId) {
		this.userPotId = userPotId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getUserSeedId() {
		return userSeedId;
	}
	public void setUserSeedId(String userSeedId) {
		this.userSeedId = userSeedId;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getSeedName() {
		return seedName;
	}
	public void setSeedName(String seedName) {
		this.seedName = seedName;
	}
	public String getLastUpdateDate() {
		return lastUpdateDate;
	}
	public void setLastUpdateDate(String lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}
	public String getPotName() {
		return potName;
	}
	public void setPotName(String potName) {
		this.potName = potName;
	}
	public String getGrowDate() {
		return growDate;
	}
	public void setGrowDate(String growDate) {
		this.growDate = growDate;
	}
	
	
}
