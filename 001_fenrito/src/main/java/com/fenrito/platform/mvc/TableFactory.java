package com.fenrito.platform.mvc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * TableFactory 表名工厂，用以保存从表名编码的表
 *
 */
public class TableFactory {
	
	private Map<String, String> tablesMap = new LinkedHashMap<String, String>(); // 从表名编码保存表名
	
	private static final TableFactory INSTANCE = new TableFactory();
	
	private TableFactory(){}
	
	/**
	 * 返回唯一实例
	 * @return
	 */
	public static TableFactory getInstance(){
		return INSTANCE;
	}
	
	/**
	 * 添加表名到map
	 * @param tableName
	 * @param tableCode
	 */
	public void addTable(String tableName, String tableCode){
		if(!tablesMap.containsKey(tableCode))
			tablesMap.put(tableCode, tableName);
	}
	
	/**
	 * 根据表名编码从map取出表名
	 * @param tableCode 编码
	 * @return 表名
	 */
	public String getTable(String tableCode){
		return tablesMap.get(tableCode);
	}
}
