/*
 * Fills one Member from a SAX stream with the text of its MemberID, MemberName and Error elements.
 * startDocument creates the Member, startElement records each element name, characters writes the
 * text into the field matching that name, and getObjects returns the Member.
 */
package com.brarimex.nbgy.xml;

import com.brarimex.nbgy.models.Member;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LoginHandler extends BaseParserHandler {
	private String rootEleName = "Member";
	private Object currentEleName;
	private Member member;

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str = new String(ch, start, length);
		if ("MemberID".equals(currentEleName)) {
			// Each chunk replaces the field, so a text node split across calls keeps only its last
			// part.
			this.member.MemberID = str;
		} else if ("MemberName".equals(currentEleName)) {
			this.member.MemberName = str;
		} else if ("Error".equals(currentEleName)) {
			this.member.Error = str;
		}

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	/**
	 * Clears the element name, so the white space between elements is not read as a value.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentEleName = "";
	}

	@Override
	public void startDocument() throws SAXException {
		member = new Member();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentEleName = localName;
	}

	@Override
	public Object getObjects() {
		return member;
	}

}
