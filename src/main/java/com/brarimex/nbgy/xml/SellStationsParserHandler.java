/*
 * Collects sell stations from a SAX stream, one SellStation per SellStation element, and keeps
 * only those whose SaleEnabled text is not "0". startElement opens a new SellStation and records
 * the element name. characters appends each known child's text to the matching field, and
 * endElement either files the finished station or clears the name. The list and the open station
 * are shared by the callbacks for one document.
 */
package com.brarimex.nbgy.xml;

import com.brarimex.nbgy.models.SellStation;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SellStationsParserHandler extends BaseParserHandler {
	/**
	 * Stays null until startDocument runs.
	 */
	List<SellStation> SellStations = null;
	private SellStation p;
	private Object currentEleName;

	@Override
	public void startDocument() throws SAXException {
		SellStations = new ArrayList<SellStation>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("SellStation".equals(localName)) {
			p = new SellStation();
		}
		currentEleName = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("SellStation".equals(localName)) {
			// 这里要过滤掉不售票的站点
			if (!"0".equals(p.SaleEnabled)) {
				SellStations.add(p);
			}
		} else {
			currentEleName = "";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str = new String(ch, start, length);
		if ("ID".equals(currentEleName)) {
			// The text is appended because a parser may hand over one text node in several calls.
			p.ID += str;
		} else if ("Name".equals(currentEleName)) {
			p.Name += str;
		} else if ("StationID".equals(currentEleName)) {
			p.StationID += str;
		} else if ("StationName".equals(currentEleName)) {
			p.StationName += str;
		} else if ("UnitID".equals(currentEleName)) {
			p.UnitID += str;
		} else if ("UnitName".equals(currentEleName)) {
			p.UnitName += str;
		} else if ("CityName".equals(currentEleName)) {
			p.CityName += str;
		} else if ("CityCode".equals(currentEleName)) {
			p.CityCode += str;
		} else if ("SaleEnabled".equals(currentEleName)) {
			p.SaleEnabled += str;
		} else if ("PresellBeginDate".equals(currentEleName)) {
			p.PresellBeginDate += str;
		} else if ("PresellEndDate".equals(currentEleName)) {
			p.PresellEndDate += str;
		} else if ("CheckTicketNote".equals(currentEleName)) {
			p.CheckTicketNote += str;
		} else if ("CheckTicketEnabled".equals(currentEleName)) {
			p.CheckTicketEnabled += str;
		}
	}

	@Override
	public List<SellStation> getObjects() {
		return this.SellStations;
	}
}
