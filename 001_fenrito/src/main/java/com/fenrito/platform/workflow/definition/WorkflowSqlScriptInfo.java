/*
 * Holds a workflow node's update SQL and its comma-separated argument string, and turns that
 * string into an argument array on request.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.util.StringUtils;

/**工作流节点正确执行后的更新SQL及其参数配置*/
public class WorkflowSqlScriptInfo {
	/**节点正确执行后的更新SQL*/
	private String updateSQL;
	/**节点正确执行后的更新SQL所需的参数值*/
	private String updateArgsValue;
	
	private String[] args;

	public String getUpdateSQL() {
		return updateSQL;
	}

	public void setUpdateSQL(String updateSQL) {
		this.updateSQL = updateSQL;
	}

	public String getUpdateArgsValue() {
		return updateArgsValue;
	}

	public void setUpdateArgsValue(String updateArgsValue) {
		this.updateArgsValue = updateArgsValue;
	}
	
	/**
	 * An empty or null argument string leaves args unchanged, so the last split result (or null)
	 * is returned.
	 */
	public String[] getArgs(){
		if (!StringUtils.isEmpty(this.updateArgsValue)) {
			// A comma at index 0 does not count, so ",a" becomes the single argument ",a".
			if (this.updateArgsValue.indexOf(",") > 0) {
				// 多个参数值以逗号分隔
				this.args = this.updateArgsValue.split(",");
	       }else {
	           this.args = new String[1];
	           this.args[0] = this.updateArgsValue;
	       }
		}
		return this.args;
	}
}
