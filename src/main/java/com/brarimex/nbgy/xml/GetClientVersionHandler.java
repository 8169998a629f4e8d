/*
 * Extracts the client version text found directly inside a body element and returns it as a String
 * through getObjects.
 */
package com.brarimex.nbgy.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetClientVersionHandler extends BaseParserHandler {
	private String ClientVersion;
	private Object currentEleName;
	private String rootEleName = "body";

	@Override
	public void startDocument() throws SAXException {

		// Reset for each document, so a reused handler does not carry over the previous version
		// text.
		ClientVersion = "";
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("body".equals(localName))
			;
		currentEleName = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// rootEleName is body, so this first branch handles the closing body tag, and any other
		// closing tag falls to the final branch.
		if (rootEleName.equals(localName)) {
			currentEleName = "";
		}else if("body".equals(localName))
		{
			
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
		// Only text read while body is the current element is kept; text after a nested child
		// closes is dropped because the name has been cleared.
		if ("body".equals(currentEleName)) {
			ClientVersion += content;
		}
	}

	@Override
	public Object getObjects() {
		return ClientVersion;
	}
}
