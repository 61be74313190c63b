/*
 * Wraps the rows array of a product list response; it is Serializable so it can pass between
 * screens.
 */
package com.obvera.charity.bean.product;

import java.io.Serializable;
import java.util.List;

public class ProductList implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<ProductRow> rows;

	public List<ProductRow> getRows() {
		return rows;
	}
}
