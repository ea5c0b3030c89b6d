/*
 * Describes one seed entry with id, name, type, description, image URL and two counts. The counts
 * are strings, so comparing seedCount with totalCount needs parsing first; compared as text, "10"
 * sorts before "9". All fields start null and nothing validates them.
 */
package com.calrezo.service.networkservice.httpmodel;

public class FindSeedResult {
	private String seedId;
	private String seedCount;
	private String totalCount;
	private String seedName;
	private String type;
	private String description;
	private String imgUrl;
	public String getSeedId() {
		return seedId;
	}
	public void setSeedId(String seedId) {
		this.seedId = seedId;
	}
	public String getSeedCount() {
		return seedCount;
	}
	public void setSeedCount(String seedCount) {
		this.seedCount = seedCount;
	}
	public String getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}
	public String getSeedName() {
		return seedName;
	}
	public void setSeedName(String seedName) {
		this.seedName = seedName;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	/**
	 * Lists every field in declaration order for logging; null fields appear as null.
	 */
	@Override
	public String toString() {
		return "FindSeedResult [seedId=" + seedId + ", seedCount=" + seedCount
				+ ", totalCount=" + totalCount + ", seedName=" + seedName
				+ ", type=" + type + ", description=" + description
				+ ", imgUrl=" + imgUrl + "]";
	}
	
	
}
