/*
 * Static JDBC helpers: close, commit and rollback accept varargs and skip nulls, findPkList reads
 * primary keys through DatabaseMetaData, and getDBHandler picks a vendor-specific ISystemDBHandler
 * from the database type that JdbcDAO reports for a data source name. Table comments, table
 * creation and column addition all go through getDBHandler, so they work only for the Oracle, SQL
 * Server and MySQL types it recognises.
 */
package com.fenrito.platform.v3.util;

import com.fenrito.platform.v3.util.dao.DatabaseType;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.generator.core.ISystemDBHandler;
import com.fenrito.platform.v3.util.generator.core.MySQLDBHandler;
import com.fenrito.platform.v3.util.generator.core.OracleDBHandler;
import com.fenrito.platform.v3.util.generator.core.SQLServerDBHandler;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DBUtils {
	/**
	 * Closes each non-null connection. A failing close is printed and the loop moves on, so later
	 * connections are still closed. A null or empty array does nothing.
	 */
	public static void close(Connection... conns){
		 if(null != conns && conns.length > 0) {
			 for(Connection conn : conns) {
				 if(null != conn)
					try {
						conn.close();
					} catch (SQLException e) {
						e.printStackTrace();
			    	}
				}
		 	}
		}
	/**
	 * Same skip-null, print-and-continue pattern as the connection overload, applied to
	 * statements.
	 */
	public static void close(Statement... stats){
		 if(null != stats && stats.length > 0) {
			 for(Statement stat : stats){
				 if(null != stat)
					try {
						stat.close();
					} catch (SQLException e) {
						e.printStackTrace();
			    	}
				}
		 	}
		}
	public static void close( ResultSet... rss){
		 if(null != rss && rss.length > 0) {
			 for(ResultSet rs : rss){
				 if(null != rs)
					try {
						rs.close();
					} catch (SQLException e) {
						e.printStackTrace();
			    	}
				}
		 	}
		}
	/**
	 * Unlike close and rollback, a failing commit is not caught. The SQLException propagates, and
	 * connections after it in the array are not committed.
	 */
	public static void commit(Connection... conns) throws SQLException{
		 if(null != conns && conns.length > 0) {
			 for(Connection conn : conns) {
				 if(null != conn)
					conn.commit();
				}
		 	}
		}
	/**
	 * Rolls back every non-null connection and prints any exception before continuing, so one
	 * failure does not stop the rest.
	 */
	public static void rollback(Connection... conns) {
		 if(null != conns && conns.length > 0) {
			 for(Connection conn : conns) {
				 if(null != conn) {
					try {
						conn.rollback();
					} catch(Exception e) {
						e.printStackTrace();
					}
				 }
				}
		 	}
		}
	/**
	 * Returns the primary-key column names of the table on the given data source. Any failure, and
	 * a table with no key, ends in PlatformException.
	 */
	public static List<String> findPkList(String table, String jndi) {
        List<String> pkList = new ArrayList<String>();
        Connection conn = null;
        ResultSet set = null;
        try {
            JdbcDAO dao = new JdbcDAO(jndi);
            conn = dao.getConnection();
            DatabaseType dbType = dao.getDatabaseType();
          //获取数据库的元数据 
            DatabaseMetaData dbmd = conn.getMetaData();
            String schame = null;
            // Only Oracle narrows the lookup by schema, using the connected user name. Other types
            // pass a null schema, which leaves the schema out of the search.
            if(dbType == DatabaseType.ORACLE) {
                schame = dbmd.getUserName();
            }
            set = dbmd.getPrimaryKeys(null, schame, table.toUpperCase());
            while(set.next()){ 
                // In JDBC getPrimaryKeys rows, column 4 is COLUMN_NAME. The table name was
                // upper-cased before the lookup.
                pkList.add(set.getString(4));
            } 
        } catch (Exception e) {
            throw new PlatformException("获取指定的数据表主键出错 :" + e.getMessage(), e);
        } finally {
            close(set);
            close(conn);
        }
        // This check runs after the finally block, so its exception is not re-wrapped by the catch
        // above.
        if(pkList.size()==0) {
            throw new PlatformException("没有获取到指定的数据表主键!");
        }
        return pkList;
    }
    
    /**
     * Joins the key names with commas, then deleteCharAt drops the trailing comma, e.g. ID and VER
     * give "ID,VER". findPkList throws rather than returning an empty list.
     */
    public static String findPkStr(String table, String jndi) {
        List<String> pkList = findPkList(table, jndi);
        StringBuilder pk = new StringBuilder();
        if(pkList!=null && pkList.size()>0) {
            for(String p : pkList) {
                pk.append(p).append(",");
            }
            pk = pk.deleteCharAt(pk.length()-1);
        }
        return pk.toString();
    }
    
    public static Map<String, String> findTableComments(String table, String jndi) {
        ISystemDBHandler dbHandler = getDBHandler(jndi);
        return dbHandler.getTableComments(table, jndi);
    }
    
    public static Map<String, String> findTableComments(String table) {
        return findTableComments(table, null);
    }
    
    
    /**
     * Builds a JdbcDAO only to read the database type, passing a null jndi through unchanged. The
     * SQL Server family is matched through isMssql(). Any other type raises PlatformException.
     */
    public static ISystemDBHandler getDBHandler(String jndi) {
        JdbcDAO dao = new JdbcDAO(jndi);
        DatabaseType dbType = dao.getDatabaseType();
        ISystemDBHandler dbHandler = null;
        if(dbType == DatabaseType.ORACLE) {
            dbHandler = new OracleDBHandler(jndi);
        } else if(dbType.isMssql()) {
            dbHandler = new SQLServerDBHandler(jndi);
        } else if(dbType == DatabaseType.MYSQL) {
            dbHandler = new MySQLDBHandler(jndi);
        } else {
            throw new PlatformException("不支持的数据库类型! ->[jndi:" + jndi + "]");
        }
        return dbHandler;
    }
    
    public static ISystemDBHandler getDBHandler() {
        return getDBHandler(null);
    }
    
    public static void createTable(String table, String... primaryKey) {
        createTable(true, null, table, primaryKey);
    }
    
    /**
     * When useDefaultJndi is true, the jndi argument is ignored and the handler comes from
     * getDBHandler(), that is, with a null jndi.
     */
    public static void createTable(boolean useDefaultJndi, String jndi, String table, String... primaryKey) {
        if(useDefaultJndi) {
            getDBHandler().createTable(table, primaryKey);
        }else {
            getDBHandler(jndi).createTable(table, primaryKey);
        }
    }
    
    public static void addColumn(String table, String column, Integer type) {
        addColumn(null, table, column, type);
    }
    
    public static void addColumn(String jndi, String table, String column, Integer type) {
        ISystemDBHandler dbhandler = getDBHandler(jndi);
        dbhandler.addColumn(table, column, type);
    }
    
    /**
     * 判断传入的数据源的jndi是否有效，若无效返回false,否则返回true
     * 
     * @param jndi 数据源的名称
     * boolean
     */
	public static boolean isExistJndi(String jndi) {
		// Starts true, so a null or empty name reports true without touching any data source.
		boolean exist = true;
		if (!StringUtils.isEmpty(jndi)) {
			JdbcDAO dao = new JdbcDAO();
			Connection connection = null;
			try {
				// Any exception while obtaining the connection counts as invalid. The finally
				// block still closes whatever connection exists before the early return.
				connection = dao.getConnection(jndi);
			} catch (Exception e) {
				exist = false;
				return exist;
			} finally {
				CloseUtils.close(connection);
			}
		}
		return exist;
	}
}
