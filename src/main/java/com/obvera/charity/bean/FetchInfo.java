/*
 * Describes one withdrawal method: its id, name, minimum and maximum amounts, fee, unit and row
 * state, held as private fields with getters and setters. It is Serializable with a fixed
 * serialVersionUID, so it can travel in an Intent or Bundle, and the amounts are doubles.
 */
package com.obvera.charity.bean;

import java.io.Serializable;

/**
 * 提现方式类
 * 
 */
public class FetchInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String fdName;
	private double fdMinAmount;
	private double fdMaxAmount;
	private double fdFee;
	private String fdUnit;
	private int rowState;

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

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public double getFdMinAmount() {
		return fdMinAmount;
	}

	public void setFdMinAmount(double fdMinAmount) {
		this.fdMinAmount = fdMinAmount;
	}

	public double getFdMaxAmount() {
		return fdMaxAmount;
	}

	public void setFdMaxAmount(double fdMaxAmount) {
		this.fdMaxAmount = fdMaxAmount;
	}

	public double getFdFee() {
		return fdFee;
	}

	public void setFdFee(double fdFee) {
		this.fdFee = fdFee;
	}

	public String getFdUnit() {
		return fdUnit;
	}

	public void setFdUnit(String fdUnit) {
		this.fdUnit = fdUnit;
	}

}
