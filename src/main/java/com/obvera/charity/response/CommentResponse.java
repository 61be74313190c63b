/*
 * Wraps the rows of the comment list response.
 */
package com.obvera.charity.response;

import java.util.List;

import com.obvera.charity.bean.CommentInfo;

/**
 * comment/selectAllComment.ajax 的 info
 */
public class CommentResponse {
	private List<CommentInfo> rows;

	public List<CommentInfo> getRows() {
		return rows;
	}
}
