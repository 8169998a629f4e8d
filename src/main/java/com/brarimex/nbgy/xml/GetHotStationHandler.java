/*
 * Collects News elements into a list of NewsDefault items, each holding a title and content taken
 * from its child elements. A News start tag creates the item, and the closing tag appends it to
 * the list that getObjects returns.
 */
package com.brarimex.nbgy.xml;

import com.brarimex.nbgy.models.NewsDefault;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetHotStationHandler extends BaseParserHandler{
	private List<NewsDefault> newsDefaults;
	private NewsDefault newsDefault;
	private Object currentEleName;
	private String rootEleName="News";
	@Override
	public void startDocument() throws SAXException {
		// A new list for each document, so items from an earlier parse are not kept.
		newsDefaults = new ArrayList<NewsDefault>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if(("News").equals(localName))
		{
			newsDefault = new NewsDefault();
		}
		currentEleName = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if("News".equals(localName))
		{
			newsDefaults.add(newsDefault);
		}else
		{
			// Clearing the name after Title or Content closes stops the whitespace between tags
			// from being added to the content.
			currentEleName = "";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String content = new String(ch, start, length);

		if ("Title".equals(currentEleName)) {		
			this.newsDefault.Title = content;
		}
		else if ("Content".equals(currentEleName)) {		
			// Content is appended because long text can arrive across several characters calls.
			this.newsDefault.Content += content;
		}
	}

	@Override
	public Object getObjects() {
		return this.newsDefaults;
	}

}
