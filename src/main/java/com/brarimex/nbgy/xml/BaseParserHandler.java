/*
 * Common SAX handler base; getObjects hands back whatever the subclass built while parsing.
 */
package com.brarimex.nbgy.xml;

import org.xml.sax.helpers.DefaultHandler;

public abstract class BaseParserHandler extends DefaultHandler {
	public abstract Object getObjects();
}
