/*
 * Builds one PayOrderResult from a SAX stream: body text becomes ResultCode and ErrorMsg text
 * becomes ErrorMsg. startDocument creates the result, startElement records each element name,
 * characters stores text under a matching name, and endElement clears the name unless root is
 * closing.
 */
package com.brarimex.nbgy.xml;

import com.brarimex.nbgy.models.PayOrderResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PayOrderParerHandler extends BaseParserHandler {
	private String rootEleName = "root";
	private Object currentEleName;
	private PayOrderResult payOrderResult;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str = new String(ch, start, length);
		if ("ErrorMsg".equals(currentEleName)) {
			// Each chunk replaces the field, so only the last chunk of a split text node is kept.
			this.payOrderResult.ErrorMsg = str;
		} else if ("body".equals(currentEleName)) {
			this.payOrderResult.ResultCode = str;
		}

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (!rootEleName.equals(localName)) {
			currentEleName = "";
		}

	}

	@Override
	public void startDocument() throws SAXException {
		payOrderResult = new PayOrderResult();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (rootEleName.equals(localName)) {
		} else {

		}

		currentEleName = localName;

	}

	@Override
	public PayOrderResult getObjects() {
		return payOrderResult;
	}

}
