/*
 * Parses a PartnerAccount response into one Account. Account-level values such as the partner,
 * name and the per-person order limits are stored on the account directly. Each SellUnit element
 * creates a SellUnit whose presell dates and unit fields are filled from its children, and the
 * closing SellUnit tag adds it to account.SellUnits. getObjects returns the account.
 */
package com.brarimex.nbgy.xml;

import com.brarimex.nbgy.models.Account;
import com.brarimex.nbgy.models.SellUnit;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetDaysParserHandler extends BaseParserHandler {
	private Account account;
	private SellUnit sellUnit;
	/**
	 * Name of the outer element, which is skipped both when it opens and when it closes.
	 */
	private String parseRootEleName = "PartnerAccount";
	private Object currentEleName;

	@Override
	public void startDocument() throws SAXException {
		account = new Account();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The root element never creates a unit; only a SellUnit start tag starts a fresh unit.
		if (!parseRootEleName.equals(localName)) {
			if (("SellUnit").equals(localName)) {
				sellUnit = new SellUnit();
			}
		}
		currentEleName = localName;

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Closing the root returns early, before reaching the SellUnit check or the reset of the
		// name.
		if (parseRootEleName.equals(localName))
			return;
		if (("SellUnit").equals(localName)) {
			this.account.SellUnits.add(this.sellUnit);
		} else {
			currentEleName = "";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String content = new String(ch, start, length);
		if ("PartnerID".equals(currentEleName)) {
			account.parterID = content;
		} else if ("Name".equals(currentEleName)) {
			account.name = content;
		} else if ("PresellBeginDate".equals(currentEleName)) {
			// SellUnit fields are written only once a SellUnit has been opened, because sellUnit
			// is null until then and these tags are ignored before that point.
			if (null != this.sellUnit) {
				this.sellUnit.presellBeginDate = content;
			}

		} else if ("PresellEndDate".equals(currentEleName)) {
			if (null != this.sellUnit) {
				this.sellUnit.presellEndDate = content;
			}
		} else if ("UnitID".equals(currentEleName)) {
			if (null != this.sellUnit) {
				this.sellUnit.UnitID = content;
			}
		} else if ("UnitName".equals(currentEleName)) {
			if (null != this.sellUnit) {
				this.sellUnit.UnitName = content;
			}
		} else if ("PersonOrderCountMax".equals(currentEleName)) {
			account.PersonOrderCountMax = content;
		} else if ("PersonOrderCancelMax".equals(currentEleName)) {
			account.PersonOrderCancelMax = content;
		} else if ("PersonOrderTicketMax".equals(currentEleName)) {
			account.PersonOrderTicketMax = content;
		}
	}

	@Override
	public Account getObjects() {
		return this.account;
	}

}
