/*
 * Holds one image entry: its id, row state, image path and the id of the product it belongs to. It
 * is a serializable bean whose plain getters and setters apply no defaults, and ProductRow carries
 * a list of these entries.
 */
package com.obvera.charity.bean.product;

import java.io.Serializable;

public class Imglist implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String rowState;
	// 图片路径
	private String fdImageUrl;
	// 物品ID
	private String fdProductId;

	public String getRowState() {
		return rowState;
	}

	public void setRowState(String rowState) {
		this.rowState = rowState;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFdImageUrl() {
		return fdImageUrl;
	}

	public void setFdImageUrl(String fdImageUrl) {
		this.fdImageUrl = fdImageUrl;
	}

	public String getFdProductId() {
		return fdProductId;
	}

	public void setFdProductId(String fdProductId) {
		this.fdProductId = fdProductId;
	}

}
