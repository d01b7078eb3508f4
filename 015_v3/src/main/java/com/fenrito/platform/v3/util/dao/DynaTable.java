/*
 * Holds one table's name, its upper-cased primary keys and an ordered list of upper-cased columns
 * with their values, type codes and source fields. From these it builds parameterised INSERT,
 * UPDATE, DELETE and SELECT statements as QueryHelper objects. Each builder adds parameters in
 * exactly the order of the ? marks it writes. The insert and update builders also fill certain
 * unset audit and key columns and push the filled values back into the source object through
 * setCallBackValue.
 */
package com.fenrito.platform.v3.util.dao;

import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.helper.ActionHelper;
import com.fenrito.platform.v3.util.helper.QueryHelper;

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
	/**
	 * Upper-cased key column names in annotation order; every WHERE clause lists them in this
	 * order.
	 */
	private List<String> keys = new ArrayList<>();
	/**
	 * Column names in the order added, which fixes the column and parameter order of INSERT and
	 * UPDATE.
	 */
	private List<String> columns = new ArrayList<>();
	/**
	 * These maps are keyed by the upper-cased column name; adding a column twice appends it twice
	 * to columns while the maps keep the last value.
	 */
	private Map<String, Object> values = new HashMap<>();
	private Map<String, Integer> dataTypes = new HashMap<>();
	/**
	 * Only columns added with a non-null Field get an entry here.
	 */
	private Map<String, Field> fields = new HashMap<>();
	/**
	 * Receives generated values in setCallBackValue; stays null unless setSrcObj is called.
	 */
	private Object srcObj = null;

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

	public void addColumns(String columnName, Object value, int type, Field field) {
		// Upper-casing makes lookups by the fixed names such as "XGR" and by the upper-cased keys
		// match whatever the field's own case.
		columnName = columnName.toUpperCase();
		columns.add(columnName);
		values.put(columnName, value);
		dataTypes.put(columnName, type);
		if (field != null) {
			fields.put(columnName, field);
		}
	}

	public void setSrcObj(Object obj) {
		this.srcObj = obj;
	}

	public void addPrimaryKey(String key) {
		if (!StringUtils.isEmpty(key)) {
			// Each part of a key such as "a,b" is upper-cased but not trimmed, so "a, b" yields
			// the key " B".
			String ids[] = key.split(",");
			if (ids != null && ids.length > 0) {
				for (String tempKey : ids) {
					keys.add(tempKey.toUpperCase());
				}
			}
		}
	}

	public QueryHelper buildInsertHelper() {
		String sql = "INSERT INTO %1$s(%2$s) VALUES(%3$s) ";
		QueryHelper queryHelper = new QueryHelper();
		List<String> lstFields = new ArrayList<>();
		List<String> valueCharts = new ArrayList<>();
		Object value = null;
		for (int i = 0; i < columns.size(); i++) {
			String columnName = columns.get(i);
			lstFields.add(columnName);
			valueCharts.add("?");
			value = values.get(columnName);
			// An empty string in a key column counts as unset, so it gets a generated UUID below.
			if (keys.contains(columnName) && value instanceof String && value != null
					&& StringUtils.isEmpty(value.toString())) {
				value = null;
			}
			// Unset XGR and CJR get the ActionHelper share name, XGSJ and CJSJ the current time,
			// ORGID the share org id, and keys a random UUID; any other unset column is bound as
			// null.
			if (value == null) { // 当对象中未赋值时
				if ("XGR".equals(columnName) || "CJR".equals(columnName)) {
					value = ActionHelper.getShareName();
				} else if ("XGSJ".equals(columnName) || "CJSJ".equals(columnName)) {
					value = new Date();
				} else if ("ORGID".equals(columnName)) {
					value = ActionHelper.getShareOrgId();
				} else if (keys.contains(columnName)) {
					value = UUID.randomUUID().toString();
				}
				setCallBackValue(columnName, value);
			}
			// Parameters follow the column order, matching the ? list above.
			queryHelper.addParameter(dataTypes.get(columnName), value);
		}
		sql = String.format(sql, this.tableName, StringUtils.join(lstFields.iterator(), ","),
				StringUtils.join(valueCharts.iterator(), ","));
		queryHelper.setHql(sql);
		return queryHelper;
	}

	public QueryHelper buildUpdateHelper() {
		String sql = "UPDATE %1$s SET %2$s WHERE %3$s ";
		QueryHelper queryHelper = new QueryHelper();
		List<String> sets = new ArrayList<>();
		List<String> wheres = new ArrayList<>();
		Object value = null;
		for (int i = 0; i < columns.size(); i++) {
			String columnName = columns.get(i);
			// Keys belong only to the WHERE clause, and CJR, CJSJ and ORGID are never changed by
			// an update.
			if (keys.contains(columnName)) {
				continue;
			}
			if ("CJR".equals(columnName) || "CJSJ".equals(columnName) || "ORGID".equals(columnName)) {
				continue;
			}
			value = values.get(columnName);
			// Null columns are left out of SET, so an update cannot set a column to null; XGR and
			// XGSJ are filled with the share name and current time instead.
			if (value == null) { // 当对象中未赋值时
				if (!("XGR".equals(columnName) || "XGSJ".equals(columnName))) {
					continue;
				} else {
					if ("XGR".equals(columnName)) {
						value = ActionHelper.getShareName();
					} else if ("XGSJ".equals(columnName)) {
						value = new Date();
					}
					setCallBackValue(columnName, value);
				}
			}
			sets.add(" " + columnName + " = ? ");
			queryHelper.addParameter(dataTypes.get(columnName), value);
			value = null;
		}
		// Key parameters come after all SET parameters, matching the WHERE clause's place after
		// SET.
		for (int j = 0; j < keys.size(); j++) {
			String columnName = keys.get(j);
			wheres.add(" " + columnName + " = ? ");
			value = values.get(columnName);
			queryHelper.addParameter(dataTypes.get(columnName), value);
		}

		sql = String.format(sql, this.tableName, StringUtils.join(sets.iterator(), ","),
				StringUtils.join(wheres.iterator(), " AND "));
		queryHelper.setHql(sql);
		return queryHelper;
	}

	public QueryHelper buildDeleteHelper() {
		String sql = "DELETE FROM %1$s WHERE %2$s ";
		QueryHelper queryHelper = new QueryHelper();
		List<String> wheres = new ArrayList<>();
		Object value = null;
		// Deletes by the key values read from the bean; a null key value is bound as null.
		for (int j = 0; j < keys.size(); j++) {
			String columnName = keys.get(j);
			wheres.add(" " + columnName + " = ? ");
			value = values.get(columnName);
			queryHelper.addParameter(dataTypes.get(columnName), value);
		}

		sql = String.format(sql, this.tableName, StringUtils.join(wheres.iterator(), " AND "));
		queryHelper.setHql(sql);
		return queryHelper;
	}

	public QueryHelper buildQueryHelper(String arrValues[]) {
		String sql = "SELECT * FROM %1$s WHERE %2$s  ";
		QueryHelper queryHelper = new QueryHelper();
		List<String> wheres = new ArrayList<>();
		// The number of values must equal the number of keys; they are bound as VARCHAR in key
		// order.
		if (arrValues == null || (arrValues == null || arrValues.length != keys.size())) {
			throw new RuntimeException("传入用于查询的值数量与主键的数据量不一致!");
		}
		for (int j = 0; j < keys.size(); j++) {
			String columnName = keys.get(j);
			wheres.add(" " + columnName + " = ? ");
			queryHelper.addParameter(Types.VARCHAR, arrValues[j]);
		}

		sql = String.format(sql, this.tableName, StringUtils.join(wheres.iterator(), " AND "));
		queryHelper.setHql(sql);
		return queryHelper;
	}

	public QueryHelper buildDeleteHelper(String arrValues[]) {
		String sql = "DELETE FROM %1$s WHERE %2$s  ";
		QueryHelper queryHelper = new QueryHelper();
		List<String> wheres = new ArrayList<>();
		// Same key-count check and VARCHAR binding as buildQueryHelper, producing a DELETE.
		if (arrValues == null || (arrValues == null || arrValues.length != keys.size())) {
			throw new RuntimeException("传入用于查询的值数量与主键的数据量不一致!");
		}
		for (int j = 0; j < keys.size(); j++) {
			String columnName = keys.get(j);
			wheres.add(" " + columnName + " = ? ");
			queryHelper.addParameter(Types.VARCHAR, arrValues[j]);
		}

		sql = String.format(sql, this.tableName, StringUtils.join(wheres.iterator(), " AND "));
		queryHelper.setHql(sql);
		return queryHelper;
	}

	/**
	 * 设置传入实体的值
	 * 
	 * @param columnName
	 * @param value
	 */
	protected void setCallBackValue(String columnName, Object value) {
		// Write-back needs a non-null value and a source object that is not a DynaBean, and uses
		// the Field recorded for the column; a failure is printed and otherwise ignored, so the
		// statement is still built.
		if (value != null && srcObj != null && !(srcObj instanceof DynaBean)) {
			Field field = this.fields.get(columnName);
			try {
				BeanUtils.setValue(srcObj, field, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
