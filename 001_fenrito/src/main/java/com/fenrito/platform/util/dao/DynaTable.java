/*
 * Holds one table's name, its upper-cased primary-key columns and, in field order, its upper-cased
 * columns with their values, JDBC type codes and source fields. From these it builds parameterised
 * INSERT, UPDATE, DELETE and SELECT statements on a QueryHelper. Parameters are added in the same
 * order as their ? markers, which the statements rely on. When INSERT or UPDATE fills an empty
 * audit or key column, the generated value is written back to the source object through its
 * recorded field.
 */
package com.fenrito.platform.util.dao;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;

import java.lang.reflect.Field;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.beanutils.DynaBean;

public class DynaTable {

	private String tableName;
	private List<String> keys = new ArrayList<String>();
	private List<String> columns = new ArrayList<String>();
	/**
	 * Keyed by upper-cased column name, so annotation keys must equal column names ignoring case
	 * to be found here.
	 */
	private Map<String,Object> values = new HashMap<String,Object>();
	private Map<String,Integer> dataTypes = new HashMap<String,Integer>();
	private Map<String,Field> fields = new HashMap<String,Field>();
	private Object srcObj = null;
	public DynaTable() {
	}
	
	public String getTableName() {
		return tableName;
	}
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public List<String> getKeys() {
		return keys;
	}
	
	public void setKeys(List<String> keys) {
		this.keys = keys;
	}
	
	public void addColumns(String columnName,Object value,int type,Field field) {
		// A repeated column name is listed twice in columns, while the maps keep only the last
		// value, type and field.
		columnName = columnName.toUpperCase();
		columns.add(columnName);
		values.put(columnName, value);
		dataTypes.put(columnName, type);
		if(field != null){
			this.fields.put(columnName, field);
		}
	}
	
	public void setSrcObj(Object obj){
		srcObj = obj;
	}
	
	public void addPrimaryKey(String key){
		if(!StringUtils.isEmpty(key)){
			// Each part is upper-cased but not trimmed, so "ID,CODE" gives ID and CODE, while "ID,
			// CODE" gives " CODE".
			String[] ids = key.split(",");
			if(ids != null && ids.length > 0){
				for (String tempKey : ids) {
					keys.add(tempKey.toUpperCase());
				}
			}
		}
	}
	
	/**
	 * 根据数据库接口封装为insert语句帮助类
	 * @return
	 */
	public QueryHelper buildInsertHelper(){
		String sql = "INSERT INTO %1$s(%2$s) VALUES(%3$s) ";
		QueryHelper queryHelper = new QueryHelper();
		List<String> fields = new ArrayList<String>();
		List<String> valueCharts = new ArrayList<String>();
		for (int i = 0; i < columns.size(); i++) {
			String columnName = columns.get(i);
			fields.add(columnName);
			valueCharts.add("?");
			Object obj = values.get(columnName);
			// An empty-string key counts as null, so it gets a generated UUID.
			if(keys.contains(columnName) && obj instanceof String && obj !=null && StringUtils.isEmpty(obj.toString())){
				obj = null;
			}
			// Null defaults: XGR and CJR get the shared user name, XGSJ and CJSJ the current time,
			// ORGID the shared org id, and a key column a random UUID; any other null is bound as
			// null.
			if(obj == null){
				if("XGR".equals(columnName) || "CJR".equals(columnName)){
					obj = ActionHelper.getShareName();
				}else if("XGSJ".equals(columnName) || "CJSJ".equals(columnName)){
					obj = new Date();
				}else if("ORGID".equals(columnName)){
					obj = ActionHelper.getShareOrgId();
				}else if(keys.contains(columnName)){
					obj = UUID.randomUUID().toString();
				}
				setCallBackValue(columnName, obj);
			}
		queryHelper.addParameter(dataTypes.get(columnName), obj );
		}
		// For table T with columns ID and NAME this yields INSERT INTO T(ID,NAME) VALUES(?,?).
		sql = String.format(sql, tableName,StringUtils.join(fields.iterator(),","),StringUtils.join(valueCharts.iterator(),","));
		queryHelper.setHql(sql);
		return queryHelper;
	}
	
	/**
	 * 根据数据库接口封装为update语句帮助类
	 * @return
	 */
	public QueryHelper buildUpdateHelper(){
		String sql = "UPDATE %1$s SET %2$s WHERE %3$s ";
		QueryHelper queryHelper = new QueryHelper();
		List<String> sets = new ArrayList<String>();
		List<String> wheres = new ArrayList<String>();
		for (int i = 0; i < columns.size(); i++) {
			String columnName = columns.get(i);
			// Keys and the creation columns CJR, CJSJ and ORGID are never updated; the keys are
			// bound later in the WHERE clause.
			if(keys.contains(columnName)
					|| "CJR".equals(columnName)|| "CJSJ".equals(columnName) || "ORGID".equals(columnName)){
				continue;
			}
				
			Object obj = values.get(columnName);
			// Null values are skipped, so UPDATE cannot set a column to null; only XGR and XGSJ
			// are filled in and written back.
			if(obj == null){
				if("XGR".equals(columnName) || "XGSJ".equals(columnName)){
					if("XGR".equals(columnName)){
						obj = ActionHelper.getShareName();
					}else if("XGSJ".equals(columnName)){
						obj = new Date();
					}
					setCallBackValue(columnName, obj);
				}else{
					continue;
				}
			}
			sets.add(" "+columnName+" = ? ");
			queryHelper.addParameter(dataTypes.get(columnName), obj );
		}
		
		// Key parameters follow all SET parameters, matching marker order; with columns ID, NAME,
		// XGSJ, key ID and NAME null, this builds UPDATE T SET XGSJ = ? WHERE ID = ?.
		for (int j = 0; j < keys.size(); j++) {
			String columnName = keys.get(j);
			wheres.add(" "+columnName+" = ? ");
			Object obj = values.get(columnName);
			queryHelper.addParameter(dataTypes.get(columnName), obj );
		}
		sql = String.format(sql, tableName,StringUtils.join(sets.iterator(),","),StringUtils.join(wheres.iterator()," AND "));
		queryHelper.setHql(sql);
		return queryHelper;
	}
	
	/**
	 * 根据数据库接口封装为delete语句帮助类
	 * @return
	 */
	public QueryHelper buildDeleteHelper(){
		String sql = "DELETE FROM %1$s WHERE %2$s ";
		QueryHelper queryHelper = new QueryHelper();
		List<String> wheres = new ArrayList<String>();
		for (int j = 0; j < keys.size(); j++) {
			String columnName = keys.get(j);
			wheres.add(" "+columnName+" = ? ");
			Object obj = values.get(columnName);
			// Binds the key values held from the source object with their recorded types.
			queryHelper.addParameter(dataTypes.get(columnName), obj );
		}
		sql = String.format(sql, tableName,StringUtils.join(wheres.iterator()," AND "));
		queryHelper.setHql(sql);
		return queryHelper;
	}
	
	/**
	 * 根据数据库接口封装为查询语句帮助类
	 * 查询字段只能是VARCHAR类型
	 * @param values
	 * @return
	 */
	public QueryHelper buildQueryHelper(String[] values){
		String sql = "SELECT * FROM %1$s WHERE %2$s  ";
		QueryHelper queryHelper = new QueryHelper();
		List<String> wheres = new ArrayList<String>();
		// One value per key column, in key order, each bound as VARCHAR.
		if(values == null || values.length != keys.size()){
			throw new RuntimeException("传入用于查询的值数量与主键的数据量不一致!");
		}
		for (int j = 0; j < keys.size(); j++) {
			String columnName = keys.get(j);
			wheres.add(" "+columnName+" = ? ");
			queryHelper.addParameter(Types.VARCHAR, values[j] );
		}
		sql = String.format(sql, tableName,StringUtils.join(wheres.iterator()," AND "));
		queryHelper.setHql(sql);
		return queryHelper;
	}
		
	/**
	 * 根据数据库接口封装为delete语句帮助类
	 * 根据值删除字段只能是VARCHAR类型
	 * @param values
	 * @return
	 */
	public QueryHelper buildDeleteHelper(String[] values){
		String sql = "DELETE FROM %1$s WHERE %2$s  ";
		QueryHelper queryHelper = new QueryHelper();
		List<String> wheres = new ArrayList<String>();
		// Same count rule as buildQueryHelper, with values bound as VARCHAR in key order.
		if(values == null || values.length != keys.size()){
			throw new RuntimeException("传入用于查询的值数量与主键的数据量不一致!");
		}
		for (int j = 0; j < keys.size(); j++) {
			String columnName = keys.get(j);
			wheres.add(" "+columnName+" = ? ");
			queryHelper.addParameter(Types.VARCHAR, values[j] );
		}
		sql = String.format(sql, tableName,StringUtils.join(wheres.iterator()," AND "));
		queryHelper.setHql(sql);
		return queryHelper;
	}
	
	/**
	 * 将自动生成的值回写到源对象
	 * @param columnName
	 * @param value
	 */
	protected void setCallBackValue(String columnName,Object value){
		// Write-back needs a non-null value and a source object that is not a DynaBean; a failure
		// is printed and not rethrown, so the statement still runs.
		if(value != null && srcObj != null && !(srcObj instanceof DynaBean)){
			Field field = fields.get(columnName);
			try {
				BeanUtils.setValue(srcObj, field, value);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
}
