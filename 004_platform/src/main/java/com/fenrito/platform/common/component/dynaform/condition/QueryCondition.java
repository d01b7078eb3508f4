/*
 * Holds one WHERE-clause piece: a logic word, opening brackets, column, operator, value and
 * closing brackets. Both constructors upper-case logic, column and operate, then validate and
 * throw DynamicFormException on a bad part. The isSafeCheck flag can be cleared afterwards for
 * values that came from sql substitution.
 */
package com.fenrito.platform.common.component.dynaform.condition;

import com.fenrito.platform.common.component.dynaform.exception.DynamicFormException;
import com.fenrito.platform.common.component.dynaform.utils.JDBCHelper;
import com.fenrito.platform.common.utils.StringUtils;

import java.io.Serializable;

/**
 * 动态表单查询条件类
 */
public class QueryCondition implements Serializable{

	private static final long serialVersionUID = 1679341155376464587L;
	private String logic;
	private String bracketStart;
	private String column;
	private String operate;
	private Object value;
	private String bracketEnd;
	/**
	 * Starts true so validate runs its checks during construction, and setSafeCheck can change it
	 * only afterwards.
	 */
	private boolean isSafeCheck = true;// no inject flag
	public QueryCondition(String logic,String bracketStart,String column, String operate,Object value,String bracketEnd) {
		super();
		this.logic = logic.toUpperCase();
		this.bracketStart = bracketStart;
		this.column = column.toUpperCase();
		this.operate = operate.toUpperCase();
		// A null value is stored as an empty string, so AConditionComposition can call
		// getValue().toString() without a null check. logic, column and operate must be non-null
		// for toUpperCase.
		this.value = value==null?"":value;
		this.bracketEnd = bracketEnd;
		
		this.validate();
	}

	/**
	 * 构造函数
	 * @param logic
	 * @param column
	 * @param operate
	 * @param value
	 */
	public QueryCondition(String logic, String column, String operate,Object value) {
		super();
		this.logic = logic.toUpperCase();
		this.column = column.toUpperCase();
		this.operate = operate.toUpperCase();
		// This form leaves both brackets null, so their checks are skipped. It stores value as
		// given, null included.
		this.value = value;
		this.validate();
	}

	/**
	 * @return the logic
	 */
	public String getLogic() {
		return logic;
	}

	/**
	 * @return the bracketStart
	 */
	public String getBracketStart() {
		return bracketStart;
	}

	/**
	 * @return the column
	 */
	public String getColumn() {
		return column;
	}

	/**
	 * @return the operate
	 */
	public String getOperate() {
		return operate;
	}

	/**
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * @return the bracketEnd
	 */
	public String getBracketEnd() {
		return bracketEnd;
	}

	/**
	 * @return the isSafeCheck
	 */
	public boolean isSafeCheck() {
		return isSafeCheck;
	}
	
	/**
	 * @return the isSafeCheck
	 */
	public boolean getIsSafeCheck() {
		return isSafeCheck;
	}

	/**<pre>
	 * value的set方法
	 * </pre>
	 * @param value
	 * @return void
	 */
	public void setValue(Object value){
		this.value = value ;
	}
	
	
	/**
	 * <pre>
	 * 设置isSafeCheck
	 * </pre>
	 *
	 * @param isSafeCheck
	 * @return QueryCondition
	 */
	public QueryCondition setSafeCheck(boolean isSafeCheck){
		this.isSafeCheck = isSafeCheck;
		// Returning this allows chaining, as in new QueryCondition(...).setSafeCheck(false).
		return this;
	}

	/**
	 * 验证属性
	 */
	private void validate() throws DynamicFormException {
		if(isSafeCheck){// 如果指定需要注入校验再进行校验
			// logic
	        JDBCHelper.safeCheck(logic,"logic");
	        // coulumn
	        if(!"EXISTS".equals(operate) && !"NOT EXISTS".equals(operate)) {
	        	JDBCHelper.safeCheck(column, "column");
	        }
	        // operate
	        if(!"NOT IN".equals(operate) && !"NOT EXISTS".equals(operate)) {
	        	JDBCHelper.safeCheck(operate, "operate");
	        }
	        // bracketStart
	        if(null != bracketStart && StringUtils.containsWhitespace(bracketStart)){
	        	throw new DynamicFormException("创建QueryCondition对象异常：逻辑符bracketStart不能包含空格符。");
	        }
	        // Brackets may be repeated, so "((" passes and "(a" fails here, while "( " has already
	        // failed on the whitespace test.
	        if(null != bracketStart && !consistsOnlyOf(bracketStart, '(')){
	        	throw new DynamicFormException("创建QueryCondition对象异常：逻辑符bracketStart只能包含左括号。");
	        }
	        
	        // bracketEnd
	        if(null != bracketEnd && StringUtils.containsWhitespace(bracketEnd)){
	        	throw new DynamicFormException("创建QueryCondition对象异常：逻辑符bracketEnd不能包含空格符。");
	        }
	        if(null != bracketEnd && !consistsOnlyOf(bracketEnd, ')')){
	        	throw new DynamicFormException("创建QueryCondition对象异常：逻辑符bracketEnd只能包含右括号。");
	        }
		}
        
	}

	/**
	 * Returns true for an empty string, so an empty bracket passes both bracket checks.
	 */
	private static boolean consistsOnlyOf(String text, char ch) {
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) != ch) {
				return false;
			}
		}
		return true;
	}
	
}
