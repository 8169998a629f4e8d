/*
 * Collects one SeatType per SeatType element of a SAX stream into a list. Its ID, Name and Note
 * fields are filled from child element text. startElement opens a new SeatType, characters appends
 * text to the matching field, and endElement adds the SeatType to the list when it closes and
 * otherwise clears the name.
 */
package com.brarimex.nbgy.xml;

import com.brarimex.nbgy.models.SeatType;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetSeatTypeParserHandler extends BaseParserHandler {
	List<SeatType> seatTypes = null;
	private SeatType p;
	private String currentEleName;
	String elementName = "SeatType";

	@Override
	public void startDocument() throws SAXException {
		seatTypes = new ArrayList<SeatType>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (elementName.equals(localName)) {
			p = new SeatType();
		}
		currentEleName = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (elementName.equals(localName)) {
			seatTypes.add(p);
		} else {
			currentEleName = "";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str = new String(ch, start, length);
		if ("ID".equals(currentEleName)) {
			// The text is appended because one text node may arrive in several chunks.
			p.id += str;
		} else if ("Name".equals(currentEleName)) {
			p.name += str;
		} else if ("Note".equals(currentEleName)) {
			p.note += str;

		}
	}

	@Override
	public List getObjects() {
		return seatTypes;
	}

}
