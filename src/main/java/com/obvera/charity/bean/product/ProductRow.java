/*
 * Holds one product or order row: listing details, owner display data, images, favorite and
 * comment counts, order amount, quantity and status, donation totals and shipping data, with money
 * and counts kept as strings. Many getters replace null with a default and write it back, so a
 * read can change what is later serialized. Some getters return a derived value rather than the
 * stored code. getFdExpressFee gives a payer label, getIsFavorite gives a boolean and
 * getFdQuantity gives an int, while hasSend reports whether an express number is set.
 */
package com.obvera.charity.bean.product;

import java.io.Serializable;
import java.util.List;

public class ProductRow implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	// 物品名称
	private String fdSubjectName;
	// 价格
	private String fdPrice;
	// 原价
	private String fdSalePrice;
	// 地图坐标
	private String fdPosition;
	// 分类Id
	private String fdCategory;
	private String rowState;
	// 外形
	private String fdAppearance;
	// 描述
	private String fdDescription;
	// 用户ID
	private String fdUserId;
	// 发布日期
	private String fdPublicDate;
	// 状态
	private String fdStatus;
	// 类别
	private String fdType;
	private String fdViewCount;
	// 需兑换的物品
	private String fdExchangeGoods;
	// 图片列表
	private List<Imglist> imglist;
	private String headImage;
	private String nickName;
	/**
	 * Kept as the raw string; getIsFavorite turns it into a boolean.
	 */
	private String isFavorite;
	// 点赞计数
	private String favoriteCount;
	// 评论计数
	private String commentCount;
	// 成色
	private String appearanceName;
	// 物品类别
	private String categoryName;
	private String objectName;
	private String fdImageUrl;
	// 电话
	private String telephone;
	// 捐赠对象ID
	private String fdObjctId;
	// 数量
	private String fdQuantity;
	// 订单金额
	private String fdAmount;
	// 订单时间
	private String dateNum;
	// 订单状态
	private String orderStatus;
	// 求购图片
	private String objectImage;
	// 邮费承担方 1或空:卖家付，其他:买家付
	private String fdExpressFee;
	// 类型
	private String type;
	// 捐赠个数
	private String contributeNum;
	// 捐赠金额
	private String contributeMoney;
	private String productId;
	// 电话是否可见
	private String fdShowTel;
	// 电话
	private String fdTelephone;
	/**
	 * This field and fdRefundDate hold 0 until set, and this class applies no unit or conversion
	 * to them.
	 */
	private long fdShipDate;
	private long fdRefundDate;
	private String fdExpressNo;

	public String getFdExpressNo() {
		return fdExpressNo;
	}

	public void setFdExpressNo(String fdExpressNo) {
		this.fdExpressNo = fdExpressNo;
	}

	public long getFdRefundDate() {
		return fdRefundDate;
	}

	/**
	 * True for any non-null express number, including an empty string; only null counts as not
	 * sent.
	 */
	public boolean hasSend() {
		return null != fdExpressNo;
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
	 * Null becomes an empty string and is stored back.
	 */
	public String getProductId() {
		if (productId == null) {
			productId = "";
		}
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getFdTelephone() {
		return fdTelephone;
	}

	public void setFdTelephone(String fdTelephone) {
		this.fdTelephone = fdTelephone;
	}

	/**
	 * Null becomes "0" and is stored, so an unset flag reads as "0" from then on.
	 */
	public String getFdShowTel() {
		if (this.fdShowTel == null) {
			this.fdShowTel = "0";
		}
		return fdShowTel;
	}

	public void setFdShowTel(String fdShowTel) {
		this.fdShowTel = fdShowTel;
	}

	public String getContributeNum() {
		return contributeNum;
	}

	public void setContributeNum(String contributeNum) {
		this.contributeNum = contributeNum;
	}

	public String getContributeMoney() {
		return contributeMoney;
	}

	public void setContributeMoney(String contributeMoney) {
		this.contributeMoney = contributeMoney;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns a label rather than the stored code: null or "1" gives 卖家付, and any other value,
	 * such as "2" or "", gives 买家付. Because the setter stores whatever it is given, copying this
	 * getter's result into the setter replaces the code with the label.
	 */
	public String getFdExpressFee() {
		if (fdExpressFee != null && !fdExpressFee.equals("1")) {
			return "买家付";
		}
		return "卖家付";
	}

	public void setFdExpressFee(String fdExpressFee) {
		this.fdExpressFee = fdExpressFee;
	}

	public String getFdObjctId() {
		return fdObjctId;
	}

	public void setFdObjctId(String fdObjctId) {
		this.fdObjctId = fdObjctId;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getAppearanceName() {
		if (appearanceName == null) {
			appearanceName = "";
		}
		return appearanceName;
	}

	public void setAppearanceName(String appearanceName) {
		this.appearanceName = appearanceName;
	}

	/**
	 * Reads fdAmount; null or empty is replaced by "0" and stored.
	 */
	public String getFdAount() {
		if (fdAmount == null || fdAmount.equals("")) {
			fdAmount = "0";
		}
		return fdAmount;
	}

	/**
	 * Together with getFdAount, this is the only access to fdAmount.
	 */
	public void setFdAount(String fdAount) {
		this.fdAmount = fdAount;
	}

	/**
	 * Null becomes "1" and is stored; the code is not interpreted here.
	 */
	public String getOrderStatus() {
		if (orderStatus == null) {
			orderStatus = "1";
		}
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	/**
	 * Null becomes "1" and is stored.
	 */
	public String getDateNum() {
		if (dateNum == null) {
			dateNum = "1";
		}
		return dateNum;
	}

	public void setDateNum(String dateNum) {
		this.dateNum = dateNum;
	}

	/**
	 * Parses the stored string. Null, empty or blank text such as "  " gives 0, and "3" gives 3.
	 * Text that is not an integer, " 3" with spaces, or a number outside the int range makes
	 * Integer.valueOf throw NumberFormatException, because only the emptiness check trims.
	 */
	public int getFdQuantity() {
		if (fdQuantity == null || fdQuantity.trim().equals("")) {
			return 0;
		}
		return Integer.valueOf(fdQuantity);
	}

	public void setFdQuantity(String fdQuantity) {
		this.fdQuantity = fdQuantity;
	}

	/**
	 * Null becomes an empty string and is stored.
	 */
	public String getFdImageUrl() {
		if (fdImageUrl == null) {
			fdImageUrl = "";
		}
		return fdImageUrl;
	}

	public void setFdImageUrl(String fdImageUrl) {
		this.fdImageUrl = fdImageUrl;
	}

	/**
	 * Null and "0" give false; any other string, including "" or "false", gives true.
	 */
	public boolean getIsFavorite() {
		if (isFavorite != null && !isFavorite.equals("0")) {
			return true;
		}
		return false;
	}

	public void setIsFavorite(String isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getFdAppearance() {
		return fdAppearance;
	}

	public void setFdAppearance(String fdAppearance) {
		this.fdAppearance = fdAppearance;
	}

	public String getObjectName() {
		if (objectName == null) {
			objectName = "";
		}
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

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

	public String getFdSubjectName() {
		return fdSubjectName;
	}

	public void setFdSubjectName(String fdSubjectName) {
		this.fdSubjectName = fdSubjectName;
	}

	/**
	 * Null becomes "0" and is stored; getFdSalePrice does the same. Neither getter parses the
	 * value, so any text passes through.
	 */
	public String getFdPrice() {
		if (fdPrice == null) {
			fdPrice = "0";
		}
		return fdPrice;
	}

	public void setFdPrice(String fdPrice) {
		this.fdPrice = fdPrice;
	}

	public String getFdSalePrice() {
		if (fdSalePrice == null) {
			fdSalePrice = "0";
		}
		return fdSalePrice;
	}

	public void setFdSalePrice(String fdSalePrice) {
		this.fdSalePrice = fdSalePrice;
	}

	public String getFdPosition() {
		return fdPosition;
	}

	public void setFdPosition(String fdPosition) {
		this.fdPosition = fdPosition;
	}

	public String getFdCategory() {
		return fdCategory;
	}

	public void setFdCategory(String fdCategory) {
		this.fdCategory = fdCategory;
	}

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	/**
	 * Null reads as an empty string without changing the field.
	 */
	public String getFdUserId() {
		return fdUserId == null ? "" : fdUserId;
	}

	public void setFdUserId(String fdUserId) {
		this.fdUserId = fdUserId;
	}

	public String getFdPublicDate() {
		return fdPublicDate;
	}

	public void setFdPublicDate(String fdPublicDate) {
		this.fdPublicDate = fdPublicDate;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	/**
	 * Null becomes "1" and is stored.
	 */
	public String getFdType() {
		if (fdType == null) {
			fdType = "1";
		}
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * Null becomes "0" and is stored; getFavoriteCount does the same.
	 */
	public String getFdViewCount() {
		if (fdViewCount == null) {
			fdViewCount = "0";
		}
		return fdViewCount;
	}

	public void setFdViewCount(String fdViewCount) {
		this.fdViewCount = fdViewCount;
	}

	public String getFdExchangeGoods() {
		if (fdExchangeGoods == null) {
			fdExchangeGoods = "";
		}
		return fdExchangeGoods;
	}

	public void setFdExchangeGoods(String fdExchangeGoods) {
		this.fdExchangeGoods = fdExchangeGoods;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getFavoriteCount() {
		if (favoriteCount == null) {
			favoriteCount = "0";
		}
		return favoriteCount;
	}

	public void setFavoriteCount(String favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	/**
	 * Unlike favoriteCount, a null comment count is returned as null.
	 */
	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	/**
	 * Returns the field's own list reference, or null if never set, so changes made through it
	 * change this row.
	 */
	public List<Imglist> getImglists() {
		return imglist;
	}

	/**
	 * Keeps the given list reference itself, so later changes to that list show up in this row.
	 */
	public void setImglists(List<Imglist> imglists) {
		this.imglist = imglists;
	}

	public String getObjectImage() {
		return objectImage;
	}

	public void setObjectImage(String objectImage) {
		this.objectImage = objectImage;
	}
}
