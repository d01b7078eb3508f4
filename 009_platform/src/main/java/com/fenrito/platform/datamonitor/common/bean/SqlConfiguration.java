/*
 * Pairs a main SQL string with a list of BranchBean branches, and because each branch body can
 * hold another SqlConfiguration, configurations nest.
 */
package com.fenrito.platform.datamonitor.common.bean;

import java.util.List;

public class SqlConfiguration {
	private String mainSql;
	
	private List<BranchBean> lstBranch;

	public String getMainSql() {
		return mainSql;
	}

	public void setMainSql(String mainSql) {
		this.mainSql = mainSql;
	}

	public List<BranchBean> getLstBranch() {
		return lstBranch;
	}

	public void setLstBranch(List<BranchBean> lstBranch) {
		this.lstBranch = lstBranch;
	}
	
	
}
