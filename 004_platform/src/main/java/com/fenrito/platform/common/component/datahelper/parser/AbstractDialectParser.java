/*
 * Base for dialect parsers that wrap a query in a data-permission filter when DataSqlUtil holds a
 * DataAuthVO for the current thread. buildDataSql and the count SQL both go through the subclass's
 * getDialectDataAuthSql. buildDataAuthSql provides a shared FROM clause that subclasses can build
 * on.
 */
package com.fenrito.platform.common.component.datahelper.parser;

import com.github.pagehelper.parser.impl.AbstractParser;
import com.fenrito.platform.common.component.datahelper.DataSqlUtil;
import com.fenrito.platform.common.component.datahelper.model.DataAuthVO;
import com.fenrito.platform.common.utils.StringUtils;

/**
 * <b>功能描述：</b> 带数据权限的Sql解析器<br>
 * 
 */
public abstract class AbstractDialectParser extends AbstractParser {

    /**
     * @description 根据数据权限封装sql
     * @param sql
     * @return
     */
    public String buildDataSql(String sql) {
        String newSql = sql;
        DataAuthVO dataAuth = DataSqlUtil.getLocalDataAuth();
        // With no value set for the thread, the SQL is returned unchanged.
        if (null != dataAuth) {
            // 构建数据权限Sql
            StringBuilder sqlBuilder = new StringBuilder(sql.length() + 200);
            sqlBuilder.append(this.getDialectDataAuthSql(dataAuth, sql));
            newSql = sqlBuilder.toString();
        }
        return newSql;
    }

    @Override
    public String getCountSql(String sql) {
        // The permission wrapping is applied before counting, so the total counts only rows that
        // pass the filter.
        String newSql = this.buildDataSql(sql);
        return sqlParser.getSmartCountSql(newSql);
    }

    protected String buildDataAuthSql(DataAuthVO dataAuth, String sql) {
        String userId = dataAuth.getUserId();
        StringBuilder sqlBuilder = new StringBuilder(sql.length() + 120);
        // Output begins "SELECT TMP_DATA.* FROM (<sql>) TMP_DATA, (SELECT DISTINCT QX.ZZDH ...",
        // placing the query beside a permission subquery.
        sqlBuilder.append("SELECT TMP_DATA.* FROM (").append(sql).append(") TMP_DATA, ");
        sqlBuilder.append(" (SELECT DISTINCT QX.ZZDH FROM T_PLATFORM_DXQXB QX,");
        sqlBuilder.append(" (SELECT JSBH FROM T_ADMIN_RMS_YHYJSGXB WHERE YHID = '").append(userId)
                .append("')JS, ");
        sqlBuilder.append(" (SELECT BMBH FROM T_ADMIN_RMS_YH YH WHERE YHID = '").append(userId)
                .append("') YH");
        // A permission row matches when its DXXH equals the user id or a value from the JS or YH
        // subquery, both keyed on the same user id.
        sqlBuilder.append(" WHERE (QX.DXXH = '").append(userId).append("'");
        sqlBuilder.append(" OR QX.DXXH = JS.JSBH");
        sqlBuilder.append(" OR QX.DXXH = YH.BMBH)");
        sqlBuilder.append(" AND QX.CLASS_NAME = '").append(dataAuth.getClassName()).append("'");

        String objectType = dataAuth.getObjectType();
        // objectType is appended without quotes, so it has to be a valid SQL value by itself, and
        // it is skipped when empty.
        if (StringUtils.isNotEmpty(objectType)) {
            sqlBuilder.append(" AND QX.DXLX = ").append(objectType);
        }

        // The clause ends at the SJQX alias with no WHERE, so the caller has to add the condition
        // linking TMP_DATA rows to SJQX rows.
        sqlBuilder.append(" ) SJQX");
        return sqlBuilder.toString();
    }

    /**
     * @description 由子类实现，生成带数据权限的Sql的方式
     * @param dataAuth
     * @param sql
     * @return
     */
    public abstract String getDialectDataAuthSql(DataAuthVO dataAuth, String sql);

}
