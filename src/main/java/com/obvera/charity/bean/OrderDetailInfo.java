/*
 * Holds one order's details: product, quantity, prices, order, payment, ship and refund times,
 * delivery data, buyer, seller and a linked help item. Several getters replace a missing value
 * instead of returning null, in two ways. Some return a default and leave the field null; others
 * write the default into the field, so later reads and serialization see it. The delivery getters
 * come in pairs: one returns a labelled string, and the variant ending in 2 returns the bare value
 * or a placeholder.
 */
package com.obvera.charity.bean;

import java.io.Serializable;

/**
 * 我的订单详情实体类
 * 
 */
public class OrderDetailInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	private long fdShipDate; // 发货日期
	private long fdRefundDate;
	private int rowState; // 行信息标识
	private String id; // 记录标识
	private String fdProductId; // 商品ID
	/**
	 * fdAmount and fdPrice are doubles, while fdRefundAmount is a String whose getter defaults to
	 * "0".
	 */
	private double fdAmount; // 订单价格
	private String fdRefundAmount;
	private double fdPrice; // 商品单价
	private int fdQuantity; // 购买数量
	private String fdRefundContent;
	private String fdOrderNo; // 订单编号
	private String fdOrderStatus; // 订单状态
	private String sellerId;
	private long fdOrderDate; // 下单日期
	private long fdPaymentDate; // 付款日期
	private String fdExpressNo; // 快递单号，可为空
	private String fdExpressCode; // 快递公司，可为空
	private String fdUserId; // 用户ID
	private String fdAddrName; // 收货人名称，可为空
	private String fdAddrTel; // 电话，可为空
	private String fdAddress; // 收货地址
	private String fdShipmentType; // 配送类型

	private String userTel;
	private String userName;
	private String productName;
	private String productImage;
	private String helpId;
	private String helpTitle;
	private String helpImage;

	/**
	 * Returns an empty string when helpId is null but leaves the field null, unlike getFdOrderNo,
	 * which stores its default.
	 */
	public String getHelpId() {
		if (null == helpId) {
			return "";
		}
		return helpId;
	}

	public void setHelpId(String helpId) {
		this.helpId = helpId;
	}

	public String getHelpImage() {
		return helpImage;
	}

	public void setHelpImage(String helpImage) {
		this.helpImage = helpImage;
	}

	public String getHelpTitle() {
		if (null == helpTitle) {
			return "";
		}
		return helpTitle;
	}

	public void setHelpTitle(String helpTitle) {
		this.helpTitle = helpTitle;
	}

	public long getFdRefundDate() {
		return fdRefundDate;
	}

	public void setFdRefundDate(long fdRefundDate) {
		this.fdRefundDate = fdRefundDate;
	}

	public long getFdShipDate() {
		return fdShipDate;
	}

	public void setFdShipDate(long fdShipDate) {
		this.fdShipDate = fdShipDate;
	}

	/**
	 * The seller contact fields are plain pass-through strings, null included.
	 */
	private String sellerTel;
	private String sellerName;

	public String getSellerTel() {
		return sellerTel;
	}

	public void setSellerTel(String sellerTel) {
		this.sellerTel = sellerTel;
	}

	public String getSellerName() {
		return sellerName;
	}

	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}

	public String getSellerId() {
		if (null == sellerId) {
			return "";
		}
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	/**
	 * Writes "0" into a null fdRefundAmount and returns it, so callers never get null. After this
	 * call the field stays "0", including when the object is serialized.
	 */
	public String getFdRefundAmount() {
		if (null == fdRefundAmount) {
			fdRefundAmount = "0";
		}
		return fdRefundAmount;
	}

	public void setFdRefundAmount(String fdRefundAmount) {
		this.fdRefundAmount = fdRefundAmount;
	}

	public String getFdRefundContent() {
		if (null == fdRefundContent) {
			fdRefundContent = "";
		}
		return fdRefundContent;
	}

	public void setFdRefundContent(String fdRefundContent) {
		this.fdRefundContent = fdRefundContent;
	}

	public int getRowState() {
		return rowState;
	}

	public void setRowState(int rowState) {
		this.rowState = rowState;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFdProductId() {
		return fdProductId;
	}

	public void setFdProductId(String fdProductId) {
		this.fdProductId = fdProductId;
	}

	public double getFdAmount() {
		return fdAmount;
	}

	public void setFdAmount(double fdAmount) {
		this.fdAmount = fdAmount;
	}

	public double getFdPrice() {
		return fdPrice;
	}

	public void setFdPrice(double fdPrice) {
		this.fdPrice = fdPrice;
	}

	public int getFdQuantity() {
		return fdQuantity;
	}

	public void setFdQuantity(int fdQuantity) {
		this.fdQuantity = fdQuantity;
	}

	public String getFdOrderNo() {
		if (null == fdOrderNo) {
			fdOrderNo = "";
		}
		return fdOrderNo;
	}

	public void setFdOrderNo(String fdOrderNo) {
		this.fdOrderNo = fdOrderNo;
	}

	public String getFdOrderStatus() {
		return fdOrderStatus;
	}

	public void setFdOrderStatus(String fdOrderStatus) {
		this.fdOrderStatus = fdOrderStatus;
	}

	public long getFdOrderDate() {
		return fdOrderDate;
	}

	public void setFdOrderDate(long fdOrderDate) {
		this.fdOrderDate = fdOrderDate;
	}

	public long getFdPaymentDate() {
		return fdPaymentDate;
	}

	public void setFdPaymentDate(long fdPaymentDate) {
		this.fdPaymentDate = fdPaymentDate;
	}

	/**
	 * Builds the express-number label followed by the number. A null number gives the label with
	 * the placeholder. An empty string gives the label with nothing after it, since only null is
	 * tested.
	 */
	public String getFdExpressNo() {
		if (null == fdExpressNo) {
			return "快递单号：暂无";
		}
		return "快递单号：" + fdExpressNo;
	}

	/**
	 * Returns the bare number, or the placeholder alone when the number is null.
	 */
	public String getFdExpressNo2() {
		if (null == fdExpressNo) {
			return "暂无";
		}
		return fdExpressNo;
	}

	/**
	 * True for any non-null value, including an empty string.
	 */
	public boolean hasExpressNo() {
		return null != fdExpressNo;
	}

	public void setFdExpressNo(String fdExpressNo) {
		this.fdExpressNo = fdExpressNo;
	}

	/**
	 * Follows the same pattern as getFdExpressNo for the express company: label plus value, or
	 * label plus placeholder when null.
	 */
	public String getFdExpressCode() {
		if (null == fdExpressCode) {
			return "快递公司：暂无";
		}
		return "快递公司：" + fdExpressCode;
	}

	public String getFdExpressCode2() {
		if (null == fdExpressCode) {
			return "暂无";
		}
		return fdExpressCode;
	}

	public void setFdExpressCode(String fdExpressCode) {
		this.fdExpressCode = fdExpressCode;
	}

	public String getFdUserId() {
		return fdUserId;
	}

	public void setFdUserId(String fdUserId) {
		this.fdUserId = fdUserId;
	}

	/**
	 * Treats both null and empty as missing. So after getFdAddrName2 has turned a null into an
	 * empty string, this still returns the placeholder form.
	 */
	public String getFdAddrName() {
		if (null == fdAddrName || fdAddrName.equals("")) {
			return "收货人：暂无";
		}
		return "收货人：" + fdAddrName;
	}

	/**
	 * Stores an empty string in place of null and returns the raw name without a label.
	 */
	public String getFdAddrName2() {
		if (null == fdAddrName) {
			fdAddrName = "";
		}
		return fdAddrName;
	}

	public void setFdAddrName(String fdAddrName) {
		this.fdAddrName = fdAddrName;
	}

	public String getFdAddrTel() {
		return fdAddrTel;
	}

	public void setFdAddrTel(String fdAddrTel) {
		this.fdAddrTel = fdAddrTel;
	}

	/**
	 * Like getFdAddrName, returns the placeholder form for null or empty; there is no unlabelled
	 * variant for the address.
	 */
	public String getFdAddress() {
		if (null == fdAddress || fdAddress.equals("")) {
			return "收货地址：暂无";
		}
		return "收货地址：" + fdAddress;
	}

	public void setFdAddress(String fdAddress) {
		this.fdAddress = fdAddress;
	}

	public String getFdShipmentType() {
		return fdShipmentType;
	}

	public void setFdShipmentType(String fdShipmentType) {
		this.fdShipmentType = fdShipmentType;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * Stores an empty string on null, so callers receive "" rather than null.
	 */
	public String getProductImage() {
		if (null == productImage) {
			productImage = "";
		}
		return productImage;
	}

	public void setProductImage(String productImage) {
		this.productImage = productImage;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserTel() {
		return userTel;
	}

	public void setUserTel(String userTel) {
		this.userTel = userTel;
	}

}
