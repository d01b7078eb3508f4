/*
 * Lists the built-in extension field kinds. Each constant pairs a numeric index, a type code, a
 * Chinese display label and the ExtendDefinition subclass that handles that kind. newInstance
 * builds that subclass by reflection. ExtendCache compares a stored field type with each
 * constant's name() to choose the handler.
 */
package com.fenrito.platform.extend;

import com.fenrito.platform.extend.domain.BreakTextField;
import com.fenrito.platform.extend.domain.CheckboxField;
import com.fenrito.platform.extend.domain.DateField;
import com.fenrito.platform.extend.domain.ExtendDefinition;
import com.fenrito.platform.extend.domain.NumberField;
import com.fenrito.platform.extend.domain.PopBoxField;
import com.fenrito.platform.extend.domain.RadioField;
import com.fenrito.platform.extend.domain.SelectField;
import com.fenrito.platform.extend.domain.TextAreaField;
import com.fenrito.platform.extend.domain.TextField;
import com.fenrito.platform.extend.domain.UserField;
import com.fenrito.platform.util.exception.PlatformException;

/**
 * 扩展字段类型
 */
public enum FieldType {

	TEXT(1, "TEXT", "文本框",TextField.class),
	NUMBER(2, "NUMBER",  "数字",NumberField.class),
	DATE(3, "DATE", "日期",DateField.class),
	SELECT(4, "SELECT", "下拉框",SelectField.class),
	RADIO(5, "RADIO",  "单选框",RadioField.class),
	CHECKBOX(6,"CHECKBOX","多选框",CheckboxField.class),
	TEXTAREA(7,"TEXTAREA","文本域",TextAreaField.class),
	/**
	 * The indexes are not contiguous: 8 to 10 and 12 to 14 are unused, so an index cannot be
	 * derived from ordinal().
	 */
	USER(11,"USER","人员",UserField.class),
	POP_BOX(15,"POP_BOX","弹框多选",PopBoxField.class),
	BREAK_TEXT(16,"BREAK_TEXT","可分隔文本框",BreakTextField.class);
	
	private int index;
	
	private String type;
	
	private String name;
	
	private Class<?> clazz;
	
	/**
	 * Creates a new handler through the class's no-argument constructor. Any reflection failure is
	 * rethrown as a PlatformException that names the constant.
	 */
	public ExtendDefinition newInstance(){
		try {
			return (ExtendDefinition) clazz.newInstance();
		} catch (Exception e) {
			throw new PlatformException("没有为元素->["+name()+"]设置加载类!", e);
		}
	}

	private FieldType(int index, String type, String name,Class<?> clazz) {
	    this.index = index;
	    this.type = type;
	    this.name = name;
	    this.clazz = clazz;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * An enum constant is a single JVM-wide object, so these setters change the value that every
	 * later caller sees.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Class<?> getClazz() {
		return clazz;
	}

	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
