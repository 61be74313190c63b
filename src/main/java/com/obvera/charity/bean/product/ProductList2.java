/*
 * Wraps four separate ProductList references, named product, productList, list and myDynamicList.
 * Plain getters and setters give access to them, with no defaults or other logic, so each
 * reference stays null until its setter is called.
 */
package com.obvera.charity.bean.product;

import java.io.Serializable;

public class ProductList2 implements Serializable {
	private ProductList product;
	private ProductList productList;
	private ProductList list;
	private ProductList myDynamicList;

	public ProductList getProduct() {
		return product;
	}

	public void setProduct(ProductList product) {
		this.product = product;
	}

	public ProductList getProductList() {
		return productList;
	}

	public ProductList getList() {
		return list;
	}

	public void setList(ProductList list) {
		this.list = list;
	}

	public void setProductList(ProductList productList) {
		this.productList = productList;
	}

	public ProductList getMyDynamicList() {
		return myDynamicList;
	}

	public void setMyDynamicList(ProductList myDynamicList) {
		this.myDynamicList = myDynamicList;
	}

}
