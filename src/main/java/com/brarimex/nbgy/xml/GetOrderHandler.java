/*
 * Collects one Order per TicketOrder element of a SAX stream into a list. startDocument creates
 * the list and startElement opens a new Order and records the element name. characters copies the
 * text of each known child into the matching field of the open Order, and endElement adds that
 * Order to the list. Child elements are expected inside a TicketOrder, since the open Order is
 * null before the first one.
 */
package com.brarimex.nbgy.xml;

import com.brarimex.nbgy.models.Order;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetOrderHandler extends BaseParserHandler {
	/**
	 * Stays null until startDocument runs.
	 */
	List<Order> OrderList = null;
	private Order p;
	private Object currentEleName;

	@Override
	public void startDocument() throws SAXException {
		OrderList = new ArrayList<Order>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("TicketOrder".equals(localName)) {
			p = new Order();
		}
		currentEleName = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("TicketOrder".equals(localName)) {
			OrderList.add(p);
		} else {
			currentEleName = "";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str = new String(ch, start, length);
		if ("OrderID".equals(currentEleName)) {
			// The text is appended because a parser may split one text node into several
			// characters calls.
			p.orderID += str;
		} else if ("BusID".equals(currentEleName)) {
			p.busID += str;
		} else if ("UnitID".equals(currentEleName)) {
			p.unitID += str;
		} else if ("RouteName".equals(currentEleName)) {
			p.routerName += str;
		} else if ("FullTicketPrice".equals(currentEleName)) {
			p.fullTicketPrice += str;
		} else if ("FullTicketCount".equals(currentEleName)) {
			p.fullTicketCount += str;
		} else if ("HalfTicketPrice".equals(currentEleName)) {
			p.halfTicketPrice += str;
		} else if ("HalfTicketCount".equals(currentEleName)) {
			p.halfTicketCount += str;
		} else if ("StartStationID".equals(currentEleName)) {
			p.sellStationID += str;
		} else if ("EndStationName".equals(currentEleName)) {
			p.endName += str;
		} else if ("SeatNumber".equals(currentEleName))
		{
			p.SeatNum+=str;
		}
		else if ("CheckGate".equals(currentEleName))
		{
			p.CheckGate+=str;
		}
		else if ("OrderStatus".equals(currentEleName))
		{
			p.orderStatus+=str;
		}
		else if ("IfReturn".equals(currentEleName))
		{
			// The text is assigned, not appended, so only the last chunk of this element's text is
			// kept.
			p.IfReturn=str;
		}
	}

	@Override
	public List getObjects() {
		return OrderList;
	}
}
