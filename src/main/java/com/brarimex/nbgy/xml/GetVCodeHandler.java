/*
 * Pulls one string, the text of the body element, out of a SAX stream. startElement records each
 * element name, and characters stores text only while that name is body.
 */
package com.brarimex.nbgy.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetVCodeHandler extends BaseParserHandler {
	private Object currentEleName;
	/**
	 * Null until a body element is read, and not reset by startDocument between documents.
	 */
	private String VCode;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str = new String(ch, start, length);
		if ("body".equals(currentEleName)) {
			this.VCode = str;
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
		return VCode;
	}

}
