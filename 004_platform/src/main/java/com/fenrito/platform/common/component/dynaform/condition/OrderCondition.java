/*
 * Holds one order-by column and its direction. Both are upper-cased and passed through
 * JDBCHelper.safeCheck in the constructor, and there are no setters.
 */
package com.fenrito.platform.common.component.dynaform.condition;

import com.fenrito.platform.common.component.dynaform.exception.DynamicFormException;
import com.fenrito.platform.common.component.dynaform.utils.JDBCHelper;

import java.io.Serializable;

/**
 * 请求条件接收类
 */
public class OrderCondition implements Serializable{

	private static final long serialVersionUID = 1679341155376464587L;
	private String column;
	private String value;

	/**
	 * @param column
	 * @param value
	 */
	public OrderCondition(String column, String value) {
		super();
		this.column = column.toUpperCase();
		// A lower-case direction such as "desc" is stored as "DESC". value must be non-null, which
		// is why AConditionComposition passes ASC for blank directions.
		this.value = value.toUpperCase();
		this.validate();
	}

	/**
	 * @return the column
	 */
	public String getColumn() {
		return column;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * 验证属性
	 */
	private void validate() throws DynamicFormException {
		// column
        JDBCHelper.safeCheck(column, "column");
        // value
        JDBCHelper.safeCheck(value, "value");
	}
	
}
