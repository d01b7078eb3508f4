/*
 * Carries the settings of one version of a dynamic form: ids, version, target table id, lifecycle
 * script texts, primary-key generation settings and audit fields. Most members are plain accessors
 * over these values. The only logic is getFetchHistoryColumns, which parses the comma-separated
 * fetchHistoryColumn setting into an ordered name-to-title map on each call.
 */
package com.fenrito.platform.dynaform.form;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 动态表单版本的基本信息（T_XTGL_DTBD_BDDY 等）：表单、版本、数据表、脚本、主键生成策略等
 */
public class FormInfo {

	private String formId;// 表单编号
	private String formVersionId;// 表单版本编号
	/**
	 * Boxed Integer, so unlike valid it can be null when no version number was loaded; unboxing it
	 * without a check throws NullPointerException.
	 */
	private Integer versionNumber;// 版本号
	private String versionDesc;// 版本说明
	private String alias;// 表单别名
	private String tableId;// 数据表编号
	private String title;// 标题
	private String description;// 描述
	private String refFile;// 引用外部文件
	private String init;// 初始化脚本
	private String beforeInsert;// 新增前执行脚本
	private String beforeUpdate;// 更新前执行脚本
	private String beforeSave;// 保存前执行脚本
	private String beforeDelete;// 删除前执行脚本
	private String afterInsert;// 新增后执行脚本
	private String afterUpdate;// 更新后执行脚本
	private String afterSave;// 保存后执行脚本
	private String afterDelete;// 删除后执行脚本
	private String headerScript;// 开始脚本
	private String footerScript;// 结束脚本
	/**
	 * Held as raw strings; this class does not interpret the policy or its parameter, so their
	 * meaning lies with the code that reads them.
	 */
	private String pkGeneratePolicy;// 主键生成策略
	private String pkGenerateParameter;// 主键生成参数
	/**
	 * Raw setting text; read it through getFetchHistoryColumns to get the parsed name-to-title
	 * pairs.
	 */
	private String fetchHistoryColumn;// 提取历史数据的条件字段
	private String designer;// 设计人
	private Date designTime;// 设计时间
	/**
	 * Primitive boolean defaulting to false, while order below is an Integer that may stay null.
	 */
	private boolean valid;// 是否有效
	private Integer order;// 排序号
	private String cjr;// 创建人
	private Date cjsj;// 创建时间
	private String xgr;// 修改人
	private Date xgsj;// 修改时间

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getFormVersionId() {
		return formVersionId;
	}

	public void setFormVersionId(String formVersionId) {
		this.formVersionId = formVersionId;
	}

	public Integer getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(Integer versionNumber) {
		this.versionNumber = versionNumber;
	}

	public String getVersionDesc() {
		return versionDesc;
	}

	public void setVersionDesc(String versionDesc) {
		this.versionDesc = versionDesc;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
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

	public String getRefFile() {
		return refFile;
	}

	public void setRefFile(String refFile) {
		this.refFile = refFile;
	}

	public String getInit() {
		return init;
	}

	public void setInit(String init) {
		this.init = init;
	}

	public String getBeforeInsert() {
		return beforeInsert;
	}

	public void setBeforeInsert(String beforeInsert) {
		this.beforeInsert = beforeInsert;
	}

	public String getBeforeUpdate() {
		return beforeUpdate;
	}

	public void setBeforeUpdate(String beforeUpdate) {
		this.beforeUpdate = beforeUpdate;
	}

	public String getBeforeSave() {
		return beforeSave;
	}

	public void setBeforeSave(String beforeSave) {
		this.beforeSave = beforeSave;
	}

	public String getBeforeDelete() {
		return beforeDelete;
	}

	public void setBeforeDelete(String beforeDelete) {
		this.beforeDelete = beforeDelete;
	}

	public String getAfterInsert() {
		return afterInsert;
	}

	public void setAfterInsert(String afterInsert) {
		this.afterInsert = afterInsert;
	}

	public String getAfterUpdate() {
		return afterUpdate;
	}

	public void setAfterUpdate(String afterUpdate) {
		this.afterUpdate = afterUpdate;
	}

	public String getAfterSave() {
		return afterSave;
	}

	public void setAfterSave(String afterSave) {
		this.afterSave = afterSave;
	}

	public String getAfterDelete() {
		return afterDelete;
	}

	public void setAfterDelete(String afterDelete) {
		this.afterDelete = afterDelete;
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

	public String getFetchHistoryColumn() {
		return fetchHistoryColumn;
	}

	public void setFetchHistoryColumn(String fetchHistoryColumn) {
		this.fetchHistoryColumn = fetchHistoryColumn;
	}

	public String getDesigner() {
		return designer;
	}

	public void setDesigner(String designer) {
		this.designer = designer;
	}

	public Date getDesignTime() {
		return designTime;
	}

	public void setDesignTime(Date designTime) {
		this.designTime = designTime;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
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
	 * 提取历史数据的条件字段：fetchHistoryColumn 为逗号分隔的“字段名[:标题]”，
	 * 返回以字段名为键、标题为值的Map（未配置时为空Map）
	 */
	public Map<String, String> getFetchHistoryColumns() {
		// A LinkedHashMap keeps entries in the order they appear in the setting; a new map is
		// built on every call, so changing the result does not alter fetchHistoryColumn.
		Map<String, String> columns = new LinkedHashMap<String, String>();
		if (fetchHistoryColumn != null) {
			// Example: "CODE:Code, NAME, ,:X" splits into "CODE:Code", " NAME", " " and ":X";
			// after trimming, the blank item is skipped by the check below.
			for (String item : fetchHistoryColumn.split(",")) {
				item = item.trim();
				if (item.length() == 0) {
					continue;
				}
				int index = item.indexOf(':');
				// index > 0 requires a non-empty name before the colon: "CODE:Code" gives
				// CODE→Code, while ":X" (index 0) falls to the else branch and maps ":X" to
				// itself. Only the first colon splits, so "A:B:C" gives A→"B:C".
				if (index > 0) {
					columns.put(item.substring(0, index).trim(), item.substring(index + 1).trim());
				} else {
					// Without a title the name doubles as its own title, so "NAME" maps NAME→NAME.
					// A repeated name overwrites the earlier title but keeps its first position.
					columns.put(item, item);
				}
			}
		}
		// Empty map, never null, when the setting is null or holds only blanks and commas.
		return columns;
	}
}
