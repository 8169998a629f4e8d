/*
 * Holds a list of EndStation; the constructor and setter store the given reference, so later
 * changes to that list show through getEndStations.
 */
package com.brarimex.nbgy.models;

import java.util.List;

public class EndStations {

	private List<EndStation> endStations;

	public EndStations(List<EndStation> endStations) {
		this.endStations = endStations;
	}

	public void setEndStations(List<EndStation> endStations) {
		this.endStations = endStations;
	}

	public List<EndStation> getEndStations() {
		return endStations;
	}

}
