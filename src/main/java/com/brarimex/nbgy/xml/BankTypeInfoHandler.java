/*
 * Builds a list of BankType records from SAX events. startDocument creates the list, and each
 * BankPayInfo start tag opens a new record. Text inside child elements is routed into that record
 * by the name of the most recently opened element, and the closing BankPayInfo tag appends the
 * record. getObjects returns the list, so it should be read after the parser has finished.
 */
package com.brarimex.nbgy.xml;

import android.util.Log;

import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.models.BankType;
import com.brarimex.nbgy.utils.DesKey;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BankTypeInfoHandler extends BaseParserHandler {
	private List<BankType> bankTypes;
	private BankType bankType;
	private Object currentEleName;
	/**
	 * Stored by the constructor, but characters reads the decrypt flag and key statically from
	 * NBPingYiApplication rather than through this reference.
	 */
	private NBPingYiApplication app;
	public BankTypeInfoHandler(NBPingYiApplication app)
	{
		this.app = app;
	}
	@Override
	public void startDocument() throws SAXException {
		bankTypes = new ArrayList<BankType>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		if("BankPayInfo".equals(localName))
		{
			// Every BankPayInfo start replaces the current record, so child text always lands in
			// the record that is open.
			bankType = new BankType();
		}
		currentEleName = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if("BankPayInfo".equals(localName))
		{
			bankTypes.add(bankType); 
		}
		else 
		{
			// Clearing the name after any child element closes stops the whitespace between tags
			// from being appended to the previous field; for example, the newline after </Note>
			// arrives with an empty name and is dropped.
			currentEleName = "";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)throws SAXException {
		String content = new String(ch, start, length);
		
		if("BankType".equals(currentEleName))
		{
			// Text is appended rather than assigned because SAX may deliver one element's text in
			// several characters calls.
			bankType.BankType += content;
		} 
		else if ("Enabled".equals(currentEleName)) 
		{
			bankType.Enabled += content;
		}
		else if ("Note".equals(currentEleName)) {
			bankType.Note += content;
			
		}
		else if("P1".equals(currentEleName))
		{
			try {
				// When the static flag is set, the P1 text is decrypted with the application DES
				// key; if that throws, the exception is printed and P1 keeps its earlier value.
				if(NBPingYiApplication.IfValain)
				{
					bankType.P1 = DesKey.decrypt(content, NBPingYiApplication.DES_KEY);
				}
				else
				{
					bankType.P1 = content;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if("P2".equals(currentEleName))
		{
			bankType.P2 += content;
		}
	
		else if("Orderby".equals(currentEleName))
		{
			Log.i("info","orderby="+content);
			bankType.OrderID = content.equals("")?0:Integer.valueOf(content);
		}
	}

	@Override
	public  List<BankType> getObjects() {
		return bankTypes;
	}
}
