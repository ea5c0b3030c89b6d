/*
 * Holds one industry type: its name and the content entries under it. IndustryXmlHandler fills it
 * while parsing; the no-arg constructor leaves both fields null until the setters run.
 */
package com.calrezo.module.merchant.bussmanage.view;

import java.util.List;

/**
 * 行业类型
 */
public class IndustryTypeModel {
	private String name;
	private List<IndustryContentModel> contents;

	public IndustryTypeModel(String name, List<IndustryContentModel> contents) {
		this.name = name;
		this.contents = contents;
	}

	public IndustryTypeModel() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<IndustryContentModel> getContents() {
		return contents;
	}

	public void setContents(List<IndustryContentModel> contents) {
		this.contents = contents;
	}

	@Override
	public String toString() {
		return "HJIndustryTypeModel [name=" + name + ", contentList=" + contents + "]";
	}
}
