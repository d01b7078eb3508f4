/*
 * Holds the two connection descriptions a schema comparison needs, one for the source database and
 * one for the destination. Each is given as type, host, port, database name, user name and
 * password. Every field is text, ports included, so any parsing or defaulting is left to the code
 * that builds connections from it. The class only stores values and checks nothing, so empty or
 * null fields reach that code as they are.
 */
package com.fenrito.platform.tools.dbcompare.bean;

import java.io.Serializable;

/**
 * 数据库结构比对的配置：源数据库与目标数据库的类型、地址、端口、库名、用户名和密码。
 * 以JavaBean形式保存在WEB-INF/config/DBCompareConfig.xml中（XMLEncoder/XMLDecoder）。
 */
public class DbCompareConfig implements Serializable {

	private String sourceDBType;// 源数据库类型
	private String sourceIP;// 源数据库地址
	private String sourcePort;// 源数据库端口
	private String sourceDBName;// 源数据库名
	private String sourceUsername;// 源数据库用户名
	private String sourcePassword;// 源数据库密码
	private String destinationDBType;// 目标数据库类型
	private String destinationIP;// 目标数据库地址
	private String destinationPort;// 目标数据库端口
	private String destinationDBName;// 目标数据库名
	private String destinationUsername;// 目标数据库用户名
	private String destinationPassword;// 目标数据库密码

	/**
	 * XMLEncoder and XMLDecoder work through the public no-argument constructor and matching
	 * getter/setter pairs. Renaming a pair changes the property name written to the XML file, and
	 * existing files would then no longer fill that field.
	 */
	public String getSourceDBType() {
		return sourceDBType;
	}

	public void setSourceDBType(String sourceDBType) {
		this.sourceDBType = sourceDBType;
	}

	public String getSourceIP() {
		return sourceIP;
	}

	public void setSourceIP(String sourceIP) {
		this.sourceIP = sourceIP;
	}

	public String getSourcePort() {
		return sourcePort;
	}

	public void setSourcePort(String sourcePort) {
		this.sourcePort = sourcePort;
	}

	public String getSourceDBName() {
		return sourceDBName;
	}

	public void setSourceDBName(String sourceDBName) {
		this.sourceDBName = sourceDBName;
	}

	public String getSourceUsername() {
		return sourceUsername;
	}

	public void setSourceUsername(String sourceUsername) {
		this.sourceUsername = sourceUsername;
	}

	public String getSourcePassword() {
		return sourcePassword;
	}

	public void setSourcePassword(String sourcePassword) {
		this.sourcePassword = sourcePassword;
	}

	public String getDestinationDBType() {
		return destinationDBType;
	}

	public void setDestinationDBType(String destinationDBType) {
		this.destinationDBType = destinationDBType;
	}

	public String getDestinationIP() {
		return destinationIP;
	}

	public void setDestinationIP(String destinationIP) {
		this.destinationIP = destinationIP;
	}

	public String getDestinationPort() {
		return destinationPort;
	}

	public void setDestinationPort(String destinationPort) {
		this.destinationPort = destinationPort;
	}

	public String getDestinationDBName() {
		return destinationDBName;
	}

	public void setDestinationDBName(String destinationDBName) {
		this.destinationDBName = destinationDBName;
	}

	public String getDestinationUsername() {
		return destinationUsername;
	}

	public void setDestinationUsername(String destinationUsername) {
		this.destinationUsername = destinationUsername;
	}

	public String getDestinationPassword() {
		return destinationPassword;
	}

	public void setDestinationPassword(String destinationPassword) {
		this.destinationPassword = destinationPassword;
	}

}
