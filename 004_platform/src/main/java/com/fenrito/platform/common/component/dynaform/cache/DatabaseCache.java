/*
 * Keeps per-table column metadata and primary-key column names in two regions of the shared
 * ICache, loaded from IDatabaseService. init reloads when either region is missing. reload groups
 * column rows by upper-cased table name, stores each group as a JSON string, and stores one key
 * column name per table. getCache and getTablePrimaryKey upper-case the requested name so lookups
 * match the stored keys. getCache also turns the JSON back into string maps.
 */
package com.fenrito.platform.common.component.dynaform.cache;

import com.fenrito.platform.cache.template.CacheTemplate;
import com.fenrito.platform.common.component.dynaform.service.IDatabaseService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.soa.rpc.ICache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 数据库字段信息缓存 DatabaseCache.java
 */
@Component("DatabaseCache")
public class DatabaseCache extends CacheTemplate<List<Map<String, String>>> {

	private static final String CACHE_NAME = "DB_TABLE_COLUMNS";
	
	private static final String CACHE_NAME_PRIMARYKEY = "CACHE_NAME_PRIMARYKEY";
	
	private static final String TABLE_NAME = "TABLE_NAME";
	
	private static final String COLUMN_NAME = "COLUMN_NAME";

	@Autowired
	private ICache cache;

	@Autowired
	private IDatabaseService dbService;

	public String getKey() {
		return CACHE_NAME;
	}

	/**
	 * 初始化缓存，两个缓存任意一个不存在,即reload
	 * @return
	 */
	public boolean init() {
		// Both regions are checked because getCache and getTablePrimaryKey read them separately,
		// and either one being absent forces a rebuild of both.
		if (cache.isNotExists(CACHE_NAME) || cache.isNotExists(CACHE_NAME_PRIMARYKEY)) {
			this.reload();
		}
		return true;
	}

	/**
	 * 
	 * @see com.fenrito.platform.cache.template.CacheTemplate#reload()
	 * @return
	 */
	@Override
	public boolean reload() {
		// Both regions are dropped only after both queries succeeded. If a query fails, the old
		// data stays and reload returns false.
		Map<String, List<Map<String, String>>> tableColumnsCache = new HashMap<String, List<Map<String, String>>>();
		Map<String, Object> data = new HashMap<String, Object>();
		List<Map<String, String>> tableColumnsLst;
		List<Map<String, String>> tablePrimarykeyLst;
		try {
			tableColumnsLst = this.dbService.getTableColumns(data);
			tablePrimarykeyLst = this.dbService.getTablePrimaryKey(data);
		} catch (Exception ex) {
			LoggerUtil.error(getClass(), "缓存数据库表字段信息异常", ex);
			return false;
		}
		cache.deleteCache(CACHE_NAME);
		cache.deleteCache(CACHE_NAME_PRIMARYKEY);

		List<Map<String, String>> lstColumnInfo = null;
		// 表与对应的字段信息
		for (Map<String, String> columnInfo : tableColumnsLst) {
			// Upper-casing merges rows whose TABLE_NAME differs only in case, so "user" and "USER"
			// land in one list under "USER". A row with a null TABLE_NAME throws a
			// NullPointerException here.
			String tableName = columnInfo.get(TABLE_NAME).toUpperCase();
			lstColumnInfo = tableColumnsCache.get(tableName);
			if (null == tableColumnsCache.get(tableName)) {
				lstColumnInfo = new ArrayList<Map<String, String>>(4);
				tableColumnsCache.put(tableName, lstColumnInfo);
			}
			lstColumnInfo.add(columnInfo);
		}
		Map<String, String> tableColumnsCacheStr = new HashMap<String, String>();
		for (String key : tableColumnsCache.keySet()) {
			List<Map<String, String>> value = tableColumnsCache.get(key);
			// Each table's list is stored as one JSON string, so this region maps a table name to
			// text rather than to objects.
			tableColumnsCacheStr.put(key, JsonHelper.parseObject(value));
		}
		cache.saveCache(CACHE_NAME, tableColumnsCacheStr);
		
		// 添加表的主键信息到缓存
		Map<String, String> tablePrimaryKeyCacheStr = new HashMap<String, String>();
		for (Map<String, String> map : tablePrimarykeyLst) {
			// If several rows share a table name, put keeps the last one, so each table maps to a
			// single COLUMN_NAME.
			tablePrimaryKeyCacheStr.put(map.get(TABLE_NAME).toUpperCase(), map.get(COLUMN_NAME));
		}
		cache.saveCache(CACHE_NAME_PRIMARYKEY, tablePrimaryKeyCacheStr);
		return true;
	}

	@Override
	public List<Map<String, String>> getCache(String tableName) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		// The name is upper-cased to match the keys written by reload, and a null tableName throws
		// a NullPointerException.
		String data = (String) cache.getCache(CACHE_NAME, tableName.toUpperCase());
		List<Map<String, Object>> dataList = JsonHelper.jsonArrayString2List(data);
		if (CollectionUtils.isNotEmpty(dataList)) {
			for (Map<String, Object> map : dataList) {
				Map<String, String> mapStr = new HashMap<String, String>();
				for (String key : map.keySet()) {
					// Concatenating with an empty string turns every value into text, so a number
					// 10 becomes "10" and a null becomes "null".
					mapStr.put(key, "" + map.get(key));
				}
				result.add(mapStr);
			}
		}
		return result;
	}

	/**
	 * Returns the same result as getCache under a column-oriented name, which
	 * AConditionComposition uses when it fills in query columns.
	 */
	public List<Map<String, String>> getTableColumns(String tableName) {
		return this.getCache(tableName);
	}
	/**
	 * 获取表的主键字段名
	 * @param tableName
	 * @return String
	 */
	public String getTablePrimaryKey(String tableName){
		return (String)cache.getCache(CACHE_NAME_PRIMARYKEY, tableName.toUpperCase());
	}

	public List<List<Map<String, String>>> getAll() {
		return null;
	}

	@Override
	public void deleteCache(List<Map<String, String>> cacheValue) {

	}

	@Override
	public void saveCache(List<Map<String, String>> cacheValue) {

	}
}
