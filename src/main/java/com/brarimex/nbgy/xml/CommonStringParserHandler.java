/*
 * Gathers every piece of character data the parser reports, from any element, into one string that
 * getObjects returns.
 */
package com.brarimex.nbgy.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CommonStringParserHandler extends BaseParserHandler {
	private String xmlContent = "";
	private Object currentEleName;
	private String rootEleName = "string";

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The root check has an empty body, so every start tag only updates currentEleName.
		if (rootEleName.equals(localName))
			;
		currentEleName = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (rootEleName.equals(localName)) {

		}
		else
		{
			currentEleName = "";
		}
			
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String content = new String(ch, start, length);
		// All text is appended no matter which element is current, so whitespace between elements
		// is kept too; for example, <string>ab</string> yields ab.
		xmlContent += content;
	}

	@Override
	public String getObjects() {
		return xmlContent;
	}
}
