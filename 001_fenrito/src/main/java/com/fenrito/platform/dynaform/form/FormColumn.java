/*
 * Plain bean for a column registered for a dynamic form table, built from JDBC metadata by
 * FormTable.listColumns and then registered and linked to its table by FormTable.loadOtherColumns.
 */
package com.fenrito.platform.dynaform.form;

import com.fenrito.platform.dynaquery.entity.DataType;
import java.util.Date;

/**
 * 动态表单数据表的字段（T_XTGL_DTBD_BZDDY）
 */
public class FormColumn {

	private String id;// 字段编号
	private String name;// 字段名
	private String title;// 标题
	/**
	 * When built by FormTable.listColumns this holds dataType.name(); the setters do not keep the
	 * two in step, so code changing dataType must update type too.
	 */
	private String type;// 字段类型
	private DataType dataType;// 数据类型
	/**
	 * Taken from COLUMN_SIZE in JDBC metadata by listColumns; as a primitive, an unset value reads
	 * as 0.
	 */
	private int length;// 长度
	private int order;// 排序号
	private String description;// 描述
	/**
	 * Back-reference set by FormTable.loadOtherColumns; FormTable.addColumn alone does not set it.
	 */
	private FormTable table;// 所属数据表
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public FormTable getTable() {
		return table;
	}

	public void setTable(FormTable table) {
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
