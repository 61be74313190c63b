/*
 * Fixes the response info to a ProductList2.
 */
package com.obvera.charity.response;

import com.obvera.charity.bean.product.ProductList2;

public class ProductResponse extends BaseReponse<ProductList2> {
}
