package com.calrezo.module.merchant.bussmanage.view;

/**
 * 行业内容模型，包含行业的名称。
 *
 */
public class IndustryContentModel {
	
	private String name;

	
	 /**
     * 构造一个新的 IndustryContentModel 实例。
     */	
	public IndustryContentModel( ) {
		// Leaves name null until setName is called.
		super();
	}
	
	 /**
     * 构造一个带有指定 名称 的新 IndustryContentModel 实例。
     * 
     * @param name 内容名称
     */
	public IndustryContentModel(String name) {
		super();
		this.name = name;
	}
	
	 /**
     * 返回这个 IndustryContentModel 的名称。
     * 
     * @return 返回内容名称。
     */
	public String getName() {
		return name;
	}
	
	 /**
     * 设置这个 IndustryContentModel 的名称。
     * 
     * @param name 内容名称
     */
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		// This text is meant for display or logs; nothing shown here parses it.
		return "HJIndustryContentModel [name=" + name + "]";
	}

	
	
}
