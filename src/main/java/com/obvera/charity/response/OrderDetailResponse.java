/*
 * Fixes the response info to an OrderDetailInfo.
 */
package com.obvera.charity.response;

import com.obvera.charity.bean.OrderDetailInfo;

public class OrderDetailResponse extends BaseReponse<OrderDetailInfo> {
}
