/*
 * Declares lookups of a table's columns and primary key, each returning rows as string maps.
 */
package com.fenrito.platform.common.component.dynaform.service;

import java.util.List;
import java.util.Map;

public interface IDatabaseService {
	public List<Map<String,String>> getTableColumns(Map<String, Object> data) throws Exception;
	public List<Map<String,String>> getTablePrimaryKey(Map<String, Object> data) throws Exception;
}
