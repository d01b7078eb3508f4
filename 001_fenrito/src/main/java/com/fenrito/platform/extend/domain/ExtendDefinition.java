/*
 * Holds one extended-field definition and converts it to and from a row whose column names are
 * listed in toMap and fromDynaBean. Subclasses override render and renderShow to produce the
 * field's HTML; here they return "" and the raw string. The data type decides where a value lives:
 * getValue reads the matching ExtendResult column, and setValue writes it into a map. Component
 * definitions instead use componentFields to spread one value over several columns.
 */
package com.fenrito.platform.extend.domain;

import com.fenrito.platform.extend.FieldDataType;
import com.fenrito.platform.script.IScript;
import com.fenrito.platform.script.ScriptEngineBuilder;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.IConvertable;
import com.fenrito.platform.util.StringUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 扩展字段定义
 */
public class ExtendDefinition implements IConvertable<ExtendDefinition>{
	/** 编号 */
	private String id;
	/** 业务类型  */
	private String businessType;
	/** 业务定义序号 */
	private String businessDefId;
	/** 字段名称 */
	private String singleMark;
	/** 显示字段名称 */
	private String displayName;
	/** 字段类型 */
	private String fieldType;
	/** 过滤条件 */
	private String filterCondition;
	/** 数据类型  */
	private FieldDataType fieldDataType;
	/** 格式 */
	private String format;
	/** 单位 */
	private String unit;
	/** 小数位舍入规则 */
	private String rounding;
	/** 代码集编号  */
	private String publicCodeList;
	/** 代码集名称  */
	private String publicNameList;
	/** 默认值  */
	private String defaultValue;
	/** 是否单行 */
	private boolean isSingleRow;
	/** 是否多选  */
	private boolean isMultiselect;
	/** 是否只读  */
	private boolean isOnlyRead;
	/** 是否必填  */
	private boolean isRequired;
	/** 是否有效  */
	private boolean isValid;
	/** 是否组件 */
	private boolean isComponent;
	/** 排序号 */
	private int OrderId;
	/** 描述 */
	private String Description;
	/** 默认值名称 */
	private String defaultName;
	/** 用来存储组件字段的key value */
	private Map<String, String> componentFields = new LinkedHashMap<String, String>();
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getBusinessDefId() {
		return businessDefId;
	}

	public void setBusinessDefId(String businessDefId) {
		this.businessDefId = businessDefId;
	}

	public String getSingleMark() {
		return singleMark;
	}

	public void setSingleMark(String singleMark) {
		this.singleMark = singleMark;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getFilterCondition() {
		return filterCondition;
	}

	public void setFilterCondition(String filterCondition) {
		this.filterCondition = filterCondition;
	}

	public FieldDataType getFieldDataType() {
		return fieldDataType;
	}

	public void setFieldDataType(FieldDataType fieldDataType) {
		this.fieldDataType = fieldDataType;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getRounding() {
		return rounding;
	}

	public void setRounding(String rounding) {
		this.rounding = rounding;
	}

	public String getPublicCodeList() {
		return publicCodeList;
	}

	public void setPublicCodeList(String publicCodeList) {
		this.publicCodeList = publicCodeList;
	}

	public String getPublicNameList() {
		return publicNameList;
	}

	public void setPublicNameList(String publicNameList) {
		this.publicNameList = publicNameList;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean isSingleRow() {
		return isSingleRow;
	}

	public void setSingleRow(boolean isSingleRow) {
		this.isSingleRow = isSingleRow;
	}

	public boolean isMultiselect() {
		return isMultiselect;
	}

	public void setMultiselect(boolean isMultiselect) {
		this.isMultiselect = isMultiselect;
	}

	public boolean isOnlyRead() {
		return isOnlyRead;
	}

	public void setOnlyRead(boolean isOnlyRead) {
		this.isOnlyRead = isOnlyRead;
	}

	public boolean isRequired() {
		return isRequired;
	}

	public void setRequired(boolean isRequired) {
		this.isRequired = isRequired;
	}

	public boolean isValid() {
		return isValid;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	public boolean isComponent() {
		return isComponent;
	}

	public void setComponent(boolean isComponent) {
		this.isComponent = isComponent;
	}

	public int getOrderId() {
		return OrderId;
	}

	public void setOrderId(int orderId) {
		OrderId = orderId;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getDefaultName() {
		return defaultName;
	}

	public void setDefaultName(String defaultName) {
		this.defaultName = defaultName;
	}

	public Map<String, String> getComponentFields() {
		return componentFields;
	}

	public void setComponentFields(Map<String, String> componentFields) {
		this.componentFields = componentFields;
	}
	
	@Override
	public Map<String, Object> toMap() {
		// Booleans become "Y"/"N", the form fromDynaBean reads back. SJLX holds the enum constant
		// itself and PXH an Integer.
		Map<String, Object> map = new HashMap<>();
		map.put("XH", this.getId());
		map.put("YWLX", this.getBusinessType());
		map.put("YWDYXH", this.getBusinessDefId());
		map.put("ZDMC", this.getSingleMark());
		map.put("XSZDMC", this.getDisplayName());
		map.put("ZDLX", this.getFieldType());
		map.put("GLTJ", this.getFilterCondition());
		map.put("SJLX", this.getFieldDataType());
		map.put("GS", this.getFormat());
		map.put("DW", this.getUnit());
		map.put("XYGZ", this.getRounding());
		map.put("DMJBH", this.getPublicCodeList());
		map.put("DMJMC", this.getPublicNameList());
		map.put("MRZ", this.getDefaultValue());
		map.put("SFDDH", this.isSingleRow() ? "Y" : "N");
		map.put("SFDX", this.isMultiselect() ? "Y" : "N");
		map.put("SFZD", this.isOnlyRead() ? "Y" : "N");
		map.put("SFBT", this.isRequired() ? "Y" : "N");
		map.put("SFYX", this.isValid() ? "Y" : "N");
		map.put("SFZJ", this.isComponent() ? "Y" : "N");
		map.put("PXH", this.getOrderId());
		map.put("MS", this.getDescription());
		map.put("MRZMC", this.getDefaultName());
		return map;
	}

	@Override
	public ExtendDefinition fromDynaBean(DynaBean bean) {
		// Fills this instance in place and returns it. A null bean leaves it unchanged. Any flag
		// other than exactly "Y", null included, becomes false.
		if(bean != null){
			this.setId(BeanUtils.getString(bean, "XH"));
			this.setBusinessType(BeanUtils.getString(bean, "YWLX"));
			this.setBusinessDefId(BeanUtils.getString(bean, "YWDYXH"));
			this.setSingleMark(BeanUtils.getString(bean, "ZDMC"));
			this.setDisplayName(BeanUtils.getString(bean, "XSZDMC"));
			this.setFieldType(BeanUtils.getString(bean, "ZDLX"));
			this.setFilterCondition(BeanUtils.getString(bean, "GLTJ"));
			// Enum valueOf throws if SJLX is null or is not the name of a constant.
			this.setFieldDataType(FieldDataType.valueOf(BeanUtils.getString(bean, "SJLX")));
			this.setFormat(BeanUtils.getString(bean, "GS"));
			this.setUnit(BeanUtils.getString(bean, "DW"));
			this.setRounding(BeanUtils.getString(bean, "XYGZ"));
			this.setPublicCodeList(BeanUtils.getString(bean, "DMJBH"));
			this.setPublicNameList(BeanUtils.getString(bean, "DMJMC"));
			this.setDefaultValue(BeanUtils.getString(bean, "MRZ"));
			this.setSingleRow("Y".equals(BeanUtils.getString(bean, "SFDDH")) ? true : false);
			this.setMultiselect("Y".equals(BeanUtils.getString(bean, "SFDX")) ? true : false);
			this.setOnlyRead("Y".equals(BeanUtils.getString(bean, "SFZD")) ? true : false);
			this.setRequired("Y".equals(BeanUtils.getString(bean, "SFBT")) ? true : false);
			this.setValid("Y".equals(BeanUtils.getString(bean, "SFYX")) ? true : false);
			this.setComponent("Y".equals(BeanUtils.getString(bean, "SFZJ")) ? true : false);
			// An empty PXH becomes 0, while non-numeric text makes Integer.valueOf throw
			// NumberFormatException.
			Integer pxh = StringUtils.isEmpty(BeanUtils.getString(bean, "PXH")) ? 0 : Integer.valueOf(BeanUtils.getString(bean, "PXH"));
			this.setOrderId(pxh);
			this.setDescription(BeanUtils.getString(bean, "MS"));
			this.setDefaultName(BeanUtils.getString(bean, "MRZMC"));
		}
		return this;
	}
	
	public ExtendDefinition fromExtendDefinition(ExtendDefinition ed){
		// Copies every scalar property of ed and transforms only unit. componentFields is not
		// copied, so this object keeps its own map.
		if(ed != null){
			this.setId(ed.getId());
			this.setBusinessType(ed.getBusinessType());
			this.setBusinessDefId(ed.getBusinessDefId());
			this.setSingleMark(ed.getSingleMark());
			this.setDisplayName(ed.getDisplayName());
			this.setFieldType(ed.getFieldType());
			this.setFilterCondition(ed.getFilterCondition());
			this.setFieldDataType(ed.getFieldDataType());
			this.setFormat(ed.getFormat());
			this.setUnit(convertSubpToHtml(ed
					.getUnit()));
			this.setRounding(ed.getRounding());
			this.setPublicCodeList(ed.getPublicCodeList());
			this.setPublicNameList(ed.getPublicNameList());
			this.setDefaultValue(ed.getDefaultValue());
			this.setSingleRow(ed.isSingleRow());
			this.setMultiselect(ed.isMultiselect());
			this.setOnlyRead(ed.isOnlyRead());
			this.setRequired(ed.isRequired());
			this.setValid(ed.isValid());
			this.setComponent(ed.isComponent());
			this.setOrderId(ed.getOrderId());
			this.setDescription(ed.getDescription());
			this.setDefaultName(ed.getDefaultName());
		}
		return this;
	}
	
	/**
	 * 将所有的@替换成<sub>下角标</sub>, 将所有的^换成<sup>上角标</sup>
	 * @param str
	 * @return
	 */
	private static String convertSubpToHtml(String str) {
		// The first loop takes the character after the first '@' and replaces every "@c" with
		// "<sub>c</sub>", so "m@3" becomes "m<sub>3</sub>". The second loop does the same for '^'
		// with sup. A marker that is the last character ends its loop and stays as it is.
		if(StringUtils.isNotEmpty(str)){
			while (str.indexOf("@") != -1) {
				int index = str.indexOf("@");
				if (index + 1 >= str.length()) break;
				char num = str.charAt(index + 1);
				str = str.replace("@" + num, "<sub>" + num + "</sub>");
			}
			while (str.indexOf("^") != -1) {
				int index = str.indexOf("^");
				int subIndex = str.indexOf("</sub>");
				if (index + 1 >= str.length()) break;
				char num = str.charAt(index + 1);
				// Six is the length of "</sub>", so this holds when a caret directly follows the
				// first closing sub tag. For example, "H@2^+" becomes "H<sub>2</sub>^+" with the
				// caret at 13 and the tag at 7. The superscript is then shifted left and up to sit
				// over the subscript.
				if(subIndex > -1 && (index - subIndex) == 6){
					//上角标之前就是下角标
					str = str.replace("^" + num, "<sup style=\"position:relative;left:-7px;top:-2px\">" + num + "</sup>");
				}else{
					str = str.replace("^" + num, "<sup>" + num + "</sup>");
				}
			}
		}
		return str;
	}

	/**
	 * 根据ExtendResult获取字段真实的值
	 * @return
	 */
	public Object getValue(ExtendResult er){
		if(er != null){
			// This switches on fieldDataType, so that field must be set before getValue is called
			// with a non-null result.
			switch (fieldDataType) {
				case STRING: return er.getStringValue();
				case BIG_DECIMAL:
					 // With no rounding rule, non-empty text is returned as entered, which
					 // setValue also stores in ZFCZ. Otherwise the numeric column is returned.
					 if(StringUtils.isEmpty(this.getRounding()) && StringUtils.isNotEmpty(er.getStringValue()))
						 return er.getStringValue();
					 else
						 return er.getNumberValue();
				case TIMESTAMP: return er.getDateValue();
				case CLOB: return er.getHtml();
				default: return er.getStringValue();
			}
		}
		// A null result gives "" rather than null.
		return "";
	}
	
	/**
	 * 获取组件内字段的显示字段名
	 * @param name
	 * @return
	 */
	public String getComponentDisplayName(String name){
		return getComponentName(name, 0);
	}
	
	/**
	 * 获取组件内字段的值 
	 * @param value
	 * @return
	 */
	public String getComponentFieldValue(Object value, String name){
		if(value != null){
			// Here the value must be a DynaBean; the column mapped to name is read from it.
			DynaBean bean = (DynaBean) value;
			return BeanUtils.getString(bean, getComponentName(name, 1));
		}
		return "";
	}
	
	/**
	 * 获取组件内字段的值 
	 * @param er
	 * @return
	 */
	public String getComponentFieldValue(ExtendResult er, String name){
		if(er != null){
			// Only ZFCZ and YLZD1 to YLZD9 map to ExtendResult getters. Any other column name, or
			// an unmapped field, returns "".
			String coloumName = getComponentName(name, 1);
			if(StringUtils.isNotEmpty(coloumName)){
				if("ZFCZ".equals(coloumName)) return er.getStringValue();
				else if("YLZD1".equals(coloumName)) return er.getHoldFieldOne();
				else if("YLZD2".equals(coloumName)) return er.getHoldFieldTwo();
				else if("YLZD3".equals(coloumName)) return er.getHoldFieldThree();
				else if("YLZD4".equals(coloumName)) return er.getHoldFieldFour();
				else if("YLZD5".equals(coloumName)) return er.getHoldFieldFive();
				else if("YLZD6".equals(coloumName)) return er.getHoldFieldSix();
				else if("YLZD7".equals(coloumName)) return er.getHoldFieldSeven();
				else if("YLZD8".equals(coloumName)) return er.getHoldFieldEight();
				else if("YLZD9".equals(coloumName)) return er.getHoldFieldNine();
			}
		}
		return "";
	}
	
	/**
	 * position 1 selects the column and 0 the display label. A value without '#' is the column
	 * itself, and position 0 then gives this definition's displayName. "Height#YLZD1" gives
	 * "Height" for 0 and "YLZD1" for 1. A value that splits into one part, such as "A#", comes
	 * back whole. A value with three or more parts, or a missing name, yields "".
	 */
	private String getComponentName(String name, int position){
		String nameValue = componentFields.get(name);
		if(StringUtils.isNotEmpty(nameValue)){
			if(!nameValue.contains("#")){
				if(position == 1) return nameValue;
				else return displayName;
			}else{
				String[] names = nameValue.split("#");
				if(names.length == 1) return nameValue;
				else if(names.length == 2) return names[position];
			}
		}
		return "";
	}
	
	/**
	 * 返回的选择框类型
	 * @return
	 */
	public String getSelectionBox(){
		return "：";
	}
	
	/**
	 * 渲染展示的内容
	 * @param value
	 * @return
	 */
	public String renderShow(Object value){
		// The base class casts the value to String. Subclasses format code lists and dates
		// themselves.
		if (value != null) {
			return (String) value;
		}
		return "";
	}
	
	/**
	 * 根据脚本ID获取脚本的内容
	 * @param scriptId
	 * @return
	 */
	public String getScriptContent(String scriptId){
		// An unknown script id yields "". Otherwise the stored text has &lt;, &gt;, %22 and &#39;
		// turned back into <, >, " and '.
		IScript scriptObj = ScriptEngineBuilder.getInstance().getIScript(scriptId);
		String script = "";
		if(scriptObj != null) {
			script = scriptObj.getScript().replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%22", "\"").replaceAll("&#39;", "'");
		}
		return script;
	}
	
	/**
	 * 渲染字段的HTML
	 * @param value
	 * @param isDesign
	 * @return
	 */
	public String render(Object value, boolean isDesign){
		// The base class renders nothing, and each subclass builds its own input markup.
		return "";
	}
	
	/**
	 * 处理初始化的值
	 * @return
	 */
	public String processInitValue(){
		// Never returns null, so callers can escape or append the result directly.
		return StringUtils.isNotEmpty(defaultValue) ? defaultValue : "";
	}
	
	/**
	 * 设置值
	 * @param map
	 * @param value
	 */
	@SuppressWarnings({ "unchecked" })
	public void setValue(Map<String, Object> map, Object value){
		// For a plain field, the value goes to the column for its type. BIG_DECIMAL writes the
		// number to SZ and its text to ZFCZ, or null for null or empty text. Other types write
		// nothing. For a component, value must be a Map keyed by component field names. For
		// example, key "h" mapped to "Height#YLZD1" writes values.get("h") under YLZD1, and a
		// missing key writes null.
		if(!this.isComponent()){
			switch (fieldDataType) {
			 case STRING: 
				 map.put("ZFCZ", value); 
				 break;
			 case BIG_DECIMAL: 
				 map.put("SZ", value);  
				 map.put("ZFCZ", (value == null || !StringUtils.isNotEmpty(value.toString())) ? null : value.toString());  
				 break;
			 case TIMESTAMP: 
				 map.put("RQZ", value);  
				 break;
			 case CLOB: 
				 map.put("HTML", value); 
				 break;
			 default:
			}
		}else{
			Map<String, Object> values = (Map<String, Object>) value;
			for(String filed : componentFields.keySet()){
				map.put(getComponentName(filed, 1), values.get(filed));
			}
		}
	}
}
