/*
 * Reads a result count and an error message from a response whose count sits directly in a body
 * element, and stores both in one BusTotal. getObjects returns that object.
 */
package com.brarimex.nbgy.xml;

import com.brarimex.nbgy.models.BusTotal;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetBus4Handler extends BaseParserHandler {
	private String rootEleName = "body";
	/**
	 * Created once with the handler and not reset in startDocument, so every parse writes into
	 * this same object.
	 */
	private BusTotal busTotal = new BusTotal();
	private Object currentEleName;
	private String totalText = "";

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
		if ("body".equals(localName))
			;
		currentEleName = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// rootEleName is body, so closing body clears the current name exactly as closing any
		// other element does.
		if (rootEleName.equals(localName)) {
			currentEleName = "";
		}
		else if("body".equals(localName))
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
		// The body text is collected in totalText and parsed again after each chunk, so total
		// always reflects everything received so far; for example, chunks 1 then 2 give 1 and then
		// 12.
		if ("body".equals(currentEleName)) {
			totalText += content;
			busTotal.total = Integer.parseInt(totalText);
		}else if("ErrorMsg".equals(currentEleName)){
			busTotal.errorMsg+=content;
		}
	}

	@Override
	public Object getObjects() {
		return busTotal;
	}
}
