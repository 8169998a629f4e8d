/*
 * Builds one Order from a SAX stream, taking its ID from the body element and its error text from
 * ErrorMsg. When the static IfValain flag is set, the body text is first decrypted with DesKey and
 * DES_KEY; otherwise it is used as it stands. startDocument creates the Order, startElement
 * records the element name, and endElement clears it for every element but root.
 */
package com.brarimex.nbgy.xml;

import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.utils.DesKey;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MakeOrderParserHandler extends BaseParserHandler {
	private String rootEleName = "root";
	private Object currentEleName;
	private Order order;
	NBPingYiApplication app;

	public MakeOrderParserHandler(NBPingYiApplication app) {
		this.app = app;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str = new String(ch, start, length);
		// An ErrorMsg that follows body overwrites any decryption error set there.
		if ("ErrorMsg".equals(currentEleName)) {
			order.setError(str);
		} else if ("body".equals(currentEleName)) {
			try {
				if (NBPingYiApplication.IfValain) {
					// The decrypted text replaces str before it becomes the order ID.
					str = DesKey.decrypt(str, NBPingYiApplication.DES_KEY);
					order.setOrderID(str);
				} else {
					order.setOrderID(str);
				}

			} catch (Exception e) {
				// A decryption failure leaves the order without an ID and says so in its error.
				e.printStackTrace();
				order.setError("订单号解析失败");
			}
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
		order = new Order();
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
	public Order getObjects() {
		return order;
	}

}
