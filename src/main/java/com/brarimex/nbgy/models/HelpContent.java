/*
 * Serializable pair of a title and its HTML body, filled by the constructor.
 */
package com.brarimex.nbgy.models;

import java.io.Serializable;

@SuppressWarnings("serial")
public class HelpContent implements Serializable {
	public String title;

	public String html;

	public HelpContent(String title, String html) {
		this.html = html;
		this.title = title;
	}
}
