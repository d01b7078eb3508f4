/*
 * Holds one stored value of an extension field for one business record and moves it between the
 * column map used for persistence and the typed properties. fromDynaBean reads a row keyed by
 * short column names, toMap writes the same keys back, and formMap fills the value fields from a
 * map of strings such as submitted form data. setValue instead routes a raw value into
 * stringValue, dateValue, numberValue or html according to the data type of the attached
 * extendDefinition, so that definition must be set first. Each reader returns this, so a new
 * instance can be filled and used in one expression.
 */
package com.fenrito.platform.extend.domain;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.IConvertable;
import com.fenrito.platform.util.NumericUtils;
import com.fenrito.platform.util.StringUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public class ExtendResult implements IConvertable<ExtendResult>{
	/**
	 * 自定义字段记录序号
	 */
	private String id;
	/**
	 * 扩展字段序号
	 */
	private String extendDefId;
	/**
	 * 业务数据序号
	 */
	private String businessId;
	/**
	 * 字段的类型为文本、下拉列表、单选按钮、弹出列表或组件的值
	 */
	private String stringValue;
	/**
	 * 字段类型为日期的值
	 */
	private Date dateValue;
	/**
	 * 字段类型为数值的值
	 */
	private BigDecimal numberValue;
	/**
	 * 保留字段1
	 */
	private String holdFieldOne;
	/**
	 * 保留字段2
	 */
	private String holdFieldTwo;
	/**
	 * 保留字段3
	 */
	private String holdFieldThree;
	/**
	 * 保留字段4
	 */
	private String holdFieldFour;
	/**
	 * 保留字段5
	 */
	private String holdFieldFive;
	/**
	 * 保留字段6
	 */
	private String holdFieldSix;
	/**
	 * 保留字段7
	 */
	private String holdFieldSeven;
	/**
	 * 保留字段8
	 */
	private String holdFieldEight;
	/**
	 * 保留字段9
	 */
	private String holdFieldNine;
	
	/**
	 * 字段类型为CLOB的值
	 * */
	private String html;
	
	// 扩展字段定义信息
	private ExtendDefinition extendDefinition;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getExtendDefId() {
		return extendDefId;
	}

	public void setExtendDefId(String extendDefId) {
		this.extendDefId = extendDefId;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	public Date getDateValue() {
		return dateValue;
	}

	public void setDateValue(Date dateValue) {
		this.dateValue = dateValue;
	}

	public BigDecimal getNumberValue() {
		return numberValue;
	}

	public void setNumberValue(BigDecimal numberValue) {
		this.numberValue = numberValue;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getHoldFieldOne() {
		return holdFieldOne;
	}

	public void setHoldFieldOne(String holdFieldOne) {
		this.holdFieldOne = holdFieldOne;
	}

	public String getHoldFieldTwo() {
		return holdFieldTwo;
	}

	public void setHoldFieldTwo(String holdFieldTwo) {
		this.holdFieldTwo = holdFieldTwo;
	}

	public String getHoldFieldThree() {
		return holdFieldThree;
	}

	public void setHoldFieldThree(String holdFieldThree) {
		this.holdFieldThree = holdFieldThree;
	}

	public String getHoldFieldFour() {
		return holdFieldFour;
	}

	public void setHoldFieldFour(String holdFieldFour) {
		this.holdFieldFour = holdFieldFour;
	}

	public String getHoldFieldFive() {
		return holdFieldFive;
	}

	public void setHoldFieldFive(String holdFieldFive) {
		this.holdFieldFive = holdFieldFive;
	}

	public String getHoldFieldSix() {
		return holdFieldSix;
	}

	public void setHoldFieldSix(String holdFieldSix) {
		this.holdFieldSix = holdFieldSix;
	}

	public String getHoldFieldSeven() {
		return holdFieldSeven;
	}

	public void setHoldFieldSeven(String holdFieldSeven) {
		this.holdFieldSeven = holdFieldSeven;
	}

	public String getHoldFieldEight() {
		return holdFieldEight;
	}

	public void setHoldFieldEight(String holdFieldEight) {
		this.holdFieldEight = holdFieldEight;
	}

	public String getHoldFieldNine() {
		return holdFieldNine;
	}

	public void setHoldFieldNine(String holdFieldNine) {
		this.holdFieldNine = holdFieldNine;
	}

	public ExtendDefinition getExtendDefinition() {
		return extendDefinition;
	}

	public void setExtendDefinition(ExtendDefinition extendDefinition) {
		this.extendDefinition = extendDefinition;
	}
	
	
	
	/**
	 * Keys match those read by fromDynaBean, so a row that was read in is written back under the
	 * same column names; html and extendDefinition are not among the fifteen entries. Null
	 * properties are stored as null values, which HashMap accepts.
	 */
	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("XH", this.getId());
		map.put("KZZDXH", this.getExtendDefId());
		map.put("YWSJXH", this.getBusinessId());
		map.put("ZFCZ", this.getStringValue());
		map.put("RQZ", this.getDateValue());
		map.put("SZ", this.getNumberValue());
		map.put("YLZD1", this.getHoldFieldOne());
		map.put("YLZD2", this.getHoldFieldTwo());
		map.put("YLZD3", this.getHoldFieldThree());
		map.put("YLZD4", this.getHoldFieldFour());
		map.put("YLZD5", this.getHoldFieldFive());
		map.put("YLZD6", this.getHoldFieldSix());
		map.put("YLZD7", this.getHoldFieldSeven());
		map.put("YLZD8", this.getHoldFieldEight());
		map.put("YLZD9", this.getHoldFieldNine());
		return map;
	}
	@Override
	public ExtendResult fromDynaBean(DynaBean bean) {
		// A null bean leaves every property as it was and still returns this.
		if (bean != null){
			this.setId(BeanUtils.getString(bean, "XH"));
			this.setExtendDefId(BeanUtils.getString(bean, "KZZDXH"));
			this.setBusinessId(BeanUtils.getString(bean, "YWSJXH"));
			this.setStringValue(BeanUtils.getString(bean, "ZFCZ"));
			// The date and number columns use the typed getters; every other column is read with
			// the string getter.
			this.setDateValue(BeanUtils.getDateValue(bean, "RQZ"));
			this.setNumberValue(BeanUtils.getBigDecimalValue(bean, "SZ"));
			this.setHoldFieldOne(BeanUtils.getString(bean, "YLZD1"));
			this.setHoldFieldTwo(BeanUtils.getString(bean, "YLZD2"));
			this.setHoldFieldThree(BeanUtils.getString(bean, "YLZD3"));
			this.setHoldFieldFour(BeanUtils.getString(bean, "YLZD4"));
			this.setHoldFieldFive(BeanUtils.getString(bean, "YLZD5"));
			this.setHoldFieldSix(BeanUtils.getString(bean, "YLZD6"));
			this.setHoldFieldSeven(BeanUtils.getString(bean, "YLZD7"));
			this.setHoldFieldEight(BeanUtils.getString(bean, "YLZD8"));
			this.setHoldFieldNine(BeanUtils.getString(bean, "YLZD9"));
		}
		return this;
	}
	
	public ExtendResult formMap(Map<String, Object> mapData) {
		// Only the value and reserved fields are replaced; id, extendDefId and businessId keep
		// whatever they held. Entries are cast to String, so each present value must be a String.
		if(mapData != null){
			this.setStringValue((String)mapData.get("ZFCZ"));
			
			// SZ becomes null when it is absent or an empty string; otherwise the text is parsed
			// exactly, so "12.50" gives a BigDecimal of 12.50 with scale 2, and non-numeric text
			// makes the BigDecimal constructor throw NumberFormatException.
			Object sz = mapData.get("SZ");			
			if(sz != null){
				String s = (String) sz;
				if(!StringUtils.isEmpty(s))
					this.setNumberValue(new BigDecimal(s));
				else
					this.setNumberValue(null);
			}else{
				this.setNumberValue(null);
			}
			
			// RQZ is parsed from its string form by DateUtils, and an absent key clears dateValue.
			this.setDateValue(mapData.get("RQZ") != null ? DateUtils.parseDate((String)mapData.get("RQZ")) : null);
			this.setHoldFieldOne((String)mapData.get("YLZD1"));
			this.setHoldFieldTwo((String)mapData.get("YLZD2"));
			this.setHoldFieldThree((String)mapData.get("YLZD3"));
			this.setHoldFieldFour((String)mapData.get("YLZD4"));
			this.setHoldFieldFive((String)mapData.get("YLZD5"));
			this.setHoldFieldSix((String)mapData.get("YLZD6"));
			this.setHoldFieldSeven((String)mapData.get("YLZD7"));
			this.setHoldFieldEight((String)mapData.get("YLZD8"));
			this.setHoldFieldNine((String)mapData.get("YLZD9"));
			
		}
			
		return this;
		
	}
	
	
	/**
	 * 设置值
	 * @param value
	 */
	public void setValue(Object value) {
		// Nothing changes when value is null or no definition is attached. The definition's data
		// type picks the single property that receives the value and leaves the others untouched;
		// any other data type changes nothing.
		if(null != value && extendDefinition != null){
			switch (extendDefinition.getFieldDataType()) {
			case BIG_DECIMAL:
				// Non-numeric input is ignored and the previous numberValue stays, so "abc" leaves
				// it as it was, while 42 or "3.5" becomes 42 or 3.5 through toString.
				if(NumericUtils.isNumeric(value.toString())){
					BigDecimal number = new BigDecimal(value.toString());
					this.setNumberValue(number);
				}
				break;
			case TIMESTAMP:
				// A Date is kept as given and a String is parsed; a value of any other type leaves
				// dateValue unchanged.
				if(value instanceof Date){
					this.setDateValue((Date) value);
				}else if(value instanceof String){
					this.setDateValue(DateUtils.parseDate(value.toString()));
				}
				break;
			case STRING:
				this.setStringValue(value.toString());
				break;
			// CLOB text goes into html rather than stringValue.
			case CLOB:
				this.setHtml(value.toString());
				break;
			default:
				break;
			}
		}		
	}
	
	
}
