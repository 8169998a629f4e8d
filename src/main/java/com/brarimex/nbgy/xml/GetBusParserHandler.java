/*
 * Builds a list of Bus records from SAX events, one for each Bus3 element. startDocument creates
 * the list, and each Bus3 start tag creates the Bus that its child elements fill. Text is routed
 * to a field by the name of the last opened element, and the closing Bus3 tag adds the finished
 * Bus. getObjects returns the list, which is null if no document has been parsed.
 */
package com.brarimex.nbgy.xml;

import com.brarimex.nbgy.models.Bus;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetBusParserHandler extends BaseParserHandler {
	/**
	 * Package-visible and replaced with a new list in startDocument, so one handler can parse
	 * several documents one after another.
	 */
	List<Bus> buss = null;
	private Bus p;

	private Object currentEleName;

	@Override
	public void startDocument() throws SAXException {
		buss = new ArrayList<Bus>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A new Bus is created only on Bus3, so child fields before the first Bus3 would refer to
		// a p that has not been set.
		if ("Bus3".equals(localName))
			p = new Bus();
		currentEleName = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("Bus3".equals(localName)) {
			buss.add(p);
		}else{
			// Clearing the name after each child closes stops the whitespace between tags from
			// being appended to the field that just ended.
			currentEleName = "";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String content = new String(ch, start, length);

		// Each recognised child tag maps to exactly one Bus field, and its text is appended so
		// that text split across several characters calls is joined. Names are compared exactly
		// and case-sensitively: startStationName begins with a lowercase s and TransPortCompanyID
		// has a capital P, so only tags spelled that way are stored. Prices, seat counts and
		// quantities are kept as the raw text the server sent; no conversion to numbers happens
		// here, and tags that match no branch are ignored.
		if ("ID".equals(currentEleName)) {
			this.p.id += content;
		} else if ("Time".equals(currentEleName)) {
			this.p.time += content;
		} else if ("RouteID".equals(currentEleName)) {
			this.p.routerId += content;
		} else if ("RouteName".equals(currentEleName)) {
			this.p.routerName += content;
		} else if ("SellStationID".equals(currentEleName)) {
			this.p.sellStationID += content;
		} else if ("startStationName".equals(currentEleName)) {
			this.p.startStationName += content;
		} else if ("EndStationID".equals(currentEleName)) {
			this.p.endStationID += content;
		} else if ("EndStationName".equals(currentEleName)) {
			this.p.endStationName += content;
		} else if ("TypeID".equals(currentEleName)) {
			this.p.typeID += content;
		} else if ("TypeName".equals(currentEleName)) {
			this.p.typeName += content;
		} else if ("GuidePrice".equals(currentEleName)) {
			this.p.guidePrice += content;
		} else if ("FullPrice".equals(currentEleName)) {
			this.p.fullPrice += content;
		} else if ("HalfPrice".equals(currentEleName)) {
			this.p.halfPrice += content;
		} else if ("BedFullPrice".equals(currentEleName)) {
			this.p.bedFullPrice += content;
		} else if ("BedHalfPrice".equals(currentEleName)) {
			this.p.bedHalfPrice += content;
		} else if ("AdditionalFullPrice".equals(currentEleName)) {
			this.p.additionalFullPrice += content;
		} else if ("AdditionalHalfPrice".equals(currentEleName)) {
			this.p.additionalHalfPrice += content;
		} else if ("Kind".equals(currentEleName)) {
			this.p.kind += content;
		} else if ("TransportCompanyName".equals(currentEleName)) {
			this.p.transportCompanyName += content;
		} else if ("TransPortCompanyID".equals(currentEleName)) {
			this.p.transPortCompanyID += content;
		} else if ("CheckGate".equals(currentEleName)) {
			this.p.checkGate += content;
		} else if ("TotalSeat".equals(currentEleName)) {
			this.p.totalSeat += content;
		} else if ("VehicleModel".equals(currentEleName)) {
			this.p.vehicleModel += content;
		} else if ("TakeChildrenQuantity".equals(currentEleName)) {
			this.p.takeChildrenQuantity += content;
		} else if ("SeatRemain".equals(currentEleName)) {
			this.p.seatRemain += content;
		} else if ("BedRemain".equals(currentEleName)) {
			this.p.bedRemain += content;
		} else if ("AdditionalRemain".equals(currentEleName)) {
			this.p.additionalRemain += content;
		} else if ("AddStatus".equals(currentEleName)) {
			this.p.addStatus += content;
		} else if ("CanSell".equals(currentEleName)) {
			this.p.canSell += content;
		} else if ("SellStationName".equals(currentEleName)) {
			this.p.sellStationName += content;
		} else if ("UnitID".equals(currentEleName)) {
			this.p.UnitID += content;
		}else if ("CanHalfQuantity".equals(currentEleName)) {
			this.p.CanHalfQuantity += content;
		}else if ("CanChildrenQuantity".equals(currentEleName)) {
			this.p.CanChildrenQuantity += content;
		}
	}

	/**
	 * Returns a raw List, which satisfies the Object return type of the base class.
	 */
	@Override
	public List getObjects() {
		return buss;
	}
}
