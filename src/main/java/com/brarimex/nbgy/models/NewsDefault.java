/*
 * Serializable news item whose title and content start empty.
 */
package com.brarimex.nbgy.models;

import java.io.Serializable;

/**
 *	新闻
 *
 */
public class NewsDefault implements Serializable{
	public String Title = "";
	public String Content = "";
}
