/*
 * Maps annotated objects to single-table INSERT, UPDATE and DELETE statements and to primary-key
 * loads. Each call builds a DynaTable from the class's TableAnnotation, and object-based calls add
 * the instance's declared field values. The DynaTable then produces a parameterised QueryHelper
 * that a new JdbcDAO executes. Loads read one row on the connection from TransactionManager and
 * convert the resulting DynaBean into the requested class.
 */
package com.fenrito.platform.util.dao;

import com.fenrito.platform.generator.ColumnAnnotation;
import com.fenrito.platform.generator.TableAnnotation;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.helper.QueryHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.apache.commons.beanutils.DynaBean;

public class DynaBeanDAO {
	/**
	 * 根据对象直接入库
	 * @param bean
	 */
	public void save(Object bean){
		JdbcDAO dao = new JdbcDAO();
		DynaTable table = parseBeanValues(bean);
		// During the insert build, generated key and audit values for null fields are written back
		// into bean.
		dao.executeSQL(table.buildInsertHelper());
	}
	
	/**
	 * 根据对象更新数据表中实体记录
	 * @param bean
	 * @return int 返回实际更新的行数
	 */
	public int update(Object bean){
		JdbcDAO dao = new JdbcDAO();
		DynaTable table = parseBeanValues(bean);
		// Returns the update count; keys, creator, creation time and ORGID are never changed, and
		// null fields are left out of the SET list.
		return dao.executeSQL(table.buildUpdateHelper());
	}
	
	/**
	 * 根据对象从数据表中删除相应记录
	 * @param bean
	 * @return
	 */
	public int delete(Object bean){
		JdbcDAO dao = new JdbcDAO();
		DynaTable table = parseBeanValues(bean);
		// Key values are taken from the bean's own key fields.
		return dao.executeSQL(table.buildDeleteHelper());
	}
	
	/**
	 * 根据主键值从数据表中删除指定记录
	 * 适用于单列主键的删除
	 * @param key
	 * @param clas 对应的映射类
	 * @return
	 */
	public int delete(String key,Class<?> clas){
		return delete(new String[]{key}, clas);
	}
	
	/**
	 * 根据主键值从数据表中删除指定记录，主要针对联合主键进行删除
	 * @param keys
	 * @param clas 对应的映射类
	 * @return
	 */
	public int delete(String[] keys,Class<?> clas){
		// keys must match the annotation's key list in count and order and are bound as VARCHAR; a
		// mismatch or a database error is rethrown as a RuntimeException carrying only the
		// message.
		int i = 0;
		try {
			DynaTable table = parseClassProperty(clas);
			JdbcDAO dao = new JdbcDAO();
			QueryHelper queryHelper = table.buildDeleteHelper(keys);
			i = dao.executeSQL(queryHelper);
		} catch (Exception e)	{
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
		return i;
	}
	
	/**
	 * 根据主键值获得实体
	 * @param keys
	 * @param clas
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <E> E load(String keys,Class<E> clas){
		return load(new String[]{keys}, clas);
	}
	
	/**
	 * 根据主键值获得实体
	 * @param keys
	 * @param clas
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <E> E load(String[] keys,Class<E> clas){
		try {
			DynaTable table = parseClassProperty(clas);
			JdbcDAO dao = new JdbcDAO();
			// Builds SELECT * with one VARCHAR parameter per key column, in annotation order.
			QueryHelper queryHelper = table.buildQueryHelper(keys);
			DynaBean bean = dao.getSingleRow(
					TransactionManager.getInstance().getConnection(), queryHelper);
		
			Object obj = BeanUtils.convertDybeanToModel(bean,clas,false);
			return (E)obj;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/**
	 * 分析类变量
	 * @param clas
	 * @return
	 */
	protected DynaTable parseClassProperty(Class<?> clas){
		// Both tableName and key must be non-empty; key may be a comma-separated list for a
		// composite key.
		DynaTable table = new DynaTable();
		TableAnnotation annotation = clas.getAnnotation(TableAnnotation.class);
		if(annotation == null ||  StringUtils.isEmpty(annotation.tableName()) || StringUtils.isEmpty(annotation.key())){
			throw new RuntimeException("无法获取["+clas.getSimpleName()+"]的映射的表名 或者 表的主键！");
		}
		table.setTableName(annotation.tableName());
		table.addPrimaryKey(annotation.key());
		return table;
	}
	
	/**
	 * 解析对象变量
	 * @see #save(Object)
	 * @see #delete(Object)
	 * @see #update(Object)
	 * @param bean
	 * @return
	 */
	protected DynaTable parseBeanValues(Object bean){
		if(bean == null)
			throw new RuntimeException("无法使用空对象进行数据操作!");
		DynaTable table = parseClassProperty(bean.getClass());
		// getDeclaredFields returns only the class's own fields, so inherited fields are not
		// mapped.
		Field[] fieldtemps = bean.getClass().getDeclaredFields();
		if(fieldtemps == null  || fieldtemps.length == 0 )
			throw new RuntimeException("["+bean.getClass().getSimpleName()+"]没有变量可以进行操作！");
		table.setSrcObj(bean);
		for (Field tempField : fieldtemps) {
			NonMappingField nonMappingField = tempField.getAnnotation(NonMappingField.class);
			// Fields marked NonMappingField and static fields are not columns.
			if(nonMappingField != null || Modifier.isStatic(tempField.getModifiers()))
				continue;
			// The column defaults to the field name unless ColumnAnnotation gives one; DynaTable
			// upper-cases it either way.
			String columnName = tempField.getName();
			ColumnAnnotation columnNotation = tempField.getAnnotation(ColumnAnnotation.class);
			if(columnNotation != null && !StringUtils.isEmpty(columnNotation.columnName()))
				columnName = columnNotation.columnName();
			try {
				// Allows private fields to be read; a field that still cannot be read is left out
				// of the table.
				tempField.setAccessible(true);
				Object value = tempField.get(bean);
				table.addColumns(columnName,value, DataTypeUtils.getDataType(tempField.getType()), tempField);
			} catch (Exception e) {}
		}
		return table;
	}
}
