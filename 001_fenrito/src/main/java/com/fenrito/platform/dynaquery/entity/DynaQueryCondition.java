/*
 * Holds one condition of a dynamic query as plain strings for field, operator, value, logic and
 * brackets, plus the field's definition object, with no behaviour of its own.
 */
package com.fenrito.platform.dynaquery.entity;

/**
 * 动态查询执行时的一个查询条件：字段、字段定义、操作符、值、逻辑关系及左右括号
 */
public class DynaQueryCondition {

	private String field;// 字段名
	/**
	 * Set independently of field; nothing here checks that the definition belongs to that field
	 * name.
	 */
	private DynaQueryField fieldDefinition;// 字段定义
	private String operate;// 操作符
	private String value;// 值
	private String logic;// 逻辑关系
	private String leftBracket;// 左括号
	private String rightBracket;// 右括号

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public DynaQueryField getFieldDefinition() {
		return fieldDefinition;
	}

	public void setFieldDefinition(DynaQueryField fieldDefinition) {
		this.fieldDefinition = fieldDefinition;
	}

	public String getOperate() {
		return operate;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLogic() {
		return logic;
	}

	public void setLogic(String logic) {
		this.logic = logic;
	}

	public String getLeftBracket() {
		return leftBracket;
	}

	public void setLeftBracket(String leftBracket) {
		this.leftBracket = leftBracket;
	}

	public String getRightBracket() {
		return rightBracket;
	}

	public void setRightBracket(String rightBracket) {
		this.rightBracket = rightBracket;
	}

}
