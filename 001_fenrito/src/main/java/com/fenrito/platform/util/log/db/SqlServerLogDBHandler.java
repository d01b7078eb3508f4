/*
 * Wraps a query in SELECT TOP so that SQL Server returns at most RECORD_SIZE rows. LogDBLoader
 * uses this for all three SQL Server types.
 */
package com.fenrito.platform.util.log.db;

import com.fenrito.platform.util.StringUtils;

/**
 * 将SQL语句拼装成可以返回指定记录数的SQL语句
 * 
 * 
 */
public class SqlServerLogDBHandler extends AbstractDBHandler {

    public SqlServerLogDBHandler() {
        super();
    }

    public SqlServerLogDBHandler(String jndi) {
        super();
        this.setJndi(jndi);
    }

    /**
     * 在SQL外层包装，限制返回的记录数
     * 
     * @param sql
     * @return
     */
    @Override
    public String mergeSql(String sql) {
        if (StringUtils.isNotEmpty(sql)) {
            // SQL Server requires an alias for a derived table, hence the T. For example, "SELECT
            // a FROM t" becomes "SELECT TOP n * FROM (SELECT a FROM t) T".
            return "SELECT TOP " + RECORD_SIZE + " * FROM (" + sql + ") T ";
        } else {
            return sql;
        }
    }
}
