/*
 * Lists operation kinds with Chinese display labels; LoggerHelper stores the label, and setValue
 * changes it JVM-wide.
 */
package com.fenrito.platform.v3.util.log;

public enum LogOperaType{
	SAVE("保存"), 
	INSERT("插入"), 
	UPDATE("更新"), 
	DELETE("删除"), 
	VIEW("查看"), 
	ASSIGN("指派"), 
	SCHEDULE("调度") ;
	
	LogOperaType(String value) {
        this.value = value;
    }
	
	private String value;
	
	public void setValue(String value) {
		this.value = value;
	}
	public String getValue() {
		return value;
	}
}
