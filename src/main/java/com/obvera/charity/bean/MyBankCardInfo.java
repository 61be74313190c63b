/*
 * Holds one bank card entry for a user, with bank, branch, account holder and card number. It is a
 * Serializable bean whose getters and setters pass each field through unchanged, null included, so
 * no field is checked or defaulted.
 */
package com.obvera.charity.bean;

import java.io.Serializable;

/**
 * 我的银行卡列表实体类
 * 
 */
public class MyBankCardInfo implements Serializable
{
	private int rowState; // 行信息标识 
	private String id; // 记录标识 
	private String fdBankName; // 银行名称 
	private String fdAccountName; // 户主姓名 
	private String fdCardNo; // 银行卡号 
	private String fdUserId; // 用户标识 
	private String fdBranch; // 开户支行 
	/**
	 * fdChose and fdArea have no descriptive comment; like the rest they are plain strings,
	 * returned exactly as set.
	 */
	private String fdChose;
	private String fdArea;

	public int getRowState()
	{
		return rowState;
	}

	public void setRowState(int rowState)
	{
		this.rowState = rowState;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getFdBankName()
	{
		return fdBankName;
	}

	public void setFdBankName(String fdBankName)
	{
		this.fdBankName = fdBankName;
	}

	public String getFdAccountName()
	{
		return fdAccountName;
	}

	public void setFdAccountName(String fdAccountName)
	{
		this.fdAccountName = fdAccountName;
	}

	public String getFdCardNo()
	{
		return fdCardNo;
	}

	public void setFdCardNo(String fdCardNo)
	{
		this.fdCardNo = fdCardNo;
	}

	public String getFdUserId()
	{
		return fdUserId;
	}

	public void setFdUserId(String fdUserId)
	{
		this.fdUserId = fdUserId;
	}

	public String getFdBranch()
	{
		return fdBranch;
	}

	public void setFdBranch(String fdBranch)
	{
		this.fdBranch = fdBranch;
	}

	public String getFdChose()
	{
		return fdChose;
	}

	public void setFdChose(String fdChose)
	{
		this.fdChose = fdChose;
	}

	public String getFdArea()
	{
		return fdArea;
	}

	public void setFdArea(String fdArea)
	{
		this.fdArea = fdArea;
	}

}
