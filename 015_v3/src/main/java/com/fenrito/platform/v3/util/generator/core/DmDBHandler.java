package com.fenrito.platform.v3.util.generator.core;

/**
 * 达梦(DM DBMS)数据库处理
 * <p>
 * DM answers the Oracle data dictionary views (ALL_CONSTRAINTS, ALL_CONS_COLUMNS, USER_TAB_COMMENTS,
 * USER_COL_COMMENTS, USER_TABLES ...) and Oracle's column types, so the Oracle handler's queries and
 * DDL serve it unchanged.
 */
public class DmDBHandler extends OracleDBHandler
{
    public DmDBHandler()
    {
    }

    public DmDBHandler(String jndi)
    {
        super(jndi);
    }
}
