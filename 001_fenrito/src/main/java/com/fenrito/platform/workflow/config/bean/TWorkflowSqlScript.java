/*
 * Holds one row of T_WORKFLOW_SQL_SCRIPT as a mutable bean keyed by bh, linking sqljb and
 * sqlvalues text to a bzbh and an lcbh. sslx starts as "TRANSITION", while the other column fields
 * start null. sqlParamArray sits apart from the column fields and is set and read only through its
 * own accessor pair.
 */
package com.fenrito.platform.workflow.config.bean;

import com.fenrito.platform.generator.TableAnnotation;
import com.fenrito.platform.util.dao.NonMappingField;

import java.util.Date;

@TableAnnotation(tableName = "T_WORKFLOW_SQL_SCRIPT", key = "BH")
public class TWorkflowSqlScript {
	private String bh;
	private String bzbh;
	private String lcbh;
	private String sqljb;
	private String sqlvalues;
	private Date cjsj;
	private String cjr;
	private Date xgsj;
	private String xgr;
	/**
	 * This is the only column default in this bean. setSslx replaces it with any value, null
	 * included, without any check.
	 */
	private String sslx = "TRANSITION";
	
	@NonMappingField
	private String[] sqlParamArray = null;
	
	public void setBh(String value) {
		this.bh = value;
	}


	public String getBh() {
		return this.bh;
	}

	public void setBzbh(String value) {
		this.bzbh = value;
	}


	public String getBzbh() {
		return this.bzbh;
	}

	public void setSqljb(String value) {
		this.sqljb = value;
	}


	public String getSqljb() {
		return this.sqljb;
	}

	public void setSqlvalues(String value) {
		this.sqlvalues = value;
	}


	public String getSqlvalues() {
		return this.sqlvalues;
	}

	public void setCjsj(Date value) {
		this.cjsj = value;
	}


	public Date getCjsj() {
		return this.cjsj;
	}

	public void setCjr(String value) {
		this.cjr = value;
	}


	public String getCjr() {
		return this.cjr;
	}

	public void setXgsj(Date value) {
		this.xgsj = value;
	}


	public Date getXgsj() {
		return this.xgsj;
	}

	public void setXgr(String value) {
		this.xgr = value;
	}


	public String getXgr() {
		return this.xgr;
	}


	public String[] getSqlParamArray() {
		return sqlParamArray;
	}


	public void setSqlParamArray(String[] sqlParamArray) {
		this.sqlParamArray = sqlParamArray;
	}


	public String getLcbh() {
		return lcbh;
	}


	public void setLcbh(String lcbh) {
		this.lcbh = lcbh;
	}


	public String getSslx() {
		return sslx;
	}


	public void setSslx(String sslx) {
		this.sslx = sslx;
	}

}
