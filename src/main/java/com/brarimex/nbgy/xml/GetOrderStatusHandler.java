package com.brarimex.nbgy.xml;

import com.brarimex.nbgy.models.OrderStatus;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a single OrderStatus. The body text becomes Status and the ErrorMsg text becomes ErrorMsg.
 */
public class GetOrderStatusHandler extends BaseParserHandler {
	private String rootEleName = "root";
	private Object currentEleName;
	private OrderStatus orderstatus;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str = new String(ch, start, length);
		if ("body".equals(currentEleName)) {
			orderstatus.Status = str;
		} else if ("ErrorMsg".equals(currentEleName)) {
			orderstatus.ErrorMsg = str;
		}

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The current name is kept when root closes and is cleared when any other element closes.
		if (!rootEleName.equals(localName)) {
			currentEleName = "";
		}
	}

	@Override
	public void startDocument() throws SAXException {
		// A new object is made on every parse, so results from an earlier document do not carry
		// over.
		orderstatus = new OrderStatus();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (rootEleName.equals(localName)) {
		} else if ("body".equals(localName)) {

		}

		currentEleName = localName;

	}

	@Override
	public Object getObjects() {
		return orderstatus;
	}

}
