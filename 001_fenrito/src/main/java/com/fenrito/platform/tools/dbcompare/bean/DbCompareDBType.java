package com.fenrito.platform.tools.dbcompare.bean;

public enum DbCompareDBType {
	/**
	 * ORACLE and MYSQL have a driver and a URL template with #IP#, #PORT# and #DBNAME# to fill in.
	 * The other constants carry type "ORACLE" and empty strings.
	 */
	ORACLE("ORACLE","oracle.jdbc.driver.OracleDriver","jdbc:oracle:thin:@#IP#:#PORT#:#DBNAME#"),
	
	MYSQL("MYSQL","com.mysql.jdbc.Driver","jdbc:mysql://#IP#:#PORT#/#DBNAME#?useUnicode=true&characterEncoding=utf8&useSSL=false"),
	
	MSSQL("ORACLE","",""),
	
	DB2("ORACLE","",""),
	
	SQLITE("ORACLE","",""),
	
	SYBASE("ORACLE","",""),
	
	UNKNOW("ORACLE","","");
	
	private String type = "";
	
	private String drive = "";
	
	private String url = "";

	DbCompareDBType(){}
	
	DbCompareDBType(String type,String drive,String url){
		this.type = type;
		this.drive = drive;
		this.url = url;
	}
	
	public String getDrive() {
		return drive;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
	
	
	
}
