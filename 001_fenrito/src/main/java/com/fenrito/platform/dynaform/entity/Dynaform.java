/*
 * Form definition holder with a getter and setter per field and one helper, addField, which
 * appends to the field list. The list starts as an empty ArrayList. table and every String and
 * Date start null, the booleans start false and the ints start 0. No method validates or links
 * values, and scriptId, monitorClassName and the primary-key settings are kept as plain strings
 * with no interpretation here.
 */
package com.fenrito.platform.dynaform.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 旧版动态表单定义（T_XTGL_DTBD）：数据表、字段、脚本、监听类及主键生成策略
 */
public class Dynaform {

	private String id;// 编号
	private String title;// 标题
	private String description;// 描述
	private String template;// 模板
	/**
	 * order is a primitive int, defaulting to 0 when never set.
	 */
	private int order;// 排序号
	/**
	 * valid is a primitive boolean, so a new definition starts invalid. CommonCode differs here:
	 * its valid starts true.
	 */
	private boolean valid;// 是否有效
	private String designer;// 设计人
	/**
	 * designtime, like cjsj and xgsj, is a mutable java.util.Date, and its getter returns the
	 * stored reference.
	 */
	private Date designtime;// 设计时间
	private String headerScript;// 开始脚本
	private String footerScript;// 结束脚本
	private String customButton;// 自定义按钮
	private String addLine;// 附加行
	private String scriptId;// 脚本编号
	private String monitorClassName;// 监听类
	/**
	 * rowFieldsNumber defaults to 0, and this class accepts any int, including 0 or negative
	 * values.
	 */
	private int rowFieldsNumber;// 每行字段数
	/**
	 * pkGeneratePolicy and pkGenerateParameter are stored as free strings. This class does not
	 * check that they agree or that a policy comes with a parameter.
	 */
	private String pkGeneratePolicy;// 主键生成策略
	private String pkGenerateParameter;// 主键生成参数
	/**
	 * table is a single DynaformTable reference, null until setTable is called.
	 */
	private DynaformTable table;// 数据表
	private List<DynaformField> fields = new ArrayList<DynaformField>();// 字段
	/**
	 * The five update flags are primitive booleans and so default to false; this class only stores
	 * them.
	 */
	private boolean updateCreateUser;// 是否更新创建人
	private boolean updateCreateDate;// 是否更新创建时间
	private boolean updateModifyUser;// 是否更新修改人
	private boolean updateModifyDate;// 是否更新修改时间
	private boolean updateOrgid;// 是否更新组织机构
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getDesigner() {
		return designer;
	}

	public void setDesigner(String designer) {
		this.designer = designer;
	}

	public Date getDesigntime() {
		return designtime;
	}

	public void setDesigntime(Date designtime) {
		this.designtime = designtime;
	}

	public String getHeaderScript() {
		return headerScript;
	}

	public void setHeaderScript(String headerScript) {
		this.headerScript = headerScript;
	}

	public String getFooterScript() {
		return footerScript;
	}

	public void setFooterScript(String footerScript) {
		this.footerScript = footerScript;
	}

	public String getCustomButton() {
		return customButton;
	}

	public void setCustomButton(String customButton) {
		this.customButton = customButton;
	}

	public String getAddLine() {
		return addLine;
	}

	public void setAddLine(String addLine) {
		this.addLine = addLine;
	}

	public String getScriptId() {
		return scriptId;
	}

	public void setScriptId(String scriptId) {
		this.scriptId = scriptId;
	}

	public String getMonitorClassName() {
		return monitorClassName;
	}

	public void setMonitorClassName(String monitorClassName) {
		this.monitorClassName = monitorClassName;
	}

	public int getRowFieldsNumber() {
		return rowFieldsNumber;
	}

	public void setRowFieldsNumber(int rowFieldsNumber) {
		this.rowFieldsNumber = rowFieldsNumber;
	}

	public String getPkGeneratePolicy() {
		return pkGeneratePolicy;
	}

	public void setPkGeneratePolicy(String pkGeneratePolicy) {
		this.pkGeneratePolicy = pkGeneratePolicy;
	}

	public String getPkGenerateParameter() {
		return pkGenerateParameter;
	}

	public void setPkGenerateParameter(String pkGenerateParameter) {
		this.pkGenerateParameter = pkGenerateParameter;
	}

	public DynaformTable getTable() {
		return table;
	}

	public void setTable(DynaformTable table) {
		this.table = table;
	}

	/**
	 * Returns the live list, not a copy, so edits by the caller change this definition's fields.
	 */
	public List<DynaformField> getFields() {
		return fields;
	}

	/**
	 * Passing null here makes a later addField throw NullPointerException. Unlike
	 * Folder.addFolder, addField does not recreate a missing list.
	 */
	public void setFields(List<DynaformField> fields) {
		this.fields = fields;
	}

	public boolean isUpdateCreateUser() {
		return updateCreateUser;
	}

	public void setUpdateCreateUser(boolean updateCreateUser) {
		this.updateCreateUser = updateCreateUser;
	}

	public boolean isUpdateCreateDate() {
		return updateCreateDate;
	}

	public void setUpdateCreateDate(boolean updateCreateDate) {
		this.updateCreateDate = updateCreateDate;
	}

	public boolean isUpdateModifyUser() {
		return updateModifyUser;
	}

	public void setUpdateModifyUser(boolean updateModifyUser) {
		this.updateModifyUser = updateModifyUser;
	}

	public boolean isUpdateModifyDate() {
		return updateModifyDate;
	}

	public void setUpdateModifyDate(boolean updateModifyDate) {
		this.updateModifyDate = updateModifyDate;
	}

	public boolean isUpdateOrgid() {
		return updateOrgid;
	}

	public void setUpdateOrgid(boolean updateOrgid) {
		this.updateOrgid = updateOrgid;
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

	/**
	 * 添加字段
	 */
	public void addField(DynaformField field) {
		// Appends in call order with no null or duplicate check, so the list keeps fields in the
		// order they were added.
		this.fields.add(field);
	}
}
