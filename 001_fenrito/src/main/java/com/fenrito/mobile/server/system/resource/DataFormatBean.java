/*
 * Holds one pollutant's display rules, filled through setters. format passes the digit counts and
 * bounds straight to DecimalUtils.format, and unit is the only value that can be read back.
 */
package com.fenrito.mobile.server.system.resource;

import com.fenrito.mobile.server.util.DecimalUtils;

/**
 * 污染物数据格式：按有效位数和精度格式化数值，超出最大值或最小值时按超标格式显示
 */
public class DataFormatBean {

	/** 代码 */
	private String code;
	/** 名称 */
	private String name;
	/** 环境要素类型 */
	private String type;
	/** 有效位数 */
	private int totalNumber;
	/** 精度位数 */
	private int precisionNumber;
	/** 单位 */
	private String unit;
	/** 辅助单位 */
	private String aunit;
	/** 最大值 */
	private String maxValue;
	/** 最小值 */
	private String minValue;

	/**
	 * 格式化数值
	 * @param value 数值
	 * @return 格式化后的数值，超出最大值或最小值时为超标格式
	 */
	public String format(String value) {
		// totalNumber and precisionNumber are 0 until set and the bounds are null, and these
		// defaults go to DecimalUtils unchanged.
		return DecimalUtils.format(value, totalNumber, precisionNumber, maxValue, minValue);
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTotalNumber(int totalNumber) {
		this.totalNumber = totalNumber;
	}

	public void setPrecisionNumber(int precisionNumber) {
		this.precisionNumber = precisionNumber;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setAunit(String aunit) {
		this.aunit = aunit;
	}

	/**
	 * The bounds are kept as strings and handed on unparsed, so nothing here checks that they are
	 * numbers.
	 */
	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}
}
