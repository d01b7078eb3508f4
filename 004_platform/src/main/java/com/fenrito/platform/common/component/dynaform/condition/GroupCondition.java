/*
 * Holds one group-by column, which is upper-cased and passed through JDBCHelper.safeCheck in the
 * constructor. With no setter, an instance keeps the checked column.
 */
package com.fenrito.platform.common.component.dynaform.condition;

import com.fenrito.platform.common.component.dynaform.exception.DynamicFormException;
import com.fenrito.platform.common.component.dynaform.utils.JDBCHelper;

import java.io.Serializable;

/**
 * 请求条件接收类
 */
public class GroupCondition implements Serializable{

	private static final long serialVersionUID = 1679341155376464587L;
	private String column;
	private String having;

	/**
	 * @param column
	 */
	public GroupCondition(String column) {
		super();
		// Upper-casing comes before validate so the check sees the stored form. A null column
		// throws a NullPointerException.
		this.column = column.toUpperCase();
		this.validate();
	}

	/**
	 * @return the column
	 */
	public String getColumn() {
		return column;
	}

	/**
	 * @return the having
	 */
	public String getHaving() {
		return having;
	}

	/**
	 * 验证属性
	 */
	private void validate() throws DynamicFormException {
		// column
        JDBCHelper.safeCheck(column, "column");
	}
	
}
