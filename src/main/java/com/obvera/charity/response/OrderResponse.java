/*
 * Fixes the response info to the pay payload: prepay fields and the order id.
 */
package com.obvera.charity.response;

import com.obvera.charity.bean.OrderInfo;

/**
 * pay/unifiedorder.ajax：info.map 预支付信息，info.orderId 订单号
 */
public class OrderResponse extends BaseReponse<OrderResponse.PayInfo> {

	public static class PayInfo {
		private OrderInfo map;
		private String orderId;

		public OrderInfo getMap() {
			return map;
		}

		public String getOrderId() {
			return orderId;
		}
	}
}
