/*
 * Turns a sequence of EndStation2 elements into a list of EndStation objects. startDocument
 * creates the list, and each EndStation2 start tag creates the record that child text fills,
 * chosen by the name of the last opened element. The closing EndStation2 tag adds the record to
 * the list, which getObjects returns once parsing ends.
 */
package com.brarimex.nbgy.xml;

import com.brarimex.nbgy.models.EndStation;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class EndStationParserHandler extends BaseParserHandler {
	/**
	 * Package-visible; null until startDocument runs, then replaced by a fresh list for each
	 * document.
	 */
	List<EndStation> EndStations = null;
	private EndStation p;

	private Object currentEleName;

	@Override
	public void startDocument() throws SAXException {
		EndStations = new ArrayList<EndStation>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("EndStation2".equals(localName))
			p = new EndStation();
		currentEleName = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("EndStation2".equals(localName)) {
			EndStations.add(p);
		}else{
			// Resetting the name when a child closes means the whitespace between tags matches no
			// branch below and is ignored.
			currentEleName = "";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String content = new String(ch, start, length);

		// Values are appended because SAX may split one text node across several calls; tag names
		// are matched exactly and are case-sensitive.
		if ("ID".equals(currentEleName)) {
			this.p.id += content;
		} else if ("Name".equals(currentEleName)) {
			this.p.name += content;
		} else if ("AreaCode".equals(currentEleName)) {
			this.p.areaCode += content;
		} else if ("AreaName".equals(currentEleName)) {
			this.p.areaName += content;
		} else if ("CityCode".equals(currentEleName)) {
			this.p.cityCode += content;
		} else if ("AreaType".equals(currentEleName)) {
			this.p.areaType += content;
		} else if ("CityName".equals(currentEleName)) {
			this.p.cityName += content;
		} else if ("ProvinceCode".equals(currentEleName)) {
			this.p.provinceCode += content;
		} else if ("ProvinceName".equals(currentEleName)) {
			this.p.provinceName += content;
		} else if ("UnitID".equals(currentEleName)) {
			this.p.unitID += content;
		} else if ("UnitName".equals(currentEleName)) {
			this.p.unitName += content;
		} else if ("InputCode".equals(currentEleName)) {
			// Only the first character of the InputCode text is passed to setLetter, instead of
			// the whole code being stored.
			this.p.setLetter(content.substring(0, 1));
		}else if ("SellStationCode".equals(currentEleName)) {
			this.p.sellStationCode += content;
		}
	}

	@Override
	public List<EndStation> getObjects() {
		return EndStations;
	}
}
