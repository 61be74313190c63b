/*
 * Wraps the rows of the contributor list in a response's info.
 */
package com.obvera.charity.response;

import java.util.List;

import com.obvera.charity.bean.ContributorInfo;

/**
 * info.chList
 */
public class ContributorResponse {
	private List<ContributorInfo> rows;

	public List<ContributorInfo> getRows() {
		return rows;
	}
}
