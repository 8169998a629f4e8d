/*
 * Returns one string from a SAX stream: the text of whichever body or ErrorMsg element is read
 * last. startElement records the element name and characters stores text under a matching name.
 * endElement clears the name so white space between elements is not stored.
 */
package com.brarimex.nbgy.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetReturnOrderHandler extends BaseParserHandler {
	private String rootEleName = "body";
	private Object currentEleName;
	/**
	 * Starts empty, so a fresh handler returns an empty string when neither element appears.
	 */
	private String result = "";

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str = new String(ch, start, length);
		if ("body".equals(currentEleName)) {
			this.result = str;
		} else if ("ErrorMsg".equals(currentEleName)) {
			this.result = str;
		}

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentEleName = "";
	}

	/**
	 * The result is not reset here. A reused handler keeps the previous document's value if neither
	 * element appears.
	 */
	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentEleName = localName;
	}

	@Override
	public Object getObjects() {
		return result;
	}

}
