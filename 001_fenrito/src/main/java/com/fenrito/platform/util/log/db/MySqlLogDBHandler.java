/*
 * Wraps a query so that MySQL returns at most RECORD_SIZE rows, which comes from
 * AbstractDBHandler. LogDBLoader picks this handler for MySQL.
 */
package com.fenrito.platform.util.log.db;

import com.fenrito.platform.util.StringUtils;

public class MySqlLogDBHandler extends AbstractDBHandler {

    public MySqlLogDBHandler() {
        super();
    }

    public MySqlLogDBHandler(String jndi) {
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
            // For example, "SELECT a FROM t" becomes "SELECT * FROM (SELECT a FROM t) T LIMIT
            // 0,RECORD_SIZE". Empty SQL is returned unchanged.
            return "SELECT * FROM (" + sql + ") T LIMIT 0," + RECORD_SIZE;
        } else {
            return sql;
        }
    }

}
