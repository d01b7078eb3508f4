/*
 * Represents one condition of a dynamic WHERE clause: a logic joiner, optional brackets, a column,
 * an operator and a value, plus a data type and format for the value. Both constructors upper-case
 * the logic, column and operator and then call validate. validate passes these through
 * JDBCHelper.safeCheck and rejects brackets containing whitespace with DynamicFormException, which
 * must be unchecked because the constructors do not declare it. isSafeCheck is still its default
 * true when validate runs, so every constructed object has been checked.
 */
package com.fenrito.platform.common.component.queryservice.model;

import com.fenrito.platform.common.component.dynaform.exception.DynamicFormException;
import com.fenrito.platform.common.component.dynaform.utils.JDBCHelper;
import com.fenrito.platform.common.utils.StringUtils;

import java.io.Serializable;

/**
 * 查询条件组件类
 */
public class QueryConditionVO implements Serializable
{
	private static final long serialVersionUID = 1679341155376464587L;
	// 逻辑运算符(AND,OR)
	private String logic = "AND";
	// 括号开始
	private String bracketStart = "";
	// 字段名称
	private String column;
	// 运算符(=，!=，LIKE...等)
	private String operate;
	// 字段值
	private Object value;
	// 括号结束
	private String bracketEnd = "";
	// 字段值数据类型
	private String dataType = "string";
	// 字段值数据格式
	private String dataFormat;
	// 是否进行安全检查
	private boolean isSafeCheck = true;

	/**
	 * Empty or null arguments keep the defaults: logic "AND", brackets "", column, operator and
	 * value null.
	 */
	public QueryConditionVO(String logic, String bracketStart, String column, String operate, Object value,
			String bracketEnd)
	{
		if (StringUtils.isNotEmpty(logic))
		{
			this.logic = logic.toUpperCase();
		}
		if (StringUtils.isNotEmpty(bracketStart))
		{
			this.bracketStart = bracketStart;
		}
		if (StringUtils.isNotEmpty(column))
		{
			this.column = column.toUpperCase();
		}
		if (StringUtils.isNotEmpty(operate))
		{
			this.operate = operate.toUpperCase();
		}
		if (StringUtils.isNotEmpty(value))
		{
			this.value = value == null ? "" : value;
		}
		if (StringUtils.isNotEmpty(bracketEnd))
		{
			this.bracketEnd = bracketEnd;
		}
		validate();
	}

	/**
	 * No emptiness checks here: a null logic, column or operator throws NullPointerException, and
	 * brackets stay "".
	 */
	public QueryConditionVO(String logic, String column, String operate, Object value)
	{
		this.logic = logic.toUpperCase();
		this.column = column.toUpperCase();
		this.operate = operate.toUpperCase();
		this.value = value;
		validate();
	}

	public String getLogic()
	{
		return logic;
	}

	public String getBracketStart()
	{
		return bracketStart;
	}

	public String getColumn()
	{
		return column;
	}

	public String getOperate()
	{
		return operate;
	}

	public Object getValue()
	{
		return value;
	}

	public String getBracketEnd()
	{
		return bracketEnd;
	}

	public boolean isSafeCheck()
	{
		return isSafeCheck;
	}

	public boolean getIsSafeCheck()
	{
		return isSafeCheck;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public String getDataType()
	{
		return dataType;
	}

	public void setDataType(String dataType)
	{
		this.dataType = dataType;
	}

	public String getDataFormat()
	{
		return dataFormat;
	}

	public void setDataFormat(String dataFormat)
	{
		this.dataFormat = dataFormat;
	}

	/**
	 * Returns this for chaining; it never re-runs validate, so turning the check off after
	 * construction changes nothing already checked.
	 */
	public QueryConditionVO setSafeCheck(boolean isSafeCheck)
	{
		this.isSafeCheck = isSafeCheck;
		return this;
	}

	/**
	 * 验证QueryCondition对象的合法性，如果不合法则抛出异常
	 * 
	 * @throws DynamicFormException
	 */
	private void validate() throws DynamicFormException
	{
		if (isSafeCheck)
		{
			JDBCHelper.safeCheck(logic, "logic");
			// Input "not exists" is upper-cased to "NOT EXISTS" by the constructor, so it skips
			// the column check here and the operator check below; "NOT IN" skips only the operator
			// check.
			if (!"EXISTS".equals(operate) && !"NOT EXISTS".equals(operate))
			{
				JDBCHelper.safeCheck(column, "column");
			}
			if (!"NOT IN".equals(operate) && !"NOT EXISTS".equals(operate))
			{
				JDBCHelper.safeCheck(operate, "operate");
			}
			// "((" passes, while "( (" throws.
			if (bracketStart != null && StringUtils.containsWhitespace(bracketStart))
			{
				throw new DynamicFormException("创建QueryCondition对象异常：逻辑符bracketStart不能包含空格符。");
			}
			if (bracketEnd != null && StringUtils.containsWhitespace(bracketEnd))
			{
				throw new DynamicFormException("创建QueryCondition对象异常：逻辑符bracketEnd不能包含空格符。");
			}
		}
	}
}
