/*
 * Wraps a query so that Oracle returns at most RECORD_SIZE rows, using ROWNUM. LogDBLoader picks
 * this handler for Oracle databases.
 */
package com.fenrito.platform.util.log.db;

import com.fenrito.platform.util.StringUtils;

public class OracleLogDBHandler extends AbstractDBHandler {
    public OracleLogDBHandler() {
        super();
    }

    public OracleLogDBHandler(String jndi) {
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
            // ROWNUM is applied outside the subquery, so the first rows are taken in the inner
            // query's order. Empty SQL is returned unchanged.
            return "SELECT * FROM (" + sql + ") WHERE ROWNUM <= " + RECORD_SIZE;
        } else {
            return sql;
        }
    }
}
