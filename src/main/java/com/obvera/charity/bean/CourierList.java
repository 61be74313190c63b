/*
 * Wraps a list of CourierInfo entries under a single rows field.
 */
package com.obvera.charity.bean;

import java.util.List;

public class CourierList {
	
	private List<CourierInfo> rows;

	public List<CourierInfo> getRows() {
		return rows;
	}

	public void setRows(List<CourierInfo> rows) {
		this.rows = rows;
	}

}
