/*
 * Holds one past search term as a database entity whose only stored value is the term itself.
 */
package com.brarimex.nbgy.models;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * 搜索历史记录
 * 
 */
public class LastSearch {
	/**
	 * The term is the afinal primary key.
	 */
	@Id
	private String lastSearchName;


	public LastSearch() {
		super();
	}

	public LastSearch(String lastSearchName) {
		super();
		this.lastSearchName = lastSearchName;
	}

	public String getLastSearchName() {
		return lastSearchName;
	}

	public void setLastSearchName(String lastSearchName) {
		this.lastSearchName = lastSearchName;
	}
	

}
