/*
 * Maps annotated entity objects to database operations. Each public method reads the table name
 * and key column from the object's @TableAnnotation through getTableInfo. It then hands them, with
 * the Connection, to the matching overload inherited from DynaDao. The three overrides steer how
 * fields become columns: mappingColumn names the column, isMapping excludes @NonMappingField
 * fields, and accept widens the parent's field filter for two names.
 */
package com.fenrito.platform.util.dyna;

import com.fenrito.platform.generator.ColumnAnnotation;
import com.fenrito.platform.generator.TableAnnotation;
import com.fenrito.platform.util.dao.NonMappingField;
import com.fenrito.platform.util.exception.PlatformException;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.beanutils.RowSetDynaClass;

/**
 * 提供实体的动态方法
 * 注意：类必须加入注解tableAnnotation
 *
 */
public class MetaDynadao extends DynaDao {

	final Map<String, RowSetDynaClass> infos = new WeakHashMap<String, RowSetDynaClass>();

	public MetaDynadao() {
		super();
	}

	public MetaDynadao(String dsJndi) {
		super(dsJndi);
	}

	/**
	 * 根据类，获取表名及主键
	 * @param o 目标类
	 * @return 返回字符串数组，其中字符串数组的第一个字符串为：表名；字符串数组的第二个字符串为：主键
	 */
	protected String[] getTableInfo(Object o) {
		// Index 0 holds the table name and index 1 the key column, and every caller below relies
		// on that order. A null o throws NullPointerException at getClass(), and a class without
		// @TableAnnotation throws PlatformException.
		String[] str = new String[2];
		Class cls = o.getClass();
		TableAnnotation tableInfo = (TableAnnotation) cls.getAnnotation(TableAnnotation.class);
		if (tableInfo != null) {
			str[0] = tableInfo.tableName();
			str[1] = tableInfo.key();
		} else {
			throw new PlatformException("请检查类的{" + o.getClass().getName() + "} @TableAnnotation注释配置");
		}
		return str;
	}

	/**
	 * 查询对象所有数据
	 * @param o 目标类(非空)
	 */
	public List<Object> selectAll(Connection con, Object o) {
		String[] infos = getTableInfo(o);
		return selectAll(con, o, infos[0]);
	}

	/**
	 * 根据对象的字段以及值查询对象
	 * @param o 目标类(非空)
	 * @param fieldName 字段名(非空)
	 */
	public Object selectByField(Connection con, Object o, String fieldName) {
		String[] infos = getTableInfo(o);
		// The caller's fieldName goes in the position where select(Connection, Object) passes the
		// annotation's key column.
		return select(o, infos[0], fieldName, con);
	}

	/**
	 * 根据某个字段值由多个值，查询结果集
	 * @param o 查询对象
	 * @param fieldName 查询条件字段名
	 * @return 结果对象集合 list<Object>
	 */
	public List<Object> selectListByField(Connection con, Object o, String fieldName) {
		String[] infos = getTableInfo(o);
		return selectListByField(o, infos[0], fieldName, con);
	}

	/**
	 * 根据对象有值的属性和值拼接成SQL from语句，查询出对象集合
	 * 用于有值的动态查询 ,返回的集合为非分页的结果集合
	 * @param o 目标类(非空)
	 */
	public List<Object> selectWithNotEmptyValues(Connection con, Object o) {
		String[] infos = getTableInfo(o);
		return selectWithNotEmptyValues(con, o, infos[0]);
	}

	/**
	 * 统计符合条件的对象数量
	 * @param o 目标类(非空)
	 */
	public int count(Connection con, Object o) {
		String[] infos = getTableInfo(o);
		return count(o, infos[0], infos[1], con);
	}

	public Object select(Connection con, Object o) {
		String[] infos = getTableInfo(o);
		return select(o, infos[0], infos[1], con);
	}

	/**
	 * 动态对象插入
	 * @param o 目标对象
	 * @return 插入的行数
	 */
	public int insert(Connection con, Object o) {
		int row = 0;
		String[] infos = getTableInfo(o);
		row = insert(o, infos[0], con);
		return row;
	}

	public int[] batchInsert(Connection con, List<Object> list) {
		// The first element's class alone decides the table name passed for the whole list, so an
		// empty list throws at get(0).
		Object o = list.get(0);
		String[] infos = getTableInfo(o);
		return batchInsert(list, infos[0], con);
	}

	public int update(Connection con, Object o) {
		String[] infos = getTableInfo(o);
		return update(o, infos[0], infos[1], con);
	}

	public int[] batchUpdate(Connection con, List<Object> list) {
		// As in batchInsert, table and key come from the first element only, and an empty list
		// throws at get(0).
		Object o = list.get(0);
		String[] infos = getTableInfo(o);
		return batchUpdate(list, infos[0], infos[1], con);
	}

	public int delete(Connection con, Object o) {
		int row = 0;
		String[] infos = getTableInfo(o);
		row = delete(o, infos[0], infos[1], con);
		return row;
	}

	public int[] batchDelete(Connection con, List<Object> list) {
		// Same first-element rule as batchInsert and batchUpdate.
		Object o = list.get(0);
		String[] infos = getTableInfo(o);
		return batchDelete(list, infos[0], infos[1], con);
	}

	@Override
	protected String mappingColumn(Field field) {

		// An explicit @ColumnAnnotation name wins; otherwise the Java field name is used
		// unchanged, so an unannotated field userName maps to column userName.
		ColumnAnnotation anno = field.getAnnotation(ColumnAnnotation.class);
		if (anno != null) {
			return anno.columnName();
		}
		return field.getName();
	}

	@Override
	protected boolean isMapping(Field field) {
		NonMappingField anno = field.getAnnotation(NonMappingField.class);
		if (anno != null) {
			return false;
		}
		return true;
	}

	@Override
	protected boolean accept(Field field) {

		// This only widens the parent's result. Fields the parent rejects are still accepted when
		// named xgr or xgsj in any letter case, and nothing the parent accepts is dropped.
		boolean accept = super.accept(field);
		if (!accept) {

			String name = field.getName();
			if ("xgr".equalsIgnoreCase(name) || "xgsj".equalsIgnoreCase(name)) {
				accept = true;
			}
		}
		return accept;
	}
}
