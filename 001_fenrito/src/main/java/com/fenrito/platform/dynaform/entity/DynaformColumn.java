/*
 * Holds one column of a table used by dynamic forms as a mutable bean with only getters and
 * setters, linked back to its DynaformTable through table, while DynaformField reads dataType and
 * column from it to report its own data type and field name.
 */
package com.fenrito.platform.dynaform.entity;

import com.fenrito.platform.dynaquery.entity.DataType;
import java.util.Date;

/**
 * 动态表单数据表的字段（T_XTGL_DTBD_YHBZD）
 */
public class DynaformColumn {

	private String id;// 字段编号
	private String column;// 字段名
	private String title;// 字段标题
	/**
	 * Kept as a free string next to dataType; the setters do not keep the two in step, so code
	 * that changes one must set the other itself.
	 */
	private String type;// 字段类型
	private DataType dataType;// 数据类型
	/**
	 * length, precision and scale are primitive ints, so an unset value reads as 0 rather than
	 * null.
	 */
	private int length;// 长度
	private int precision;// 数据精度
	private int scale;// 小数位
	/**
	 * Exposed through isNull and setNull rather than isNullable, so JavaBeans introspection sees a
	 * property called null, not nullable.
	 */
	private boolean nullable;// 是否可为空
	private String defaultValue;// 默认值
	private String parameter;// 参数
	private String description;// 描述
	private int order;// 排序号
	/**
	 * Back-reference only: DynaformTable.addColumn does not set it, so whoever adds a column to a
	 * table must also link the column to that table.
	 */
	private DynaformTable table;// 所属数据表
	private String cjr;// 创建人
	private Date cjsj;// 创建时间
	private String xgr;// 修改人
	private Date xgsj;// 修改时间

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public DataType getDataType() {
		return dataType;
	}

	public void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public boolean isNull() {
		return nullable;
	}

	public void setNull(boolean nullable) {
		this.nullable = nullable;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public DynaformTable getTable() {
		return table;
	}

	public void setTable(DynaformTable table) {
		this.table = table;
	}

	public String getCjr() {
		return cjr;
	}

	public void setCjr(String cjr) {
		this.cjr = cjr;
	}

	public Date getCjsj() {
		return cjsj;
	}

	public void setCjsj(Date cjsj) {
		this.cjsj = cjsj;
	}

	public String getXgr() {
		return xgr;
	}

	public void setXgr(String xgr) {
		this.xgr = xgr;
	}

	public Date getXgsj() {
		return xgsj;
	}

	public void setXgsj(Date xgsj) {
		this.xgsj = xgsj;
	}

}
