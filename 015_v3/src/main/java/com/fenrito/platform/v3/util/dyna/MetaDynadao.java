/*
 * Adapts DynaDao to annotated entity classes so callers pass only a connection and an object. Each
 * public method reads the table name and key from the object's class-level TableAnnotation through
 * getTableInfo, then calls the inherited overload that takes them explicitly. Column mapping is
 * steered by three overridden hooks: ColumnAnnotation renames a field's column, NonMappingField
 * excludes a field, and accept admits two named fields the parent would refuse. The batch methods
 * take their table metadata from the list's first element, so the list is expected to hold one
 * class.
 */
package com.fenrito.platform.v3.util.dyna;

import com.fenrito.platform.v3.util.dao.NonMappingField;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.generator.ColumnAnnotation;
import com.fenrito.platform.v3.util.generator.TableAnnotation;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.beanutils.RowSetDynaClass;

/**
 * 元数据访问层实现类
 */
public class MetaDynadao extends DynaDao {
	/**
	 * 缓存映射关系
	 */
	final Map<String, RowSetDynaClass> infos = new WeakHashMap<String, RowSetDynaClass>();

	public MetaDynadao() {
		super();
	}

	/**
	 * 根据关联数据源创建数据访问层对象
	 * @param dsJndi 数据源JNDI
	 */
	public MetaDynadao(String dsJndi) {
		super(dsJndi);
	}

	/**
	 * 获取表名和主键
	 * @param o o
	 * @return 返回Object中的表名和主键
	 */
	protected String[] getTableInfo(Object o) {
		// Slot 0 holds the table name and slot 1 the key, the layout every caller below indexes
		// into.
		String[] arrInfos = new String[2];
		Class cls = o.getClass();
		TableAnnotation tableInfo = (TableAnnotation) cls.getAnnotation(TableAnnotation.class);
		// Objects whose class lacks TableAnnotation fail here with a PlatformException naming the
		// class, before any database work is attempted.
		if (tableInfo == null) {
			throw new PlatformException("请检查类的{" + o.getClass().getName() + "} @TableAnnotation注释配置");
		}
		arrInfos[0] = tableInfo.tableName();
		arrInfos[1] = tableInfo.key();
		return arrInfos;
	}

	public List<Object> selectAll(Connection con, Object o) {
		String[] arrInfos = getTableInfo(o);
		return this.selectAll(con, o, arrInfos[0]);
	}

	public Object selectByField(Connection con, Object o, String fieldName) {
		String[] arrInfos = getTableInfo(o);
		// Passes fieldName where select(Connection, Object) passes the annotated key, so the
		// lookup matches on the given field instead.
		return this.select(o, arrInfos[0], fieldName, con);
	}

	public List<Object> selectListByField(Connection con, Object o, String fieldName) {
		String[] arrInfos = getTableInfo(o);
		return this.selectListByField(o, arrInfos[0], fieldName, con);
	}

	public List<Object> selectWithNotEmptyValues(Connection con, Object o) {
		String[] arrInfos = getTableInfo(o);
		return this.selectWithNotEmptyValues(con, o, arrInfos[0]);
	}

	public int count(Connection con, Object o) {
		String[] arrInfos = getTableInfo(o);
		return this.count(o, arrInfos[0], arrInfos[1], con);
	}

	public Object select(Connection con, Object o) {
		String[] arrInfos = getTableInfo(o);
		return this.select(o, arrInfos[0], arrInfos[1], con);
	}

	public int insert(Connection con, Object o) {
		int row = 0;
		String[] arrInfos = getTableInfo(o);
		row = this.insert(o, arrInfos[0], con);
		return row;
	}

	public int[] batchInsert(Connection con, List<Object> list) {
		// The table comes from the first element and is used for the whole list; an empty list
		// throws IndexOutOfBoundsException from get(0).
		Object o = list.get(0);
		String[] arrInfos = getTableInfo(o);
		int[] rows = this.batchInsert(list, arrInfos[0], con);
		return rows;
	}

	public int update(Connection con, Object o) {
		String[] arrInfos = getTableInfo(o);
		int row = this.update(o, arrInfos[0], arrInfos[1], con);
		return row;
	}

	public int[] batchUpdate(Connection con, List<Object> list) {
		Object o = list.get(0);
		String[] arrInfos = getTableInfo(o);
		int[] rows = this.batchUpdate(list, arrInfos[0], arrInfos[1], con);
		return rows;
	}

	public int delete(Connection con, Object o) {
		int row = 0;
		String[] arrInfos = getTableInfo(o);
		row = this.delete(o, arrInfos[0], arrInfos[1], con);
		return row;
	}

	public int[] batchDelete(Connection con, List<Object> list) {
		Object o = list.get(0);
		String[] arrInfos = getTableInfo(o);
		int[] rows = this.batchDelete(list, arrInfos[0], arrInfos[1], con);
		return rows;
	}

	@Override
	protected String mappingColumn(Field field) {
		// Example: a field userName annotated with columnName USER_NAME maps to USER_NAME; without
		// the annotation the column is userName itself.
		ColumnAnnotation an = field.getAnnotation(ColumnAnnotation.class);
		if (an != null) {
			return an.columnName();
		}
		return field.getName();
	}

	@Override
	protected boolean isMapping(Field field) {
		NonMappingField nm = (NonMappingField) field.getAnnotation(NonMappingField.class);
		if (nm != null) {
			return false;
		}
		return true;
	}

	@Override
	protected boolean accept(Field field) {
		// The parent's decision stands unless it rejects the field; only then are fields named xgr
		// or xgsj, in any letter case, let through.
		boolean accept = super.accept(field);
		if (!accept) {
			String name = field.getName();
			if (("xgr".equalsIgnoreCase(name)) || ("xgsj".equalsIgnoreCase(name))) {
				accept = true;
			}
		}
		return accept;
	}
}
