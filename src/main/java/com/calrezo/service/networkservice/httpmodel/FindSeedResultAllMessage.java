/*
 * Pairs a FindSeedsPages page descriptor with an ArrayList of FindSeedResult; both accessors
 * require the concrete ArrayList type, not any List.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.ArrayList;

public class FindSeedResultAllMessage {
	private FindSeedsPages page;
	private ArrayList<FindSeedResult> resultList;
	public FindSeedsPages getPage() {
		return page;
	}
	public void setPage(FindSeedsPages page) {
		this.page = page;
	}
	public ArrayList<FindSeedResult> getResultList() {
		return resultList;
	}
	public void setResultList(ArrayList<FindSeedResult> resultList) {
		this.resultList = resultList;
	}
	
	
}
