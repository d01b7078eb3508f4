/*
 * Maps plain Java objects to table rows through JDBC by reflecting over each object's declared
 * fields. Each field name becomes an upper-cased column, and each value is read through its getter
 * and bound to a PreparedStatement parameter. The select, count, insert, update and delete methods
 * build their SQL text and then bind values in the same field order, so the builder and the binder
 * must walk the same field list. Most methods take an optional Connection: when it is null the
 * method opens one from the parent DAO and closes it itself, otherwise the caller owns it. UPDATE
 * columns are filtered through an IAcceptor, which by default is driven by the keys collection.
 */
package com.fenrito.platform.util.dyna;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.beanutils.RowSetDynaClass;
import org.apache.log4j.Logger;

/**
 * <b>功能描述:</b><br>JDBCDAO的实现类<br>
 */
public class DynaDao extends JdbcDAO 
{
	private static final Logger logger = Logger.getLogger(DynaDao.class);
	/**
	 * Field names, or "bean."-prefixed names, that the default acceptor lets into UPDATE
	 * statements. A null collection accepts every field, while an empty non-null one rejects every
	 * field.
	 */
	private Collection<String> keys = null;
	/**
	 * Filter consulted by accept(). When it is null, accept() builds a keys-based filter on first
	 * use and stores it here.
	 */
	private IAcceptor acceptor = null;
	
	/**
	 * 初始化DAO类
	 */
	protected void init()
	{	
	}
	
	public DynaDao()
	{
		super();
	}
	
	public DynaDao(String dsJndi)
	{
		super(dsJndi);
	}
	
	/**
	 * Finds the declared field whose name equals priamryKey ignoring case, so "ID" matches a field
	 * id. Inherited fields are not searched, because getDeclaredFields lists only the class's own
	 * fields. The first match wins, and no match raises PlatformException.
	 */
	protected Field matchPrimaryKey(final Object o, final String priamryKey)
	{
		Field[] fields = o.getClass().getDeclaredFields();
		Field pk = null;
		for( Field f : fields )
		{
			String name = f.getName();
			if( name.equalsIgnoreCase(priamryKey) )
			{
				pk = f;
				break;
			}
		}

		if( pk == null )
		{
			throw new PlatformException("{" + o.getClass().getName() + "} 无法找到主键"
					+ priamryKey + "对应的信息");
		}
		return pk;
	}
	
	/**
	 * Query by example: builds one equality condition per field whose getter returns non-null,
	 * then maps the rows back to instances of o's class. If every value is null it returns an
	 * empty list without touching the database.
	 */
	public List<Object> selectWithNotEmptyValues(Connection con, final Object o, String tableName)
	{
		Field[] fields = o.getClass().getDeclaredFields();
		Map<Field,Object> maps = new HashMap<Field,Object>();
		for( Field field : fields )
		{
			// Values come through the bean getter, so a field without a readable getter reads as
			// null and is left out of the filter.
			Object value = getFiledValue(o,field.getName());
			if( value != null )
			{
				maps.put(field, value);
			}
		}		
		if( maps.size() > 0 )
		{
			Iterator<Field> iter = maps.keySet().iterator();
			// The 1 = 1 seed lets every condition start with AND. Column names here come straight
			// from the upper-cased field names, not through mappingColumn.
			StringBuffer buffer = new StringBuffer("SELECT * FROM " + tableName +" WHERE 1 = 1");
			while( iter.hasNext() )
			{
				Field field = iter.next();
				buffer.append(" AND "+field.getName().toUpperCase() +" = ? ");
			}
			boolean autoClose = false;
			try 
			{
				// A caller-supplied connection is left open; only a connection opened here is
				// closed in finally.
				if( con == null )
				{
					con = getConnection();
					autoClose = true;
				}
				PreparedStatement pstmt = con.prepareStatement(buffer.toString());
				// The key set is iterated a second time, and the map is not changed in between, so
				// parameters are bound in the same order the AND clauses were appended. For id=5
				// and name="a" the SQL may read WHERE 1 = 1 AND ID = ? AND NAME = ? with 5 and "a"
				// bound at 1 and 2; the HashMap decides the order.
				iter = maps.keySet().iterator();
				int index = 0;
				while( iter.hasNext() )
				{
					Field field = iter.next();
					Object value = maps.get(field);
					++index;
					pstmt.setObject(index, value);
				}
				ResultSet rst = pstmt.executeQuery();
				// false keeps column names as the driver reports them, and -1 copies every row
				// into memory so the ResultSet can be closed right after.
				RowSetDynaClass rowsets = new RowSetDynaClass(rst, false,-1);
				if( rowsets == null )
				{
					return Collections.emptyList();
				}
				List<DynaBean> list = rowsets.getRows();
				List<Object> results = BeanUtils.convertDybeanToList(list, (Class) o.getClass() );
				rst.close();
				pstmt.close();
				return results;
			} 
			catch (SQLException e) 
			{
				processErrorMsg(o,tableName,buffer.toString());
				throw new PlatformException("数据查询操作失败", e);
			}
			finally
			{
				if(autoClose) CloseUtils.closeConnections(con);
			}
		}
		else
		{
			return Collections.emptyList();
		}		
	}
	
	/**
	 * Returns every row whose column for filedName equals that property of o. A null or empty
	 * filedName selects the whole table.
	 */
	public List<Object> selectListByField(Object o, String tableName, String filedName, Connection con)
	{
		return selectListByField(o, tableName, filedName, con, -1);
	}
	
	/**
	 * Passes a null field name, so no WHERE clause is added.
	 */
	public List<Object> selectAll(Connection con, final Object o, String tableName)
	{
		return selectListByField(o ,tableName, null, con);
	}

	/**
	 * Shared worker for the list, all-rows and single-object reads. The limit caps how many rows
	 * RowSetDynaClass copies, with -1 meaning no cap. The filter column comes from mappingColumn
	 * of the matched field, and its value from that field's getter on o.
	 */
	private List<Object> selectListByField(Object o, String tableName, String name, Connection con, int limit)
	{
		List<Object> results = null;
		Field pk = null;
		String column = null;
		String sql = "SELECT * FROM " + tableName;
		PreparedStatement pstmt = null;
		ResultSet rst = null;
		if( name != null &&  !"".equals(name) )
		{
			pk = matchPrimaryKey(o,name);
			column = mappingColumn(pk);
			sql += (" WHERE " + column.toUpperCase() + " = ?");
		}
		if( logger.isDebugEnabled() )
		{
			logger.debug(sql);
		}
		boolean autoClose = false;
		try 
		{
			if( con == null )
			{
				 con = getConnection();
				 autoClose = true;
			}
			pstmt = con.prepareStatement(sql);
			// Same test as above, so parameter 1 is bound only when the WHERE clause was appended.
			if( name != null &&  !"".equals(name) )
			{
				Object value = getFiledValue(o,pk.getName());
				pstmt.setObject(1, value);
			}
			rst = pstmt.executeQuery();
			RowSetDynaClass rowsets = new RowSetDynaClass(rst, false, limit);
			if( rowsets == null )
			{
				results = Collections.emptyList();
			}
			else
			{
				List<DynaBean> list = rowsets.getRows();
				results = BeanUtils.convertDybeanToList(list, (Class) o.getClass() );
			}
		} 
		catch (SQLException e) 
		{
			processErrorMsg(o,tableName,sql);
			throw new PlatformException("数据查询操作失败", e);
		}
		finally
		{
			// The result set and statement are closed here on both success and failure; the
			// connection is closed only if it was opened above.
			CloseUtils.closeResultSets(rst);
			CloseUtils.closeStatements(pstmt);
			if(autoClose) CloseUtils.closeConnections(con);
		}
		return results;
	}
	
	/**
	 * Counts the rows of tableName, optionally filtered by equality on the column mapped from
	 * name, with o's property as the value. Returns the first column, aliased CT, or -1 if the
	 * query yields no row.
	 */
	public int count(Object o, String tableName, String name, Connection con)
	{
		String sql = "SELECT COUNT(1) CT FROM " + tableName;
		Field pk = null;
		String column = null;
		int result = -1;
		PreparedStatement pstmt = null;
		ResultSet rst = null;
		if( name != null &&  !"".equals(name) )
		{
			pk = matchPrimaryKey(o,name);
			column = mappingColumn(pk);
			sql += (" WHERE " + column.toUpperCase() + " = ?");
		}
		if( logger.isDebugEnabled() )
		{
			logger.debug(sql);
		}
		boolean autoClose = false;
		try 
		{
			if( con == null )
			{
				con = getConnection();
				 autoClose = true;
			}
			pstmt = con.prepareStatement(sql);
			if( name != null &&  !"".equals(name) )
			{
				Object value = getFiledValue(o,pk.getName());
				pstmt.setObject(1, value);
			}
			rst = pstmt.executeQuery();
			if( rst.next() )
				result = rst.getInt(1);
		} 
		catch (SQLException e) 
		{
			processErrorMsg(o,tableName,sql);
			throw new PlatformException("数据查询操作失败", e);
		}
		finally
		{
			CloseUtils.closeResultSets(rst);
			CloseUtils.closeStatements(pstmt);
			if(autoClose) CloseUtils.closeConnections(con);
		}
		return result;
	}
	
	/**
	 * 读取当个对象
	 * @param o Object
	 * @param tableName String
	 * @param idFieldName String
	 * @param con Connection
	 * @return Object 返回读取到的对象
	 */
	public Object select(Object o, String tableName, String idFieldName, Connection con)
	{
		// A limit of 1 copies at most one row, so the result is the first matching row, or null
		// when none match.
		List<Object> list = selectListByField(o,tableName,idFieldName,con,1);
		if( list != null && !list.isEmpty() )
		{
			return list.get(0);
		}
		return null;
	}
	
	/**
	 * Logs the operating class (o may be null) and the table, then the SQL text, at error level.
	 * Callers throw PlatformException afterwards.
	 */
	protected void processErrorMsg(Object o, String tableName,String sql)
	{
		logger.error("操作类:{"+(o == null ? null : o.getClass())+"}更新数据库表：["+tableName +"]");
		logger.error("执行SQL ： \r\n" + sql);
	}
	
	/**
	 * 批量数据的插入
	 * @param list List<Object>
	 * @param tableName String
	 * @param con Connection
	 */
	public int[] batchInsert(List<Object> list, String tableName, Connection con)
	{
		// Inserts every object of list as a row. It uses one batched statement when the driver
		// supports batches and the list is non-empty, otherwise one insert call per object.
		// Returns executeBatch's per-statement counts. In the fallback path every entry stays 0,
		// and an empty list yields an empty array.
		int size = list.size();
		int[] row = new int[size];
		String sql = null;
		Object o = null;
		boolean autoClose = false;
		try
		{
			// Only a connection opened here gets auto-commit turned off, a commit, a rollback on
			// SQLException and a close. A caller's connection keeps its own transaction handling.
			if( con == null )
			{
				 con = getConnection();
				 autoClose = true;
			}
			DatabaseMetaData md = con.getMetaData();
			boolean support =  md.supportsBatchUpdates();
			if( support && size > 0 )
			{	
				// The SQL and field array come from the first element's class, so every element
				// must expose the same properties. Values are then read from each element by field
				// name.
				o = list.get(0);
				Field[] fields = o.getClass().getDeclaredFields();
				Vector<Field> temp = new Vector<Field>();
				sql = builderInsertSQL( fields,  tableName,  temp );
				if( logger.isDebugEnabled() )
				{
					logger.debug(sql);
				}
				if( autoClose ) con.setAutoCommit(false);
				PreparedStatement pstmt = con.prepareStatement(sql);
				for( int i = 0 ; i< size ; i++ )
				{
					o = list.get(i);
					// Binding walks the full declared-field array, and renderStatment applies
					// isMapping itself. It therefore binds the same fields, in the same order,
					// that builderInsertSQL listed.
					renderStatment(fields,pstmt,o);
					pstmt.addBatch();
				}
				row = pstmt.executeBatch();
				if( autoClose ) con.commit();
				pstmt.close();
			}
			else
			{
				if( autoClose ) con.setAutoCommit(false);
				for( int i = 0 ; i< size ; i++ )
				{
					o = list.get(i);
					insert(o,tableName,con);
				}
				if( autoClose ) con.commit();
			}
		}
		catch(SQLException e)
		{
			if( con != null && autoClose ) rollback(con);
			processErrorMsg(o,tableName,sql);
			throw new PlatformException("批量插入操作失败",e);
		}
		finally
		{
			if(autoClose) CloseUtils.closeConnections(con);
		}	
		return row;
	}
	
	/**
	 * Builds an INSERT listing every field for which isMapping is true, and appends those fields
	 * to temp in column order so the caller can bind them. For fields id and name in table T the
	 * text is " INSERT INTO T( ID,NAME  )  VALUES( ?,?  ) ".
	 */
	@SuppressWarnings("unchecked")
	String builderInsertSQL( Field[] fields, String tableName, Vector<Field> temp )
	{
		StringBuffer buffer = new StringBuffer(200);
		StringBuffer prefix = new StringBuffer(100);
		//INSERT INTO TABLE_NAME ( FIELD1, FIELD2, FIELD3 )
		prefix.append(" INSERT INTO "+ tableName + "( ");
		//VALUES( ? , ? , ?)
		buffer.append("  VALUES( ");
		for(int i = 0 ; i< fields.length ; i++)
		{
			if( isMapping(fields[i]) )
			{	
				String name = mappingColumn(fields[i]);
				prefix.append( name.toUpperCase() + "," );
				buffer.append( "?," );
				temp.add(fields[i]);
			}
		}
		int plen = prefix.length();
		int blen = buffer.length();
		// Overwrites the trailing comma the loop left with a space. With no mapped fields there is
		// no comma, so the final space is overwritten instead, and the empty check below then
		// throws.
		prefix.setCharAt( plen -1 , ' ');
		buffer.setCharAt( blen -1 ,  ' ');
		prefix.append(" )");
		buffer.append(" ) ");
		//INSERT INTO TABLE_NAME ( FIELD1, FIELD2, FIELD3 ) VALUES( ? , ? , ? )
		String sql = prefix.append(buffer).toString();
		if(temp.isEmpty())
		{
			processErrorMsg(null,tableName,sql);
			throw new PlatformException("没有任务要插入的字段，插入SQL语法无效");	
		}
		return sql;
	}
	
	/**
	 * 单条数据的插入
	 * @param o Object
	 * @param tableName String
	 * @param con Connection
	 */
	public int insert(Object o, String tableName, Connection con)
	{
		// Inserts one object using all mapped fields; the acceptor filter is not applied here.
		// Returns the count from executeUpdate.
		int row = 0;
		Field[] dps = o.getClass().getDeclaredFields();
		Vector<Field> temp = new Vector<Field>();
		String sql = builderInsertSQL( dps,  tableName,  temp );
		// Binding uses exactly the fields the builder placed in the column list, which keeps
		// placeholders and values aligned.
		Field[] accept = new Field[temp.size()];
		accept = temp.toArray(accept);
		if( logger.isDebugEnabled() )
		{
			logger.debug(sql);
		}
		boolean autoClose = false;
		try
		{
			if( con == null )
			{
				 con = getConnection();
				 autoClose = true;
			}
			PreparedStatement pstmt = con.prepareStatement(sql);
			renderStatment(accept,pstmt,o);
			row = pstmt.executeUpdate();
			pstmt.close();
		}
		catch(SQLException e)
		{
			processErrorMsg(o,tableName,sql);
			throw new PlatformException("插入操作失败",e);
		}
		finally
		{
			if(autoClose) CloseUtils.closeConnections(con);
		}
		return row;
	}

	/**
	 * 
	 * @param o Object
	 * @param tableName String
	 * @param pk Field
	 * @param temp Vector<Field>
	 * @return String
	 */
	protected String builderUpdateSQL(Object o, String tableName, Field pk, Vector<Field> temp)
	{
		// SET columns are the fields that pass both accept() and isMapping(). They are appended to
		// temp in order, and the key goes last in WHERE, so it is bound at temp.size()+1. Accepted
		// fields name and age with key id give "UPDATE T SET NAME = ? ,AGE = ?  ", a line break,
		// then " WHERE ID =  ? ".
		Field[] dps = o.getClass().getDeclaredFields();
		StringBuffer buffer = new StringBuffer(200);
		buffer.append("UPDATE "+tableName+" SET ");
		int columns = 0;
		for(int i = 0 ;i < dps.length; i++)
		{
			if( accept(dps[i]) && isMapping(dps[i]) )
			{
				String name = mappingColumn(dps[i]);
				buffer.append(name.toUpperCase() + " = ? ,");
				temp.add(dps[i]);
				++columns;
			}
		}
		//UPDATE TABLE_NAME SET FIELD1 = ? ,FIELD2 = ? , FIELD3 = ? , 
		int len = buffer.length();
		buffer.setCharAt(len-1, ' ');
		//UPDATE TABLE_NAME SET FIELD1 = ? ,FIELD2 = ? , FIELD3 = ? \r\n 
		buffer.append("\r\n");
		buffer.append(" WHERE " + mappingColumn(pk).toUpperCase()+" =  ? ");
		// If every field is rejected, for example by an empty keys collection, SET would have no
		// columns, so the method fails here instead of returning that text.
		if( columns == 0 )
		{
			processErrorMsg(o, tableName, buffer.toString());
			throw new PlatformException("对象持久更新时没有匹配任何字段，更新SQL语法无效");
		}
		return buffer.toString();
		//UPDATE TABLE_NAME SET FIELD1 = ? ,FIELD2 = ? , FIELD3 = ? \r\n WHERE PK = ? 
	}
	
	/**
	 * 对象属性的单条数据更新
	 * @param o Object
	 * @param tableName String
	 * @param idFieldName String
	 * @return int
	 */
	public int update(Object o, String tableName, String idFieldName)
	{
		// Passes a null connection, so the update opens and closes its own.
		return update(o,tableName, idFieldName, null);
	}
	
	/**
	 * 对象属性的单条数据更新
	 * @param idFieldName String
	 * @param tableName String
	 * @param o Object
	 * @param con Connection
	 * @return int
	 */
	protected int update(Object o, String tableName, String idFieldName, Connection con)
	{
		int row = -1;
		// The key field is located before any SQL is built, so a missing key fails before a
		// connection is opened.
		Field pk = matchPrimaryKey(o,idFieldName);
		Vector<Field> temp = new Vector<Field>();
		String sql = builderUpdateSQL(o,tableName,pk,temp);
		if( logger.isDebugEnabled() )
		{
			logger.debug(sql);
		}
		boolean autoClose = false;
		try
		{
			if( con == null )
			{
				 con = getConnection();
				 autoClose = true;
			}
			PreparedStatement pstmt = con.prepareStatement(sql);
			int size = temp.size();
			Field[] accept = new Field[size];
			accept = temp.toArray(accept);
			renderStatment(accept,pstmt,o);
			// The key placeholder follows the SET placeholders: with two accepted fields, the key
			// value is bound at index 3.
			int index   = size + 1;
			pstmt.setObject(index, getFiledValue(o,pk.getName()));
			row = pstmt.executeUpdate();
			pstmt.close();
		}
		catch(SQLException e)
		{
			processErrorMsg(o,tableName,sql);
			throw new PlatformException("更新操作失败",e);
		}
		finally
		{
			if(autoClose) CloseUtils.closeConnections(con);
		}
		return row;
	}
	
	/**
	 * 对象属性的批量数据更新
	 * @param list List<Object>
	 * @param tableName String
	 * @param idFieldName String
	 * @param con Connection
	 * @return int[]
	 */
	public int[] batchUpdate(List<Object> list, String tableName, String idFieldName, Connection con)
	{	
		// Follows the same batching and transaction rules as batchInsert. The SQL and the accepted
		// field list come from the first element, and the key value is read from each element.
		// Because accept() is consulted, the keys or acceptor state at call time decides which
		// columns every row updates.
		int size = list.size();
		int[] row = new int[size];
		String sql = null;
		Object o = null;
		boolean autoClose = false;
		try
		{
			if( con == null )
			{
				con = getConnection();
				autoClose = true;
			}
			DatabaseMetaData md = con.getMetaData();
			boolean support =  md.supportsBatchUpdates();
			if( support && size > 0 )
			{	
				o = list.get(0);
				Field pk = matchPrimaryKey(o,idFieldName);
				Vector<Field> temp = new Vector<Field>();
				sql = builderUpdateSQL(o,tableName,pk,temp);
				if( logger.isDebugEnabled() )
				{
					logger.debug(sql);
				}
				Field[] accept = new Field[temp.size()];
				accept = temp.toArray(accept);
				// The key index is computed once, since every element shares the same placeholder
				// layout.
				int index = (temp.size() + 1);
				if( autoClose ) con.setAutoCommit(false);
				PreparedStatement pstmt = con.prepareStatement(sql);
				for( int i = 0 ; i< size ; i++ )
				{
					Object obj = list.get(i);
					renderStatment(accept,pstmt,obj);
					pstmt.setObject(index, getFiledValue(obj,pk.getName()));
					pstmt.addBatch();
				}
				row = pstmt.executeBatch();
				if( autoClose ) con.commit();
				pstmt.close();
			}
			else
			{
				if( autoClose ) con.setAutoCommit(false);
				for( int i = 0 ; i< size ; i++ )
				{
					o = list.get(i);
					update(o,tableName, idFieldName, con);
				}
				if( autoClose ) con.commit();
			}
		}
		catch(SQLException e)
		{
			if( con != null && autoClose ) rollback(con);
			processErrorMsg(o,tableName,sql);
			throw new PlatformException("批量更新操作失败",e);
		}
		finally
		{
			if(autoClose) CloseUtils.closeConnections(con);
		}	
		return row;
	}
	
	/**
	 * 对象属性数据批量删除
	 * @param list List<Object>
	 * @param tableName String
	 * @param idFieldName String
	 * @param con Connection
	 * @return int[]
	 */
	public int[] batchDelete(List<Object> list, String tableName, String idFieldName, Connection con)
	{
		// Deletes one row per object by matching the key column to that object's key property,
		// batched when the driver supports it, otherwise by calling delete() per object.
		// Transaction handling matches batchInsert.
		int size = list.size();
		int[] row = new int[size];
		String sql = null;
		Object o = null;
		boolean autoClose = false;
		try
		{
			if( con == null )
			{
				 con = getConnection();
				 autoClose = true;
			}
			DatabaseMetaData md = con.getMetaData();
			boolean support =  md.supportsBatchUpdates();
			if( support && size > 0 )
			{	
				o = list.get(0);
				Field pk = matchPrimaryKey(o,idFieldName);
				sql = " DELETE FROM "+tableName + " WHERE "+ mappingColumn(pk).toUpperCase()+" = ? ";
				if( logger.isDebugEnabled() )
				{
					logger.debug(sql);
				}
				if( autoClose ) con.setAutoCommit(false);
				PreparedStatement pstmt = con.prepareStatement(sql);
				for( int i = 0 ; i< size ; i++ )
				{
					Object obj = list.get(i);
					Object value = getFiledValue(obj,pk.getName());
					pstmt.setObject(1, value);
					pstmt.addBatch();
				}
				row = pstmt.executeBatch();
				if( autoClose ) con.commit();
				pstmt.close();
			}
			else
			{
				if( autoClose ) con.setAutoCommit(false);
				for( int i = 0 ; i< size ; i++ )
				{
					o = list.get(i);
					delete(o, tableName, idFieldName, con);
				}
				if( autoClose ) con.commit();
			}
		}
		catch(SQLException e)
		{
			if( con != null && autoClose ) rollback(con);
			processErrorMsg(o,tableName,sql);
			throw new PlatformException("批量删除操作失败",e);
		}
		finally 
		{
			if(autoClose) CloseUtils.closeConnections(con);
		}
		return row;
	}
	
	/**
	 * 对象属性的单条数据删除
	 * @param idFieldName String
	 * @param tableName String
	 * @param o Object
	 * @param con Connection
	 * @return int
	 */
	public int delete(Object o, String tableName, String idFieldName, Connection con)
	{
		// Reads the key value before opening a connection. Returns the number of rows removed,
		// which is 0 when none matched.
		Field pk = matchPrimaryKey(o,idFieldName);
		String sql = " DELETE FROM " + tableName + " WHERE " + mappingColumn(pk).toUpperCase() + " = ? ";
		Object value = getFiledValue(o,pk.getName());
		int row = 0;
		boolean autoClose = false;
		try
		{
			if( con == null )
			{
				 con  = getConnection();
				 autoClose = true;
			}
			PreparedStatement pstmt = con.prepareStatement(sql);
			pstmt.setObject(1, value );
			row = pstmt.executeUpdate();
			pstmt.close();
		}
		catch(SQLException e)
		{
			processErrorMsg(o,tableName,sql);
			throw new PlatformException("删除操作失败",e);
		}
		finally
		{
			if(autoClose) CloseUtils.closeConnections(con);
		}
		return row;
	}
	
	/**
	 * 
	 * @param fs Field[]
	 * @param pstmt PreparedStatement
	 * @param o Object
	 * @throws SQLException
	 */
	protected void renderStatment(Field[] fs, PreparedStatement pstmt, Object o) throws SQLException
	{
		// Binds values to placeholders 1..n in array order, counting only fields where isMapping
		// is true. The explicit SQL type is chosen from the field's declared class. Classes not
		// listed, primitives included, go through untyped setObject.
		int index = 0;
		for( Field f : fs )
		{
			if( isMapping(f) )
			{
				String name = f.getName();
				Object value = getFiledValue(o,name);
				Class cls = f.getType();
				if( cls == String.class )
				{
					++index;
					pstmt.setObject(index,value,java.sql.Types.VARCHAR);
				}
				else if( cls == java.sql.Date.class )
				{
					// A null date is bound with type DATE. A non-null java.sql.Date is converted
					// to a Timestamp and bound as TIMESTAMP with its full millisecond value.
					if(value == null)
					{
						++index;
						pstmt.setObject(index,value,java.sql.Types.DATE);
					}
					else
					{
						Date d = (Date)value;
						Timestamp stamp = new Timestamp(d.getTime());
						++index;
						pstmt.setObject(index,stamp,java.sql.Types.TIMESTAMP);
					}
				}
				else if( cls == java.util.Date.class )
				{
					// Same conversion for java.util.Date: the value is wrapped as a Timestamp from
					// getTime(), so the time of day is kept.
					if(value == null)
					{
						++index;
						pstmt.setObject(index,value,java.sql.Types.DATE);
					}
					else
					{
						java.util.Date d = (java.util.Date)value;
						Timestamp stamp = new Timestamp(d.getTime());
						++index;
						pstmt.setObject(index,stamp,java.sql.Types.TIMESTAMP);
					}
				}
				else if( cls == Integer.class )
				{
					++index;
					pstmt.setObject(index,value,java.sql.Types.INTEGER);
				}
				else if( cls == Float.class )
				{
					++index;
					pstmt.setObject(index,value,java.sql.Types.FLOAT);
				}
				else if( cls == Number.class )
				{
					++index;
					pstmt.setObject(index,value,java.sql.Types.NUMERIC);
				}
				else if( cls == Character.class )
				{
					++index;
					pstmt.setObject(index,value,java.sql.Types.CHAR);
				}
				else if( cls == Double.class )
				{
					++index;
					pstmt.setObject(index,value,java.sql.Types.DOUBLE);
				}
				else if( cls == java.sql.Timestamp.class )
				{
					++index;
					pstmt.setObject(index,value,java.sql.Types.TIMESTAMP);
				}
				else
				{
					++index;
					pstmt.setObject(index, value);
				}
			}
		}
	}
	
	/**
	 * Delegates to the installed acceptor. If none is set, it installs a keys-based default and
	 * calls itself once more, which now takes the first branch. The default reads keys on every
	 * call, so later setKeys or addKeys calls still take effect. setAcceptor replaces the default
	 * until removeAcceptor clears it.
	 */
	protected boolean accept(Field field)
	{
		if( getAcceptor() != null )
		{
			return acceptor.accept(field);
		}
		// 默认按 keys 过滤字段，未设置 keys 时全部接受
		IAcceptor acc = new IAcceptor()
		{
			@Override
			public boolean accept(Field field)
			{
				boolean accept = true;
				if( getKeys() != null )
				{	
					String name = field.getName();
					Iterator<String> iter = keys.iterator();
					boolean mathced = false;
					while( iter.hasNext() )
					{
						String param = iter.next();
						// A key matches when it equals the field name ignoring case, or equals
						// "bean." plus the name exactly; for field name, "Name" and "bean.name"
						// both match.
						if( param.equalsIgnoreCase( name ) 
								|| param.equals("bean." + name) )
						{
							mathced = true;
							break;
						}
					}
					accept = mathced;
				}
				return accept;
			}
		};
		setAcceptor(acc);
		return accept(field);
	}
	
	/**
	 * Always true here, so every declared field is treated as a column. Subclasses can override it
	 * to keep fields out of inserts, updates and binding.
	 */
	protected boolean isMapping(Field field)
	{
		return true;
	}
	
	/**
	 * Reads a bean property through its getter via PropertyUtils. Reflection failures are printed
	 * and yield null, so callers cannot tell a missing getter from a null value.
	 */
	public static Object getFiledValue(Object o,String name)
	{
		Object value = null;
		try
		{
			value = PropertyUtils.getProperty(o, name);
		}
		catch (IllegalAccessException e) 
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e) 
		{
			e.printStackTrace();
		}	
		return value;
	}
	
	/**
	 * 获取组建映射到数据库的字段名称
	 * @param field Field
	 * @return String
	 */
	protected String mappingColumn(Field field)
	{
		// The column name equals the field name; callers upper-case it when writing SQL.
		return field.getName();
	}
	
	/**
	 * Returns the transaction manager's connection when it has one, otherwise a new one from
	 * getConnection().
	 */
	protected Connection getPerference()
	{
		Connection con = getTransactionManager().getConnection();
		if( con == null )
		{
			con = getConnection();
		}
		return con;
	}

	public Collection<String> getKeys()
	{
		return keys;
	}

	public void setKeys(Collection<String> keys)
	{
		this.keys = keys;
	}
	
	/**
	 * Copies the enumeration into a list, so the keys do not follow later changes to the source.
	 */
	public void setKeys(Enumeration<String> keys)
	{
		Collection<String> iter = Collections.list(keys);
		setKeys(iter);
	}
	
	/**
	 * Creates a HashSet on first use, so duplicate names collapse. If keys was set from a
	 * collection, the name is added to that caller's collection.
	 */
	public void addKeys(String param)
	{
		if( this.keys == null )
		{
			keys = new HashSet<String>();
		}
		keys.add(param);
	}
	
	/**
	 * Empties the collection but leaves it non-null. After this the default acceptor rejects every
	 * field, unlike a null keys, which accepts all.
	 */
	public void removeAllKeys()
	{
		if( getKeys() != null )
		{
			keys.removeAll(keys);
		}
	}
	
	public void removeKeys(String param)
	{
		if( keys != null )
		{
			keys.remove(param);
		}
	}
	
	public void dispose()
	{
	}
	
	public IAcceptor getAcceptor()
	{
		return acceptor;
	}

	public void setAcceptor(IAcceptor acceptor)
	{
		this.acceptor = acceptor;
	}
	
	/**
	 * After this, the next accept() call installs a fresh keys-based default.
	 */
	public void removeAcceptor()
	{
		this.acceptor = null;
	}
}
