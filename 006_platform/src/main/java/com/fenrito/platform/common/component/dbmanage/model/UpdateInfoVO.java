/*
 * Carries one system type's upgrade inputs to the service's update step: its scripts keyed by
 * version, the highest version among those scripts, and the highest version recorded in the
 * database.
 */
package com.fenrito.platform.common.component.dbmanage.model;

import java.util.Map;

import org.springframework.core.io.Resource;

/**
 * 功能定义：数据库升级信息对象
 */
public class UpdateInfoVO {

	private String systemType;
	
	private int dbLatestVersion;
	
	private int appLatestVersion;
	
	/**
	 * Keyed by version number; each pending version is looked up here to find the script to run.
	 */
	private Map<Integer, Resource> sqlResource;

	public int getDbLatestVersion() {
		return dbLatestVersion;
	}

	public Map<Integer, Resource> getSqlResource() {
		return sqlResource;
	}

	public void setSqlResource(Map<Integer, Resource> sqlResource) {
		this.sqlResource = sqlResource;
	}

	public void setDbLatestVersion(int dbLatestVersion) {
		this.dbLatestVersion = dbLatestVersion;
	}

	public int getAppLatestVersion() {
		return appLatestVersion;
	}

	public void setAppLatestVersion(int applatestVersion) {
		this.appLatestVersion = applatestVersion;
	}

	public String getSystemType() {
		return systemType;
	}

	public void setSystemType(String systemType) {
		this.systemType = systemType;
	}
	
}
