/*
 * A SAX handler that turns "type" elements with nested "content" elements into a list of
 * IndustryTypeModel. Each type start opens a new model with an empty content list. Each content
 * end appends the current entry to that model, and each type end appends the model to models. Read
 * getModels only after parsing finishes.
 */
package com.calrezo.module.merchant.bussmanage.view;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 行业信息XML解析
 */
public class IndustryXmlHandler extends DefaultHandler {
	
	private List<IndustryTypeModel> models = new ArrayList<IndustryTypeModel>();
	private IndustryTypeModel household = new IndustryTypeModel();
	private IndustryContentModel content = new IndustryContentModel();
	
	public List<IndustryTypeModel> getModels() {
		return models;
	}

	@Override
	public void startDocument() throws SAXException {
		// 文档开始
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// 一旦遇到type开始标记,以下的内容都是属于这个type
		if (qName.equals("type")) {
			household = new IndustryTypeModel();
			// Takes the first attribute whatever its name. An element with no attributes gets a
			// null name, since getValue returns null for an out-of-range index.
			household.setName(attributes.getValue(0));
			household.setContents(new ArrayList<IndustryContentModel>());
			
		//一旦遇到content开始标记
		} else if (qName.equals("content")) {
			content = new IndustryContentModel();
			content.setName(attributes.getValue(0));
			
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// 一旦遇到content结束标记
		if (qName.equals("content")) {
			// A content closed outside any type goes into the initial placeholder model, which is
			// never added to models.
			household.getContents().add(content);
			
		// 一旦遇到type结束标记
		} else if (qName.equals("type")) {
			models.add(household);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}
	
}
