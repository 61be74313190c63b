/*
 * Holds one user's account, profile, verification and privacy data as a serializable bean, with
 * every instance field a String except the double balance. Several getters substitute a default
 * for null. Some of them also write that default back into the field, so a read can change what a
 * later serialization or getter sees. The getters ending in 2 turn the stored codes for credential
 * type, verification status and phone or email visibility into Chinese display labels, and return
 * any unrecognized code unchanged.
 */
package com.obvera.charity.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {
	/**
	 * Fixed version id for Java serialization; a stream is read back into this class only when its
	 * recorded id matches this value.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	// 余额
	private double fdBalance;
	// 账号
	private String fdAccountNo;
	// 密码
	private String fdPassWord;
	// 交易密码
	private String fdTradePassword;
	// 用户标识
	private String fdType;
	// 证件类型0身份证，1营业执照，2组织机构代码证
	private String fdCredentialsType;
	// 证件拥有者
	private String fdCredentialsOwner;
	// 证件号
	private String fdCredentialsNo;
	// 证件图片
	private String fdCredentialsImages;
	// 用户状态
	private String fdStatus;
	// 认证状态0认证不通过，1认证中，2已认证，3未认证
	private String fdAuthStatus;
	// 是否申请慈善机构
	private String fdIsPostulant;
	// 注册设备标识
	private String fdFrom;
	// 机构名称
	private String fdAgencyName;
	// 地区
	private String fdArea;
	private String rowState;
	// 昵称
	private String fdNickName;
	// 性别
	private String fdSex;
	// 联系地址
	private String fdAddress;
	// 联系电话
	private String fdTelephome;
	// 邮箱
	private String fdEmail;
	// 个人描述
	private String fdRemark;
	// 头像
	private String fdHeadImage;
	// 粉丝数量
	private String fansCount;
	// 动态数量
	private String dynamicCount;
	/**
	 * Kept separate from fdStatus; neither getter reads or changes the other.
	 */
	private String status;
	// 关注数量
	private String attentionCount;
	// 经度
	private String fdLongitude;
	// 纬度
	private String fdLatitude;
	// 注册日期
	private String fdRegisteTime;
	private String fdLal;
	// 手机号码查看权限:0不公开，1仅好友公开，2对所有人公开
	private String fdTelPurview;
	// 邮箱查看权限:0不公开，1仅好友公开，2对所有人公开
	private String fdEmailPurview;
	/**
	 * Both this field and fdAddrName are read through getters that turn null into an empty string
	 * and store it.
	 */
	private String fdAddrTel;
	private String fdAddrName;
	/**
	 * Read through getBankNum, which replaces null with "0" and stores it.
	 */
	private String bankNum;
	// 本地头像路径
	private String locadHeadurl;

	public String getLocadHeadurl() {
		return locadHeadurl;
	}

	public void setLocadHeadurl(String locadHeadurl) {
		this.locadHeadurl = locadHeadurl;
	}

	public String getFdPassWord() {
		return fdPassWord;
	}

	public void setFdPassWord(String fdPassWord) {
		this.fdPassWord = fdPassWord;
	}

	public String getFdTradePassword() {
		return fdTradePassword;
	}

	public void setFdTradePassword(String fdTradePassword) {
		this.fdTradePassword = fdTradePassword;
	}

	public double getFdBalance() {
		return fdBalance;
	}

	public void setFdBalance(double fdBalance) {
		this.fdBalance = fdBalance;
	}

	/**
	 * Turns a null type into "0", the identity-card code, and stores it, so the field stays
	 * non-null until the setter is given null. Unlike getFdCredentialsType2, this returns the raw
	 * code.
	 */
	public String getFdCredentialsType() {
		if (fdCredentialsType == null) {
			fdCredentialsType = "0";
		}
		return fdCredentialsType;
	}

	/**
	 * Maps the code to a label without changing the field: null or "0" gives 身份证, "1" gives 营业执照
	 * and "2" gives 组织机构代码证. Any other code, such as "5", comes back as "5".
	 */
	public String getFdCredentialsType2() {
		if (fdCredentialsType == null || fdCredentialsType.equals("0")) {
			return "身份证";
		} else if (fdCredentialsType.equals("1")) {
			return "营业执照";
		}
		if (fdCredentialsType.equals("2")) {
			return "组织机构代码证";
		}
		return fdCredentialsType;
	}

	public void setFdCredentialsType(String fdCredentialsType) {
		this.fdCredentialsType = fdCredentialsType;
	}

	public String getFdCredentialsOwner() {
		return fdCredentialsOwner == null ? "" : fdCredentialsOwner;
	}

	/**
	 * Null is stored as an empty string, so the getter's null check only matters for an object
	 * whose owner was never set.
	 */
	public void setFdCredentialsOwner(String fdCredentialsOwner) {
		this.fdCredentialsOwner = (fdCredentialsOwner == null ? "" : fdCredentialsOwner);
	}

	public String getFdCredentialsNo() {
		return fdCredentialsNo;
	}

	public void setFdCredentialsNo(String fdCredentialsNo) {
		this.fdCredentialsNo = fdCredentialsNo;
	}

	public String getFdCredentialsImages() {
		return fdCredentialsImages;
	}

	public void setFdCredentialsImages(String fdCredentialsImages) {
		this.fdCredentialsImages = fdCredentialsImages;
	}

	public String getFdStatus() {
		return fdStatus;
	}

	public void setFdStatus(String fdStatus) {
		this.fdStatus = fdStatus;
	}

	/**
	 * Returns "3" (unverified) for null without storing it, which matches the label
	 * getFdAuthStatus2 gives for null.
	 */
	public String getFdAuthStatus() {
		return fdAuthStatus == null ? "3" : fdAuthStatus;
	}

	/**
	 * Label lookup: null or "3" gives 未认证, "1" gives 认证中, "2" gives 已认证 and "0" gives 认证不通过.
	 * Anything else is returned as stored.
	 */
	public String getFdAuthStatus2() {
		if (fdAuthStatus == null || fdAuthStatus.equals("3")) {
			return "未认证";
		} else if (fdAuthStatus.equals("1")) {
			return "认证中";
		}
		if (fdAuthStatus.equals("2")) {
			return "已认证";
		} else if (fdAuthStatus.equals("0")) {
			return "认证不通过";
		}
		return fdAuthStatus;
	}

	public void setFdAuthStatus(String fdAuthStatus) {
		this.fdAuthStatus = fdAuthStatus;
	}

	public String getFdIsPostulant() {
		return fdIsPostulant;
	}

	public void setFdIsPostulant(String fdIsPostulant) {
		this.fdIsPostulant = fdIsPostulant;
	}

	public String getFdLongitude() {
		return fdLongitude;
	}

	public void setFdLongitude(String fdLongitude) {
		this.fdLongitude = fdLongitude;
	}

	public String getFdLatitude() {
		return fdLatitude;
	}

	public void setFdLatitude(String fdLatitude) {
		this.fdLatitude = fdLatitude;
	}

	public String getFdRegisteTime() {
		return fdRegisteTime;
	}

	public void setFdRegisteTime(String fdRegisteTime) {
		this.fdRegisteTime = fdRegisteTime;
	}

	public String getFdLal() {
		return fdLal;
	}

	public void setFdLal(String fdLal) {
		this.fdLal = fdLal;
	}

	/**
	 * Null, empty and "1" all give 仅好友公开, so friends-only is the effective default. "0" gives 不公开,
	 * "2" gives 对所有人公开, and other codes pass through unchanged.
	 */
	public String getFdTelPurview2() {
		if (fdTelPurview == null || fdTelPurview.equals("")
				|| fdTelPurview.equals("1")) {
			return "仅好友公开";
		} else if (fdTelPurview.equals("0")) {
			return "不公开";
		}
		if (fdTelPurview.equals("2")) {
			return "对所有人公开";
		}
		return fdTelPurview;
	}

	/**
	 * Returns "1" for null or empty without storing it, the same default the label getter applies,
	 * so the code and its label agree.
	 */
	public String getFdTelPurview() {
		if (fdTelPurview == null || fdTelPurview.equals("")) {
			return "1";
		}
		return fdTelPurview;
	}

	public void setFdTelPurview(String fdTelPurview) {
		this.fdTelPurview = fdTelPurview;
	}

	/**
	 * Same mapping as getFdTelPurview2, applied to the email visibility code.
	 */
	public String getFdEmailPurview2() {
		if (fdEmailPurview == null || fdEmailPurview.equals("")
				|| fdEmailPurview.equals("1")) {
			return "仅好友公开";
		} else if (fdEmailPurview.equals("0")) {
			return "不公开";
		}
		if (fdEmailPurview.equals("2")) {
			return "对所有人公开";
		}
		return fdEmailPurview;
	}

	/**
	 * Same "1" default as getFdTelPurview, also without writing it back.
	 */
	public String getFdEmailPurview() {
		if (fdEmailPurview == null || fdEmailPurview.equals("")) {
			return "1";
		}
		return fdEmailPurview;
	}

	public void setFdEmailPurview(String fdEmailPurview) {
		this.fdEmailPurview = fdEmailPurview;
	}

	/**
	 * Null becomes an empty string and is written back, so the first read changes the object's
	 * state.
	 */
	public String getFdAddrTel() {
		if (fdAddrTel == null) {
			fdAddrTel = "";
		}
		return fdAddrTel;
	}

	public void setFdAddrTel(String fdAddrTel) {
		this.fdAddrTel = fdAddrTel;
	}

	public String getFdAddrName() {
		if (fdAddrName == null) {
			fdAddrName = "";
		}
		return fdAddrName;
	}

	public void setFdAddrName(String fdAddrName) {
		this.fdAddrName = fdAddrName;
	}

	/**
	 * Null is replaced by "0" and stored; an empty string that was set is returned as is.
	 */
	public String getBankNum() {
		if (bankNum == null) {
			bankNum = "0";
		}
		return bankNum;
	}

	public void setBankNum(String bankNum) {
		this.bankNum = bankNum;
	}

	public String getFdFrom() {
		return fdFrom;
	}

	public void setFdFrom(String fdFrom) {
		this.fdFrom = fdFrom;
	}

	/**
	 * Null reads as an empty string, but the field itself stays null.
	 */
	public String getFdAgencyName() {
		return fdAgencyName == null ? "" : fdAgencyName;
	}

	public void setFdAgencyName(String fdAgencyName) {
		this.fdAgencyName = fdAgencyName;
	}

	public String getFdArea() {
		return fdArea;
	}

	public void setFdArea(String fdArea) {
		this.fdArea = fdArea;
	}

	/**
	 * Null reads as "1" while the field stays null.
	 */
	public String getFdType() {
		return fdType == null ? "1" : fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	public void setRowState(String rowState) {
		this.rowState = rowState;
	}

	public String getRowState() {
		return rowState;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setFdHeadImage(String fdHeadImage) {
		this.fdHeadImage = fdHeadImage;
	}

	public String getFdHeadImage() {
		return fdHeadImage;
	}

	public void setFdNickName(String fdNickName) {
		this.fdNickName = fdNickName;
	}

	/**
	 * Null reads as an empty string without storing it; the address, telephone, email and remark
	 * getters below behave the same way.
	 */
	public String getFdNickName() {
		return fdNickName == null ? "" : fdNickName;
	}

	public void setFdAccountNo(String fdAccountNo) {
		this.fdAccountNo = fdAccountNo;
	}

	/**
	 * Both this getter and getFdAccountNo2 read the same field and differ only for null: this one
	 * gives an empty string, getFdAccountNo2 gives 未设置.
	 */
	public String getFdAccountNo() {
		return fdAccountNo == null ? "" : fdAccountNo;
	}

	public String getFdAccountNo2() {
		return fdAccountNo == null ? "未设置" : fdAccountNo;
	}

	public void setFdSex(String fdSex) {
		this.fdSex = fdSex;
	}

	public String getFdSex() {
		return fdSex;
	}

	public void setFdAddress(String fdAddress) {
		this.fdAddress = fdAddress;
	}

	public String getFdAddress() {
		return fdAddress == null ? "" : fdAddress;
	}

	public void setFdTelephome(String fdTelephome) {
		this.fdTelephome = fdTelephome;
	}

	public String getFdTelephome() {
		return fdTelephome == null ? "" : fdTelephome;
	}

	public void setFdEmail(String fdEmail) {
		this.fdEmail = fdEmail;
	}

	public String getFdEmail() {
		return fdEmail == null ? "" : fdEmail;
	}

	public void setFdRemark(String fdRemark) {
		this.fdRemark = fdRemark;
	}

	public String getFdRemark() {
		return fdRemark == null ? "" : fdRemark;
	}

	/**
	 * Fans, dynamic and attention counts are kept and returned exactly as set, with no null
	 * default, unlike the profile text getters.
	 */
	public void setFansCount(String fansCount) {
		this.fansCount = fansCount;
	}

	public String getFansCount() {
		return fansCount;
	}

	public void setDynamicCount(String dynamicCount) {
		this.dynamicCount = dynamicCount;
	}

	public String getDynamicCount() {
		return dynamicCount;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setAttentionCount(String attentionCount) {
		this.attentionCount = attentionCount;
	}

	public String getAttentionCount() {
		return attentionCount;
	}
}
