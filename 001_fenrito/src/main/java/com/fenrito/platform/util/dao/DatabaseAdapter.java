/*
 * Wraps a caller's SELECT in dialect-specific paging SQL for the page described by a PagedHelper.
 * The dialect comes from the configured database code, an explicit int code or a DatabaseType.
 * Each dialect method derives its row window from the 1-based current page and the page size.
 * Oracle, MySQL and SQL Server 2005 replace the #ORDERSTRING# placeholder that callers may embed
 * in their SQL with an ORDER BY built from the helper. The SQL Server 2005 path can also insert a
 * ROW_NUMBER() column into the SELECT that owns that placeholder, found by a stack-based scan of
 * SELECTs and brackets; unrecognised types use the Oracle form.
 */
package com.fenrito.platform.util.dao;

import com.fenrito.platform.generator.core.SystemDbLoader;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.PagedHelper;

import java.util.Stack;

/**
 * 数据库适配器，用于封装针对不同数据库版本的查询语句
 * <p>提供Oracle、MSSQL SERVER2000/2005、MYSQL等关系型数据库的分页支持</p>
 */
public class DatabaseAdapter {
	/**
	 * Oracle数据库
	 */
	public final static int ORACLE = 1;
	
	/**
	 * Microsoft SQL Server 2000数据库
	 */
	public final static int SQLSERVER = 2;

	/**
	 * MYSQL数据库
	 */
	public final static int MYSQL = 3;

    /**
     * Microsoft SQL Server 2005数据库
     */
    public final static int SQLSERVER2005 = 4;
	
	/**
	 * Read once, when the class is initialised, from SystemDbLoader; a value matching none of the
	 * four constants above makes adapting use the Oracle form.
	 */
	public final static int CURRENT_DATABASE = SystemDbLoader.getDbtype();
	
	/**
	 * 适配SQL语句
	 * @param sql
	 * @param helper
	 * @return
	 */
	public static String adapting(String sql, PagedHelper helper){
		// Any code other than the four constants, for example 0, falls through to the Oracle form.
		if(CURRENT_DATABASE == ORACLE)
			return oracleAdapting(sql, helper);
		else if(CURRENT_DATABASE == SQLSERVER)
			return mssqlAdapting(sql, helper);
		else if(CURRENT_DATABASE == MYSQL)
			return mysqlAdapting(sql, helper);
		else if(CURRENT_DATABASE == SQLSERVER2005)
			return sqlserver2005Adapting(sql, helper);
		else
			return oracleAdapting(sql, helper);
	}
	
	/**
	 * 适配SQL语句
	 * @param sql
	 * @param helper
	 * @param database 数据库类型，可选值为：DatabaseAdapter.ORACLE、DatabaseAdapter.SQLSERVER、DatabaseAdapter.MYSQL、DatabaseAdapter.SQLSERVER2005
	 * @return
	 */
	public static String adapting(String sql, PagedHelper helper, int database){		
		// Same dispatch as the two-argument overload, but on the caller's code instead of
		// CURRENT_DATABASE.
		if(database == ORACLE)
			return oracleAdapting(sql, helper);
		else if(database == SQLSERVER)
			return mssqlAdapting(sql, helper);
		else if(database == MYSQL)
			return mysqlAdapting(sql, helper);
		else if(database == SQLSERVER2005)
			return sqlserver2005Adapting(sql, helper);
		else
			return oracleAdapting(sql, helper);
	}
	
	/**
	 * 适配SQL语句
	 * @param sql
	 * @param helper
	 * @param type 数据库类型
	 * @return
	 */
	public static String adapting(String sql, PagedHelper helper, DatabaseType type){		
		// MSSQL2005, MSSQL2008 and MSSQL2012 share the ROW_NUMBER form; DB2, SQLITE, SYBASE,
		// UNKNOW and a null type all reach the Oracle form.
		if ( DatabaseType.ORACLE == type )
			return oracleAdapting(sql, helper);
		else if(DatabaseType.MSSQL == type)
			return mssqlAdapting(sql, helper);
		else if(DatabaseType.MYSQL == type)
			return mysqlAdapting(sql, helper);
		else if(DatabaseType.MSSQL2005 == type ||
                DatabaseType.MSSQL2008 == type ||
                DatabaseType.MSSQL2012 == type)
			return sqlserver2005Adapting(sql, helper);
		else
			return oracleAdapting(sql, helper);
	}

	/**
	 * Oracle数据库分页适配
	 * 
	 * @param sql
	 * @param helper
	 * @return
	 */
	public static String oracleAdapting(String sql, PagedHelper helper) {
		StringBuilder buffer = new StringBuilder(1000);
        // With current 3 and page size 10: start 20 and end 30, so the inner ROWNUM <= 30 caps the
        // rows and the outer ROWNUM_ > 20 keeps rows 21 to 30. The alias is needed because ROWNUM
        // is assigned as rows are returned, so ROWNUM > 20 on its own would match nothing.
        int start = (helper.getCurrent() - 1) * helper.getPageSize();
        int end = helper.getCurrent() * helper.getPageSize();
        buffer.append(" SELECT * FROM ( SELECT ROW_.*, ROWNUM ROWNUM_ FROM ( ");
        buffer.append(sql);
        buffer.append(" ) ROW_ WHERE ROWNUM <= "+end+")");
        buffer.append(" WHERE ROWNUM_ > " +start);
		String orderString = "";
		// A blank orderBy falls back to the preformatted getOrderByAndWay text. Otherwise the
		// direction is ASC only when way equals "asc" ignoring case, and DESC for any other value,
		// including null.
		if (helper.getOrderBy() == null
				|| "".equals(helper.getOrderBy().trim())) {
			if (!StringUtils.isEmpty(helper.getOrderByAndWay())) {
				orderString = " ORDER BY " + helper.getOrderByAndWay();
			}
		} else {
			orderString = " ORDER BY " + helper.getOrderBy();
			orderString += "asc".equalsIgnoreCase(helper.getWay()) ? " ASC "
					: " DESC ";
		}

		// The ORDER BY only takes effect where the caller's SQL holds #ORDERSTRING#; without the
		// placeholder the order settings are dropped.
		return buffer.toString().replaceAll("#ORDERSTRING#", orderString);
	}
	
	/**
	 * Microsoft SQL Server 2000分页适配
	 * 
	 * @param sql
	 * @param helper
	 * @return
	 */
	public static String mssqlAdapting(String sql, PagedHelper helper) {
		// This form pages by comparing values of the sort column, so that column is mandatory here
		// and should hold unique values for pages not to skip or repeat rows.
		String field = helper.getOrderBy();
		if(field == null || "".equals(field.trim()))
			throw new IllegalArgumentException("使用SQL SERVER数据库的分页适配器必须指定排序字段和排序方向");
		StringBuilder buffer = new StringBuilder(1000);
		// top is the row count up to the end of the requested page; on page 1 it equals the page
		// size and no WHERE filter is added.
		int top = helper.getCurrent() * helper.getPageSize();
		if ("asc".equalsIgnoreCase(helper.getWay())) {// 正序排列
			buffer.append(" SELECT TOP " + helper.getPageSize() + " * FROM ("
					+ sql + ") MS_PAGED_QUERY").append('\n');
			// Example, ascending, current 3, size 10: top becomes 20, and the query takes the TOP
			// 10 rows whose field is greater than the largest field value among the first 20 rows
			// in ascending order.
			if (top > helper.getPageSize()) {
				top -= helper.getPageSize();
				buffer.append(" WHERE MS_PAGED_QUERY." + field + " > ("); // 前面各页的最后一条记录
				buffer.append("     SELECT MAX(" + field + ") FROM ("); // 记录的某个字段(唯一字段)
				buffer.append("         (SELECT TOP " + top + " " + field
						+ " FROM (");
				buffer.append("             " + sql + ")  MS_PAGED_RECORD");
				buffer
						.append("         ORDER BY MS_PAGED_RECORD." + field + ")) as MS_PAGED_RESULT )");
			}
			buffer
					.append(" ORDER BY MS_PAGED_QUERY." + field + " ASC");
		} else {// 反序排列
			buffer.append(" SELECT TOP " + helper.getPageSize() + " * FROM ("
					+ sql + ") MS_PAGED_QUERY").append('\n');
			// Descending mirror: with current 3, size 10, it keeps rows whose field is below the
			// smallest value of the first 20 rows sorted descending.
			if (top > helper.getPageSize()) {
				top -= helper.getPageSize();
				buffer.append(" WHERE MS_PAGED_QUERY." + field + " < ("); // 前面各页的最后一条记录
				buffer.append("     SELECT MIN(" + field + ") FROM ("); // 记录的某个字段
				buffer.append("         (SELECT TOP " + top + " " + field
						+ " FROM (");
				buffer.append("             " + sql + ")  MS_PAGED_RECORD");
				buffer
						.append("         ORDER BY MS_PAGED_RECORD." + field + " DESC)) as MS_PAGED_RESULT )");
			}
			buffer
					.append(" ORDER BY MS_PAGED_QUERY." + field + " DESC");
        }
		System.out.println("查询语句:\n" + buffer.toString());
		// The placeholder is removed rather than filled, since ordering here comes only from the
		// sort field.
		return buffer.toString().replaceAll("#ORDERSTRING#", "");
	}

    /**
     * Microsoft SQL Server 2005分页适配
     *
     * @param sql
     * @param helper
     * @return
     */
    public static String sqlserver2005Adapting(String sql, PagedHelper helper) {
        StringBuffer sqladapte = new StringBuffer();
        // ROW_NUMBER starts at 1 and BETWEEN is inclusive, so current 3 with size 10 selects rows
        // 21 to 30.
        int start = (helper.getCurrent()-1) * helper.getPageSize() + 1;
        int end = helper.getCurrent() * helper.getPageSize();
        String orderString = "";
        if (helper.getOrderBy() == null
                || "".equals(helper.getOrderBy().trim())) {
            if (!StringUtils.isEmpty(helper.getOrderByAndWay())) {
                orderString = " ORDER BY " + helper.getOrderByAndWay();
            }
        } else {
            orderString = " ORDER BY " + helper.getOrderBy();
            orderString += "asc".equalsIgnoreCase(helper.getWay()) ? " ASC "
                    : " DESC ";
        }

        // Only checks that SELECT appears somewhere, ignoring case; otherwise a PlatformException
        // is thrown.
        int selectIndex = sql.trim().toUpperCase().indexOf("SELECT");
        if(selectIndex < 0){
        	throw new PlatformException("请检查查询语句是否正确!");
        }

        String backsql = null;
        //无排序时用ORDER BY (SELECT 1)
        if(StringUtils.isEmpty(orderString)) {
        	// ROW_NUMBER() OVER needs an ORDER BY, so a constant subquery is used when no ordering
        	// is given, which leaves the row order unspecified.
        	orderString = "ORDER BY (SELECT 1)";
        }
        // With a placeholder, the ROWNUMBER column is added inside the caller's own SELECT so
        // numbering follows that inner query; without it, the whole query is wrapped and numbered
        // outside. Either way the outer filter reads the ROWNUMBER alias.
        if(sql.contains("#ORDERSTRING#")) {
        	sql = sqlserver2005addOrderString(sql, orderString);
        	backsql =  "SELECT T.* FROM ("+sql.trim()+") T";
        }else {
        	backsql = "SELECT ROW_NUMBER() OVER("+orderString+") AS ROWNUMBER, T.* FROM ("+sql.trim()+") T";
        }
        sqladapte.append("SELECT * FROM ");
        sqladapte.append("("+backsql+") ");
        sqladapte.append(" MS_PAGED_QUERY WHERE MS_PAGED_QUERY.ROWNUMBER  BETWEEN "+start+" AND "+end+" ORDER BY MS_PAGED_QUERY.ROWNUMBER");

        return sqladapte.toString().replaceAll("#ORDERSTRING#", "");
    }

	/**
	 * MYSQL数据库分页适配
	 * 
	 * @param sql
	 * @param helper
	 * @return
	 */
	public static String mysqlAdapting(String sql, PagedHelper helper) {
		StringBuilder buffer = new StringBuilder(1000);
		int start = (helper.getCurrent() - 1) * helper.getPageSize();
		// A current page of 0 or below would give a negative offset, so it is clamped to the first
		// row.
		start = (start < 0) ? 0 : start;
		buffer.append(sql);
		// MySQL takes LIMIT offset,count: current 3 with size 10 gives LIMIT 20,10. It is appended
		// after the whole caller statement, so any placeholder in that statement sits before it.
		buffer.append(String.format(" LIMIT %1$s,%2$s", start, helper
				.getPageSize()));
		String orderString = "";
		if (helper.getOrderBy() == null
				|| "".equals(helper.getOrderBy().trim())) {
			if (!StringUtils.isEmpty(helper.getOrderByAndWay()))
				orderString = " ORDER BY " + helper.getOrderByAndWay();
		} else {
			orderString = " ORDER BY " + helper.getOrderBy();
			orderString += "asc".equalsIgnoreCase(helper.getWay()) ? " ASC "
					: " DESC ";
		}
		return buffer.toString().replaceAll("#ORDERSTRING#", orderString);
	}

    /**
     * Each pass finds the SELECT owning the first remaining placeholder, inserts the ROW_NUMBER
     * column before the next FROM after that SELECT (matched ignoring case), then removes that
     * placeholder, so each placeholder is handled once.
     */
    private static String sqlserver2005addOrderString(String sql, String orderStr) {
        StringBuffer sb = new StringBuffer(sql);
        int pos = 0;
        while(sb.indexOf("#ORDERSTRING#", pos)>=0){
            pos = findOrderSelectPosition(sb.toString());
            pos = sb.toString().toUpperCase().indexOf("FROM", pos);
            sb.insert(pos, " ,ROW_NUMBER() OVER("+orderStr+") AS ROWNUMBER ");
            // replaceFirst removes the earliest occurrence, which is the one the scan stopped at.
            sb = new StringBuffer(sb.toString().replaceFirst("#ORDERSTRING#", ""));
        }
        return sb.toString();
    }

    /**
     * 查找排序占位符所属的"select"的位置
     * @param sql
     * @return
     */
    private static int findOrderSelectPosition(String sql){
        // Scans the upper-cased SQL up to the first placeholder, keeping open SELECT positions and
        // open bracket positions on two stacks. Example: in SELECT A FROM (SELECT B FROM T) X
        // #ORDERSTRING#, positions 0 and 15 are pushed as SELECTs and 14 as a bracket; the ')'
        // pops 14 and 15, and because 15 lies inside that bracket it is discarded, so 0 is
        // returned.
        Stack<Integer> selectPositions = new Stack<Integer>();
        Stack<Integer> parenthesePositions = new Stack<Integer>();
        int selectPosition, parenthesePosition;
        char currChar;
        sql = sql.toUpperCase();
        int i = 0;
        for (i=0; i<sql.length(); i++){
            currChar = sql.charAt(i);
            // Skips a quoted literal up to its next quote, so keywords and brackets inside strings
            // are not counted.
            if (currChar == '\''){
                i++;
                currChar = sql.charAt(i);
                while (currChar != '\''){
                    i++;
                    currChar = sql.charAt(i);
                }
            }
            if (isString(sql, i, "SELECT")) {                   // 找到"select"
                selectPositions.push(i);                              // 将位置压入栈
            } else if (currChar == '(') {                        // 找到左括号
                parenthesePositions.push(i);                          // 将位置压入栈
            } else if (currChar == ')') {                        // 找到右括号
                parenthesePosition = parenthesePositions.pop();    // 从括号栈中弹出一个左括号的位置
                selectPosition = selectPositions.pop();            // 从select栈中弹出一个位置
                // The popped SELECT is kept only when it began before the matched '('; a SELECT
                // that started inside the closed brackets is a finished subquery.
                if (parenthesePosition > selectPosition)              // 如果这个位置是当前选择的select的位置
                    selectPositions.push(selectPosition);                 // 将select位置压回栈中
            } else if (isString(sql, i, "UNION")) {              // 找到union
                // A UNION ends the SELECT before it, so the next SELECT pushed replaces it as the
                // owner.
                selectPositions.pop();                                // 弹出它前面的select
            } else if (isString(sql, i, "#ORDERSTRING#")) {      // 找到排序占位符
                break;                                                // 跳出循环
            }
        }
        // The SELECT left on top is the innermost one still open at the placeholder.
        selectPosition = selectPositions.pop();                // 上述select的位置
        return selectPosition;
    }

    /**
     * True only when subStr occurs exactly at position; running past the end gives false. Callers
     * pass upper-cased SQL and upper-case keywords, so the match ignores case.
     */
    private static boolean isString(String str, int position, String subStr) {
        String select = subStr;
        for (int i=0; i<select.length(); i++) {
            if (i + position >= str.length() || str.charAt(i + position) != select.charAt(i)) {
                return false;
            }
        }
        return true;
    }


}
