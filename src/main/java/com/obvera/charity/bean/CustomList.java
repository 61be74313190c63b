/*
 * Wraps a list of CustomInfo users under a single rows field.
 */
package com.obvera.charity.bean;

import java.util.List;

public class CustomList {

	private List<CustomInfo> rows;

	public List<CustomInfo> getRows() {
		return rows;
	}

	public void setRows(List<CustomInfo> rows) {
		this.rows = rows;
	}
	
}
