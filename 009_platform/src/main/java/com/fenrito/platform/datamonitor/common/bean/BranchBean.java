/*
 * Plain data holder for one branch of a SQL condition clause, per its Javadoc: the source text, a
 * test source string, two lists of field names, the body source and a nested SqlConfiguration for
 * that body. SqlConfiguration in turn holds a list of BranchBean, so branches can nest to any
 * depth. The getters and setters pass the lists by reference without copying them.
 */
package com.fenrito.platform.datamonitor.common.bean;

import java.util.List;

/**
 * sql 条件语句实体bean
 */
public class BranchBean {

	private String sqlSource;
	
	private String testSource;
	
	private List<String> notNullField;
	
	private List<String> nullField;

	
	
	private String bodySource;
	
	/**
	 * This holds the nested configuration for the branch body and is the link back to
	 * SqlConfiguration that makes the structure recursive.
	 */
	private SqlConfiguration bodyConfiguration;
	
	public String getSqlSource() {
		return sqlSource;
	}

	public void setSqlSource(String sqlSource) {
		this.sqlSource = sqlSource;
	}

	public String getTestSource() {
		return testSource;
	}

	public void setTestSource(String testSource) {
		this.testSource = testSource;
	}

	public List<String> getNotNullField() {
		return notNullField;
	}

	public void setNotNullField(List<String> notNullField) {
		this.notNullField = notNullField;
	}

	public List<String> getNullField() {
		return nullField;
	}

	public void setNullField(List<String> nullField) {
		this.nullField = nullField;
	}

	public String getBodySource() {
		return bodySource;
	}

	public void setBodySource(String bodySource) {
		this.bodySource = bodySource;
	}

	public SqlConfiguration getBodyConfiguration() {
		return bodyConfiguration;
	}

	public void setBodyConfiguration(SqlConfiguration bodyConfiguration) {
		this.bodyConfiguration = bodyConfiguration;
	}
	
	
}
