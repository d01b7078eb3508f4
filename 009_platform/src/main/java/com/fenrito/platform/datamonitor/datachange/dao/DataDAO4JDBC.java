/*
 * Runs reads, counts, history statistics and primary-key edits against one target database over
 * plain JDBC. Each public method builds SQL text from a parameter map, sends it with the
 * connection settings held in dbinfo through a private DBHandler, and converts the rows or scalar
 * it gets back. Dialect-specific SQL is chosen from the SJKLX entry of the parameter map for
 * ORACLE, MYSQL, SQLSERVER and DM, while quoteValue instead reads the dbtype given to the
 * constructor. Values in queries and counts are bound as parameters; update and delete write
 * quoted literals into the SQL text. setCloseConnection changes how the shared handler treats its
 * connection for all later calls.
 */
package com.fenrito.platform.datamonitor.datachange.dao;

import cn.hutool.core.date.DateUtil;

import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.DateFormatUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.datamonitor.common.bean.BaseDAO;
import com.fenrito.platform.datamonitor.datachange.service.IDataChangeService;
import com.fenrito.platform.datamonitor.utils.DBHandler;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.ibatis.datasource.DataSourceException;

/**
 * 数据查询DAO层类
 */
public class DataDAO4JDBC extends BaseDAO {

    /** 数据库处理对象 */
    private DBHandler dbHandler = null;
    /**
     * Connection settings passed unchanged to every DBHandler call; its five keys are filled once
     * by the constructor, and quoteValue reads the dbtype entry.
     */
    private Map<String, String> dbinfo;

    public DataDAO4JDBC(String dbtype, String uri, String userName, String password, String dataSource) {
        // Each DAO gets its own handler, so setCloseConnection on one instance does not touch
        // another.
        dbHandler = new DBHandler();
        Map<String, String> dbinfo = new HashMap<String, String>();
        dbinfo.put("dbtype", dbtype);
        dbinfo.put("uri", uri);
        dbinfo.put("userName", userName);
        dbinfo.put("password", password);
        dbinfo.put("dataSource", dataSource);
        this.dbinfo = dbinfo;
    }

    /**
     * 分页查询表数据
     * 
     * @param param
     *            查询参数
     * @param page
     *            页数
     * @param pageSize
     *            每页条数
     * @return 表数据
     * @throws DataSourceException
     *             特定错误异常
     * @throws SQLException
     *             JDBC 错误异常
     */
    public List<Map<String, Object>> queryTableData4Page(Map<String, Object> param, int page, int pageSize)
            throws DataSourceException, SQLException {
        // Stays null unless the LIKE filter below is added, so the page query then runs with no
        // bound values.
        Object[] params = null;
        String filds = "";
        // A missing or blank table name fails here, before any SQL is built or sent.
        String tableName = MapUtils.getString(param, "tableName");
        if (!StringUtils.hasText(tableName)) {
            throw new DataSourceException("表名不能为空。" + param);
        }
        if (param.containsKey("columns")) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> columns = (List<Map<String, Object>>) param.get("columns");
            // Each column map adds its COLUMN_NAME prefixed by ", ", giving a select list in list
            // order.
            for (Map<String, Object> columnMap : columns) {
                filds += ", " + MapUtils.getString(columnMap, "COLUMN_NAME");
            }
        }
        if (StringUtils.hasText(filds)) {
            // Drops only the leading comma; columns A and B give ", A, B" and then " A, B".
            filds = filds.substring(1);
        } else {
            // With no columns key, or a list that yields no text, every column is selected.
            filds = " * ";
        }
        // The constant true condition lets every later filter be appended with AND.
        String sql = "SELECT " + filds + " FROM " + tableName + " WHERE 1 = 1 ";
        // Both the column name ZDM and the value ZDZ must have text; the value is wrapped for a
        // contains match, so ZDZ "abc" binds "%abc%".
        if (StringUtils.hasText(MapUtils.getString(param, "ZDM"))
                && StringUtils.hasText(MapUtils.getString(param, "ZDZ"))) {
            params = new Object[1];
            params[0] = '%' + MapUtils.getString(param, "ZDZ") + '%';
            sql += " AND " + MapUtils.getString(param, "ZDM") + " LIKE ?";
        }
        // getPageSql wraps the query for the requested page and size, and the rows are then passed
        // through the inherited convertUtilDate before return.
        List<Map<String, Object>> result = dbHandler.excuteQuery(dbinfo, dbHandler.getPageSql(dbinfo, sql, page, pageSize), params);
        convertUtilDate(result);
        return result;
    }

    /**
     * 查询相关表数据量
     * 
     * @param param
     *            查询参数集合
     * @param timeNames
     *            时间字段名配置表字段集合
     * @return 表数据量
     */
    @SuppressWarnings("unchecked")
    public Long queryTableDataCount(Map<String, Object> param, List<Map<String, Object>> timeNames) {
        // Read outside the try so the catch block can name the table in its log and exception.
        String tableName = MapUtils.getString(param, "tableName");
        try {
        	// Selects the dialect for both the catalog lookup and the date formatting below.
        	String dataSourceType = MapUtils.getString(param, "SJKLX");
            // 1、与前一天无关
            // 2、与前一天有关 - 新增或修改
            String queryType = MapUtils.getString(param, "queryType");
            // 当前SQL的参数列表
            List<Object> params = new ArrayList<>();
            // Plain row count; the optional filters below only ever narrow it.
            String sql = "SELECT COUNT(*) FROM " + tableName + " WHERE 1 = 1 ";
            if (StringUtils.hasText(MapUtils.getString(param, "ZDM"))
                    && StringUtils.hasText(MapUtils.getString(param, "ZDZ"))) {
                // Bind order matters: the LIKE value goes in first and yesterday's date second,
                // matching the order of the placeholders added to the SQL.
                params.add('%' + MapUtils.getString(param, "ZDZ") + '%');
                sql += " AND " + MapUtils.getString(param, "ZDM") + " LIKE ?";
            }
            // Without a queryType the count covers the whole table, or the LIKE-filtered part of
            // it.
            if (StringUtils.hasText(queryType)) {
            	String colSql = "";
                if ("ORACLE".equals(dataSourceType)) {
                	colSql = "SELECT COLUMN_NAME FROM USER_COL_COMMENTS WHERE TABLE_NAME = ?";
                } else if ("MYSQL".equals(dataSourceType)) {
                	colSql = "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ?";
                } else if ("SQLSERVER".equals(dataSourceType)) {
                	colSql = "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ?";
                } else if ("DM".equals(dataSourceType)) {
                	colSql = "SELECT COLUMN_NAME FROM USER_COL_COMMENTS WHERE TABLE_NAME = ?";
                }
                // Lists the table's columns from the catalog so a known create or update time
                // column can be found; this runs for any non-empty queryType, even one that is
                // neither add nor update.
                List<Map<String, Object>> columnList = dbHandler.excuteQuery(dbinfo, colSql, tableName);
                // The day before the current date as yyyy-MM-dd text, compared against the
                // formatted time column.
                String yesterdayStr = DateFormatUtils.format(DateUtil.yesterday(), "yyyy-MM-dd");
                // For "add", counts rows whose create-time column falls on yesterday; other
                // queryType values add no date condition.
                if ("add".equals(queryType)) {
                	params.add(yesterdayStr);
                	// Candidate create-time column names come from configuration, default "CJSJ,
                	// cjsj"; all whitespace is removed and the text split on commas, giving
                	// ["CJSJ", "cjsj"].
                	String createDateStr = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.monitor.sjljk.cjsjzdm", "CJSJ, cjsj");
                	List<String> createDateList = Arrays.asList(StringUtils.trimAllWhitespace(createDateStr).split(","));
                	String createDateName = "";
                	// The first catalog column whose exact name is in the list wins; the match is
                	// case-sensitive.
                	for(Map<String, Object> column : columnList) {
                		String columnName = MapUtils.getString(column, "COLUMN_NAME");
                		if(createDateList.contains(columnName)) {
                			createDateName = columnName;
                			break;
                		}
                	}
                	if(!StringUtils.hasText(createDateName)) {
                		// Fallback to the configured time names: the first row whose DXBH equals
                		// this object's BH and that has a non-empty CJSJZDM supplies the column.
                		for(Map<String, Object> timeName : timeNames) {
                			if(MapUtils.getString(param, "BH")
                					.equals(MapUtils.getString(timeName, "DXBH"))
                					&& StringUtils.hasText(MapUtils.getString(timeName, "CJSJZDM"))) {
                				createDateName = MapUtils.getString(timeName, "CJSJZDM");
                				break;
                			}
                		}
                	}
                	if(!StringUtils.hasText(createDateName)) {
                		// With no create-time column the count query is not run and zero is
                		// returned, so the date already added to params is never bound.
                		return 0L;
                	}
                	// Each dialect turns the column into yyyy-MM-dd text so it compares with the
                	// bound string; SQL Server style 23 yields the same layout.
                	if ("ORACLE".equals(dataSourceType)) {
                        sql += " AND TO_CHAR(" + createDateName + " , 'yyyy-MM-dd') = ?";
                    } else if ("MYSQL".equals(dataSourceType)) {
                        sql += " AND DATE_FORMAT(" + createDateName + ", '%Y-%m-%d') = ?";
                    } else if ("SQLSERVER".equals(dataSourceType)) {
                    	sql += " AND CONVERT(varchar(100), " + createDateName + ", 23) = ?";
                    } else if ("DM".equals(dataSourceType)) {
                        sql += " AND TO_CHAR(" + createDateName + " , 'yyyy-MM-dd') = ?";
                    }
                } else if ("update".equals(queryType)) {
                	params.add(yesterdayStr);
                	String updateDateStr = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.monitor.sjljk.xgsjzdm", "XGSJ, xgsj");
                	List<String> updateDateList = Arrays.asList(StringUtils.trimAllWhitespace(updateDateStr).split(","));
                	String updateDateName = "";
                	for(Map<String, Object> column : columnList) {
                		String columnName = MapUtils.getString(column, "COLUMN_NAME");
                		if(updateDateList.contains(columnName)) {
                			updateDateName = columnName;
                			break;
                		}
                	}
                	if(!StringUtils.hasText(updateDateName)) {
                		for(Map<String, Object> timeName : timeNames) {
                			if(MapUtils.getString(param, "BH")
                					.equals(MapUtils.getString(timeName, "DXBH"))
                					&& StringUtils.hasText(MapUtils.getString(timeName, "XGSJZDM"))) {
                				updateDateName = MapUtils.getString(timeName, "XGSJZDM");
                				break;
                			}
                		}
                	}
                	if(!StringUtils.hasText(updateDateName)) {
                		return 0L;
                	}
                    if ("ORACLE".equals(dataSourceType)) {
                        sql += " AND TO_CHAR(" + updateDateName + " , 'yyyy-MM-dd') = ?";
                    } else if ("MYSQL".equals(dataSourceType)) {
                        sql += " AND DATE_FORMAT(" + updateDateName + ", '%Y-%m-%d') = ?";
                    } else if ("SQLSERVER".equals(dataSourceType)) {
                    	sql += " AND CONVERT(varchar(100), " + updateDateName + ", 23) = ?";
                    } else if ("DM".equals(dataSourceType)) {
                        sql += " AND TO_CHAR(" + updateDateName + " , 'yyyy-MM-dd') = ?";
                    }
                }
            }
			// An empty parameter list is sent as null rather than an empty array.
			Object[] paramArray = null;
			if(CollectionUtils.isNotEmpty(params)) {
				paramArray = params.toArray();
			}
			// The JDBC type of the count differs by driver, such as Long, BigDecimal or Integer,
			// so each is widened to Long.
			Object num = dbHandler.executeQuerySingle(dbinfo, sql, paramArray);
			if(num instanceof Long) {
				return (Long)num;
			} else if(num instanceof BigDecimal) {
				return ((BigDecimal)num).longValue();
			} else if(num instanceof Integer) {
				return ((Integer)num).longValue();
			} else {
				// Any other type is cast directly; a null result is returned as null.
				return (Long)num;
			}
        } catch (Exception e) {
            // Every failure in the block, catalog lookup included, is logged with the system name
            // XTMC and rethrown as DataSourceException keeping the cause.
            String systemName = MapUtils.getString(param, "XTMC");
            LoggerUtil.error(getClass(), "查询系统：{} 的 {} 表(或视图)的数据量异常，错误信息：{}", systemName, tableName, e
                    .getMessage());
            throw new DataSourceException("查询" + tableName + "表(或视图)的数据量异常。", e);
        }
    }

    /**
     * 根据查询参数查询表记录的历史情况
     * 
     * @param param
     *            查询参数
     * @return 表记录的历史情况
     */
    public List<Map<String, Object>> findHistoricalRecord(Map<String, Object> param) {
        // TODO 需统计删除表时的删除数量
    	String dataSourceType = MapUtils.getString(param, "SJKLX");
    	// This method takes the table name from DXMC, not from tableName.
    	String tableName = MapUtils.getString(param, "DXMC");
        try {
			// Holds the catalog lookup first and is later reused for the history query.
			String sql = "";
			if ("ORACLE".equals(dataSourceType)) {
				sql = "SELECT COLUMN_NAME FROM USER_COL_COMMENTS WHERE TABLE_NAME = ?";
			} else if ("MYSQL".equals(dataSourceType)) {
			    sql = "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ?";
			} else if ("SQLSERVER".equals(dataSourceType)) {
			    sql = "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ?";
			} else if ("DM".equals(dataSourceType)) {
			    sql = "SELECT COLUMN_NAME FROM USER_COL_COMMENTS WHERE TABLE_NAME = ?";
			}
        	// 创建时间字段名列表
        	List<String> createDateList = Arrays.asList(new String[]{"CJSJ", "cjsj", "CREATE_DATE", "create_date", "CreateDate", "CREATEDATE", "createdate", "CREATE_TIME", "create_time", "CreateTime", "CREATETIME", "createtime"});
        	// 修改时间字段名列表
        	List<String> updateDateList = Arrays.asList(new String[]{"XGSJ", "xgsj", "UPDATE_DATE", "update_date", "UpdateDate", "UPDATEDATE", "updatedate", "UPDATE_TIME", "update_time", "UpdateTime", "UPDATETIME", "updatetime", "MODIFY_DATE", "modify_date", "ModifyDate", "MODIFYDATE", "modifydate", "MODIFY_TIME", "modify_time", "ModifyTime", "MODIFYTIME", "modifytime"});
        	// Stay empty when no matching column exists, which sends the method to the
        	// registration branch.
        	String createDateName = ""; 
        	String updateDateName = "";
			// Catalog columns are fetched once and scanned twice; for each list the first catalog
			// column with an exactly matching name is used.
			List<Map<String, Object>> columnList = dbHandler.excuteQuery(dbinfo, sql, tableName);
			for (Map<String, Object> column : columnList) {
				String columnName = MapUtils.getString(column, "COLUMN_NAME");
				if (createDateList.contains(columnName)) {
					createDateName = columnName;
					break;
				}
			}
			for (Map<String, Object> column : columnList) {
				String columnName = MapUtils.getString(column, "COLUMN_NAME");
				if (updateDateList.contains(columnName)) {
					updateDateName = columnName;
					break;
				}
			}
        	// 同时拥有合法的创建时间字段和修改时间字段
        	if(StringUtils.hasText(createDateName) && StringUtils.hasText(updateDateName)) {
			    // 1.1 统计备份新增数量
		    	if ("ORACLE".equals(dataSourceType)) {
		    		// T1 counts rows per creation day and T2 counts rows per update day where the
		    		// update time differs from the create time; both skip nulls and the current
		    		// day. The full join keeps days present on only one side, JLRQ takes whichever
		    		// day exists and missing counts become 0. A day with 3 created rows and 2
		    		// later-updated rows gives BCXZSL 3, BCBH 3, BCGXSL 2, and BCSCSL is always 0.
		    		sql = "SELECT TO_DATE(NVL(T1.CJRQ, T2.XGRQ), 'yyyy-MM-dd') JLRQ, NVL(T1.BCXZSL, 0) BCBH, NVL(T1.BCXZSL, 0) BCXZSL, NVL(T2.BCGXSL, 0) BCGXSL, 0 BCSCSL " + "FROM (SELECT TO_CHAR(" + createDateName + ", 'yyyy-MM-dd') CJRQ, COUNT(1) BCXZSL " + "FROM " + tableName + " " + "WHERE " + createDateName + " IS NOT NULL AND TO_CHAR(" + createDateName + ", 'yyyy-MM-dd') != TO_CHAR(SYSDATE, 'yyyy-MM-dd') " + "GROUP BY TO_CHAR(" + createDateName + ", 'yyyy-MM-dd')) T1 " + "FULL JOIN (SELECT TO_CHAR(" + updateDateName + ", 'yyyy-MM-dd') XGRQ, COUNT(1) BCGXSL " + "FROM " + tableName + " " + "WHERE " + updateDateName + " IS NOT NULL AND " + createDateName + " != " + updateDateName + " AND TO_CHAR(" + updateDateName + ", 'yyyy-MM-dd') != TO_CHAR(SYSDATE, 'yyyy-MM-dd') " + "GROUP BY TO_CHAR(" + updateDateName + ", 'yyyy-MM-dd')) T2 " + "ON T1.CJRQ = T2.XGRQ " + "ORDER BY JLRQ";
		    	} else if ("MYSQL".equals(dataSourceType)) {
		    		// The same statistics as the Oracle form; the full join is built as a LEFT
		    		// JOIN and a RIGHT JOIN merged by UNION, which removes the duplicate row for
		    		// days matched on both sides.
		    		sql = "SELECT STR_TO_DATE(IFNULL(T1.CJRQ, T2.XGRQ), '%Y-%m-%d') JLRQ, IFNULL(T1.BCXZSL, 0) BCBH, IFNULL(T1.BCXZSL, 0) BCXZSL, IFNULL(T2.BCGXSL, 0) BCGXSL, 0 BCSCSL " + "FROM (SELECT DATE_FORMAT(" + createDateName + ", '%Y-%m-%d') CJRQ, COUNT(1) BCXZSL " + "FROM " + tableName + " " + "WHERE " + createDateName + " IS NOT NULL AND DATE_FORMAT(" + createDateName + ", '%Y-%m-%d') != DATE_FORMAT(NOW(), '%Y-%m-%d') " + "GROUP BY DATE_FORMAT(" + createDateName + ", '%Y-%m-%d')) T1 " + "LEFT JOIN (SELECT DATE_FORMAT(" + updateDateName + ", '%Y-%m-%d') XGRQ, COUNT(1) BCGXSL " + "FROM " + tableName + " " + "WHERE " + updateDateName + " IS NOT NULL AND " + createDateName + " != " + updateDateName + " AND DATE_FORMAT(" + updateDateName + ", '%Y-%m-%d') != DATE_FORMAT(NOW(), '%Y-%m-%d') " + "GROUP BY DATE_FORMAT(" + updateDateName + ", '%Y-%m-%d')) T2 " + "ON T1.CJRQ = T2.XGRQ " + "UNION " + "SELECT  STR_TO_DATE(IFNULL(T1.CJRQ, T2.XGRQ), '%Y-%m-%d') JLRQ, IFNULL(T1.BCXZSL, 0) BCBH, IFNULL(T1.BCXZSL, 0) BCXZSL, IFNULL(T2.BCGXSL, 0) BCGXSL, 0 BCSCSL " + "FROM (SELECT DATE_FORMAT(" + createDateName + ", '%Y-%m-%d') CJRQ, COUNT(1) BCXZSL " + "FROM " + tableName + " " + "WHERE " + createDateName + " IS NOT NULL AND DATE_FORMAT(" + createDateName + ", '%Y-%m-%d') != DATE_FORMAT(NOW(), '%Y-%m-%d') " + "GROUP BY DATE_FORMAT(" + createDateName + ", '%Y-%m-%d')) T1 " + "RIGHT JOIN (SELECT DATE_FORMAT(" + updateDateName + ", '%Y-%m-%d') XGRQ, COUNT(1) BCGXSL " + "FROM " + tableName + " " + "WHERE " + updateDateName + " IS NOT NULL AND " + createDateName + " != " + updateDateName + " AND DATE_FORMAT(" + updateDateName + ", '%Y-%m-%d') != DATE_FORMAT(NOW(), '%Y-%m-%d') " + "GROUP BY DATE_FORMAT(" + updateDateName + ", '%Y-%m-%d')) T2 " + "ON T1.CJRQ = T2.XGRQ " + "ORDER BY JLRQ";
		    	} else if ("SQLSERVER".equals(dataSourceType)) {
		    		// Days are grouped as style 23 text and turned back into a datetime with style
		    		// 120; the join and counts match the Oracle form.
		    		sql = "SELECT CONVERT(DATETIME, ISNULL(T1.CJRQ, T2.XGRQ), 120) JLRQ, ISNULL(T1.BCXZSL, 0) BCBH, ISNULL(T1.BCXZSL, 0) BCXZSL, ISNULL(T2.BCGXSL, 0) BCGXSL, 0 BCSCSL " + "FROM (SELECT CONVERT(varchar(100), " + createDateName + ", 23) CJRQ, COUNT(1) BCXZSL " + "FROM " + tableName + " " + "WHERE " + createDateName + " IS NOT NULL AND CONVERT(varchar(100), " + createDateName + ", 23) != CONVERT(varchar(100), GETDATE(), 23) " + "GROUP BY CONVERT(varchar(100), " + createDateName + ", 23)) T1 " + "FULL JOIN (SELECT CONVERT(varchar(100), " + updateDateName + ", 23) XGRQ, COUNT(1) BCGXSL " + "FROM " + tableName + " " + "WHERE " + updateDateName + " IS NOT NULL AND " + createDateName + " != " + updateDateName + " AND CONVERT(varchar(100), " + updateDateName + ", 23) != CONVERT(varchar(100), GETDATE(), 23) " + "GROUP BY CONVERT(varchar(100), " + updateDateName + ", 23)) T2 " + "ON T1.CJRQ = T2.XGRQ " + "ORDER BY JLRQ";
		    	} else if ("DM".equals(dataSourceType)) {
		    		// DM takes the same text as the Oracle form, and all forms return rows ordered
		    		// by JLRQ.
		    		sql = "SELECT TO_DATE(NVL(T1.CJRQ, T2.XGRQ), 'yyyy-MM-dd') JLRQ, NVL(T1.BCXZSL, 0) BCBH, NVL(T1.BCXZSL, 0) BCXZSL, NVL(T2.BCGXSL, 0) BCGXSL, 0 BCSCSL " + "FROM (SELECT TO_CHAR(" + createDateName + ", 'yyyy-MM-dd') CJRQ, COUNT(1) BCXZSL " + "FROM " + tableName + " " + "WHERE " + createDateName + " IS NOT NULL AND TO_CHAR(" + createDateName + ", 'yyyy-MM-dd') != TO_CHAR(SYSDATE, 'yyyy-MM-dd') " + "GROUP BY TO_CHAR(" + createDateName + ", 'yyyy-MM-dd')) T1 " + "FULL JOIN (SELECT TO_CHAR(" + updateDateName + ", 'yyyy-MM-dd') XGRQ, COUNT(1) BCGXSL " + "FROM " + tableName + " " + "WHERE " + updateDateName + " IS NOT NULL AND " + createDateName + " != " + updateDateName + " AND TO_CHAR(" + updateDateName + ", 'yyyy-MM-dd') != TO_CHAR(SYSDATE, 'yyyy-MM-dd') " + "GROUP BY TO_CHAR(" + updateDateName + ", 'yyyy-MM-dd')) T2 " + "ON T1.CJRQ = T2.XGRQ ORDER BY JLRQ";
		    	}
		    	// 2.2 查询历史记录
		    	return dbHandler.excuteQuery(dbinfo, sql);
		    } else {
		    	// 3、添加时间字段
            	Map<String, Object> tableNameParam = new HashMap<>();
            	// When either time column is missing, a time-name record for this object's DXBH
            	// with empty create and update column names is passed to
            	// IDataChangeService.addTimeName, and an empty list is returned.
            	tableNameParam.put("DXBH", MapUtils.getString(param, "DXBH"));
            	tableNameParam.put("CJSJZDM", "");
            	tableNameParam.put("XGSJZDM", "");
            	Toolkit.getBean(IDataChangeService.class).addTimeName(tableNameParam);
		    	// 4、返回空
		    	return new ArrayList<Map<String, Object>>();
		    }
        } catch (Exception e) {
			String systemName = MapUtils.getString(param, "XTMC");
			// Errors are logged and an empty list returned, so callers see the same result as a
			// table without time columns.
			LoggerUtil.error(DataDAO4JDBC.class, "初始化系统：{} 的 {} 表(或视图)的历史记录异常, 错误信息：{}", systemName, tableName, e);
			return new ArrayList<Map<String, Object>>();
        }
    }

    /**
     * 根据主键查询表数据，当前未实现
     * 
     * @param pkName
     *            主键名
     * @param pkValue
     *            主键值
     * @param tableName
     *            表名
     * @return 始终为 null
     */
    public Map<String, Object> queryDataByPK(String pkName, String pkValue, String tableName) {
        return null;
    }

    /**
     * 根据主键查询表数据
     * 
     * @param param
     *            表参数
     * @return 单一记录
     * @throws DataSourceException
     *            特定错误异常
     * @throws SQLException
     *            JDBC 错误异常
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> queryDataByPK(Map<String, Object> param) throws DataSourceException, SQLException {
        Object[] params = null;
        String filds = "";
        String tableName = MapUtils.getString(param, "tableName");
        if (!StringUtils.hasText(tableName)) {
            throw new DataSourceException("表名不能为空。" + param);
        }
        // The select list is built exactly as in queryTableData4Page, falling back to all columns.
        if (param.containsKey("columns")) {
            List<Map<String, Object>> columns = (List<Map<String, Object>>) param.get("columns");
            for (Map<String, Object> columnMap : columns) {
                filds += ", " + MapUtils.getString(columnMap, "COLUMN_NAME");
            }
        }
        if (StringUtils.hasText(filds)) {
            filds = filds.substring(1);
        } else {
            filds = " * ";
        }
        // 多个主键名与主键值以 !@# 分隔
        String[] pkNames = MapUtils.getString(param, "pkName").split("!@#");
        // Values split on the same "!@#" separator, which holds no regex metacharacters; pkName
        // "ID!@#TYPE" with pkValue "7!@#A" gives "ID = ? AND TYPE = ?" bound to "7" and "A".
        String[] pkValues = MapUtils.getString(param, "pkValue").split("!@#");
        // Names and values must pair up one to one, or the request is rejected before any SQL
        // runs.
        if (null == pkNames || null == pkValues || pkNames.length != pkValues.length || pkNames.length == 0) {
            throw new DataSourceException("主键名与主键值参数有误。" + param);
        }
        String sql = "SELECT " + filds + " FROM " + tableName + " WHERE 1 = 1 ";
        for (String pkName : pkNames) {
            sql += " AND " + pkName + " = ?";
        }
        // Key values are bound as strings in the same order as the key names.
        params = pkValues;
        List<Map<String, Object>> list = dbHandler.excuteQuery(dbinfo, sql, params);
        convertUtilDate(list);
        // Only the first matching row is returned; no match gives null.
        if (CollectionUtils.isNotEmpty(list)) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * 根据记录对象更新表数据
     * 
     * @param param
     *            表参数
     * @return 是否更新成功标志
     * @throws DataSourceException
     *             特定错误异常
     * @throws SQLException
     *             JDBC 错误异常
     */
    @SuppressWarnings("unchecked")
    public boolean updateDataByPK(Map<String, Object> param) throws DataSourceException, SQLException {
        // 修改的字符
        StringBuffer buffer4update = new StringBuffer();
        // A missing or blank table name fails before the field list is read.
        String tableName = MapUtils.getString(param, "tableName");
        if (!StringUtils.hasText(tableName)) {
            throw new DataSourceException("表名不能为空。" + param);
        }
        // Each field map carries columns_name, columns_ispk, columns_value and columns_oldvalue.
        List<Map<String, Object>> recordData = (List<Map<String, Object>>) param.get("recordData");
        List<Map<String, Object>> pkInfo = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> fieldData : recordData) {
            // Key fields locate the row by their old value, so a key edited in the same request
            // still matches the stored row; names are uppercased.
            if ("true".equals(MapUtils.getString(fieldData, "columns_ispk"))) {
                // 主键过滤条件
                Map<String, Object> pk = new HashMap<String, Object>();
                pk.put("pkName", MapUtils.getString(fieldData, "columns_name").toUpperCase());
                pk.put("pkValue", fieldData.get("columns_oldvalue"));
                pkInfo.add(pk);
            } else {
                // 不相等的是修改过值的
                if (!Objects.equals(MapUtils.getString(fieldData, "columns_oldvalue"),
                        MapUtils.getString(fieldData, "columns_value"))) {
                    String fildName = MapUtils.getString(fieldData, "columns_name");
                    String fildvalue = MapUtils.getString(fieldData, "columns_value");
                    // New values are written as quoted literals through quoteValue, not bound as
                    // parameters.
                    buffer4update.append(",").append(fildName).append("= ").append(quoteValue(fildvalue));
                }
            }
        }

        String str4update = buffer4update.toString();
        // A request with no changed field fails here, which is checked before the presence of a
        // key.
        if (!StringUtils.hasText(str4update)) {
            throw new DataSourceException("修改字段为空。" + param);
        }
        // Drops the leading comma, so ",A= 'x',B= 'y'" becomes "A= 'x',B= 'y'".
        str4update = str4update.substring(1);
        // 必须存在主键
        if (CollectionUtils.isEmpty(pkInfo)) {
            // Without at least one key field no UPDATE is issued, so no statement can touch every
            // row.
            throw new DataSourceException("主键名与主键值参数有误。" + param);
        }
        String sql = "UPDATE " + tableName + " SET " + str4update + " WHERE 1 = 1 ";
        for (Map<String, Object> pk : pkInfo) {
            // Each key adds an equality condition against its old value as a quoted string
            // literal.
            sql += " AND " + MapUtils.getString(pk, "pkName") + " = " + quoteValue(MapUtils.getString(pk, "pkValue"));
        }
        // Success means at least one row was affected; zero rows gives false rather than an
        // exception.
        int count = dbHandler.executeUpdate(dbinfo, sql);
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据主键删除数据表数据
     * 
     * @param param
     *            表参数
     * @return 是否删除成功标志
     * @throws DataSourceException
     *             特定错误异常
     * @throws SQLException
     *             JDBC 错误异常
     */
    @SuppressWarnings("unchecked")
    public boolean deleteDataByPK(Map<String, Object> param) throws DataSourceException, SQLException {
        String tableName = MapUtils.getString(param, "tableName");
        if (!StringUtils.hasText(tableName)) {
            throw new DataSourceException("表名不能为空。" + param);
        }
        List<Map<String, Object>> recordData = (List<Map<String, Object>>) param.get("recordData");
        List<Map<String, Object>> pkInfo = new ArrayList<Map<String, Object>>();
        // Only key fields are used; values of the other fields play no part in the delete.
        for (Map<String, Object> fieldData : recordData) {
            if ("true".equals(MapUtils.getString(fieldData, "columns_ispk"))) {
                // 主键过滤条件
                Map<String, Object> pk = new HashMap<String, Object>();
                pk.put("pkName", MapUtils.getString(fieldData, "columns_name").toUpperCase());
                pk.put("pkValue", fieldData.get("columns_oldvalue"));
                pkInfo.add(pk);
            }
        }
        // 必须存在主键
        if (CollectionUtils.isEmpty(pkInfo)) {
            // Without at least one key field no DELETE is issued, so no statement can clear the
            // whole table.
            throw new DataSourceException("主键名与主键值参数有误。" + param);
        }
        String sql = "DELETE FROM " + tableName + " WHERE 1 = 1 ";
        for (Map<String, Object> pk : pkInfo) {
            sql += " AND " + MapUtils.getString(pk, "pkName") + " = " + quoteValue(MapUtils.getString(pk, "pkValue"));
        }
        // True when at least one row was removed, false when no row matched the keys.
        int count = dbHandler.executeUpdate(dbinfo, sql);
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取文件总大小
     * 
     * @return 文件总大小（GB）
     */
    public double getFileTotal() {
        try {
            // Sums FILESIZE and divides by 1073741824 (1024 cubed) to express the total in GB.
            String sql = "SELECT SUM(FILESIZE)/(1024*1024*1024) AS WJDX FROM T_SJZX_OA_UPFILE";
            // Casting to Number accepts whatever numeric type the driver returns; any failure is
            // logged and rethrown unchecked.
            return ((Number) dbHandler.executeQuerySingle(dbinfo, sql)).doubleValue();
        } catch (Exception e) {
            LoggerUtil.error(DataDAO4JDBC.class, "获取文件总数和总大小异常, 异常信息：{}", e);
            throw new RuntimeException("获取文件总数和总大小异常", e);
        }
    }

    /**
     * 获取目录数
     * 
     * @return 目录数
     */
    public long getCatalogTotal() {
        try {
            // Counts only rows whose STATE is 1.
            String sql = "SELECT COUNT(1) FROM BD_ZYML_INFO_TYPE WHERE STATE = 1";
            return ((Number) dbHandler.executeQuerySingle(dbinfo, sql)).longValue();
        } catch (Exception e) {
            LoggerUtil.error(DataDAO4JDBC.class, "获取目录数异常, 异常信息：{}", e);
            throw new RuntimeException("获取目录数异常", e);
        }
    }

    /**
     * 获取接口数
     * 
     * @return 接口数
     */
    public long getInterfaceTotal() {
        try {
            // Adds two counts in one scalar select: FWFB rows with SJZT 'SJ' and DTCXFW rows with
            // SFYX 'Y'.
            String sql = "SELECT (SELECT COUNT(1) FROM T_SJMH_FWFB WHERE SJZT='SJ')+(SELECT COUNT(1) FROM T_PLATFORM_DTCXFW WHERE SFYX='Y') AS JKGS";
            return ((Number) dbHandler.executeQuerySingle(dbinfo, sql)).longValue();
        } catch (Exception e) {
            LoggerUtil.error(DataDAO4JDBC.class, "获取接口数异常, 异常信息：{}", e);
            throw new RuntimeException("获取接口数异常", e);
        }
    }

    /**
     * 获取下载数
     * 
     * @return 下载数
     */
    public long getDownloadTotal() {
        try {
            // Counts every row of the download table, with no filter.
            String sql = "SELECT COUNT(1) FROM T_SJMH_DOWN";
            return ((Number) dbHandler.executeQuerySingle(dbinfo, sql)).longValue();
        } catch (Exception e) {
            LoggerUtil.error(DataDAO4JDBC.class, "获取下载数异常, 异常信息：{}", e);
            throw new RuntimeException("获取下载数异常", e);
        }
    }

    /**
     * 获取调用数
     * 
     * @return 调用数
     */
    public long getCallTotal() {
        try {
            // Counts every row of the log table; failures are logged and rethrown unchecked like
            // the other totals.
            String sql = "SELECT COUNT(1) AS NUM FROM T_SJMH_LOG";
            return ((Number) dbHandler.executeQuerySingle(dbinfo, sql)).longValue();
        } catch (Exception e) {
            LoggerUtil.error(DataDAO4JDBC.class, "获取调用数异常, 异常信息：{}", e);
            throw new RuntimeException("获取调用数异常", e);
        }
    }

    /**
     * 获取数据总数
     * 
     * @param param
     *            查询参数
     * @return 数据总数
     */
    public Long getdataBaseDataTotal(Map<String, Object> param) {
        try {
        	// Totals come from catalog statistics rather than counting rows: NUM_ROWS in
        	// USER_TABLES for Oracle and DM, TABLE_ROWS of base tables in the current schema for
        	// MySQL, and the largest sysindexes row count per object for SQL Server.
        	String dataSourceType = MapUtils.getString(param, "SJKLX");
			String sql = "";
			if ("ORACLE".equals(dataSourceType)) {
			    sql += "SELECT SUM(NUM_ROWS) FROM USER_TABLES";
			} else if ("MYSQL".equals(dataSourceType)) {
			    sql += "SELECT SUM(TABLE_ROWS) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_TYPE = 'BASE TABLE'";
			} else if ("SQLSERVER".equals(dataSourceType)) {
		        sql += "SELECT SUM(T.NUM_ROWS) FROM (SELECT MAX(B.ROWS) AS NUM_ROWS FROM SYSOBJECTS A, SYSINDEXES B WHERE A.ID = B.ID GROUP BY A.NAME) T";
		    } else if ("DM".equals(dataSourceType)) {
		        sql += "SELECT SUM(NUM_ROWS) FROM USER_TABLES";
		    }
			// The scalar is widened to Long by the same type checks used in queryTableDataCount.
			Object num = dbHandler.executeQuerySingle(dbinfo, sql);
			if(num instanceof Long) {
				return (Long) num;
			} else if(num instanceof BigDecimal) {
				return ((BigDecimal)num).longValue();
			} else if(num instanceof Integer) {
				return ((Integer)num).longValue();
			} else {
				return (Long) num;
			}
        } catch (Exception e) {
        	// Unlike queryTableDataCount, failures here are logged and reported as zero instead of
        	// being rethrown.
        	String systemName = MapUtils.getString(param, "XTMC");
            LoggerUtil.error(getClass(), "查询系统：{} 的数据总量异常，异常信息：{}", systemName, e);
        	return 0L;	
        }
    }

    /**
     * 获取主题数据总数
     * 
     * @param param
     *            查询参数
     * @return 数据总数
     */
    @SuppressWarnings("unchecked")
    public Long getSubjectDataTotal(Map<String, Object> param) {
        try {
        	// Each monitored object supplies its DXMC as one table name; the catalog query is
        	// MySQL's and does not depend on SJKLX.
        	List<Map<String, Object>> monitoredObjs = (List<Map<String, Object>>) param.get("monitoredObjs");
        	// 构建 SQL 语句
        	StringBuilder sql = new StringBuilder(500);
        	sql.append("SELECT SUM(TABLE_ROWS) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_TYPE = 'BASE TABLE' AND TABLE_NAME IN (");
            Object[] paramArray = new Object[monitoredObjs.size()];
            // One placeholder per object, comma-separated except after the last, so three objects
            // give "IN (?,?,?)".
            for(int i = 0; i < monitoredObjs.size(); i++) {
            	paramArray[i] = MapUtils.getString(monitoredObjs.get(i), "DXMC");
            	if(i == monitoredObjs.size() - 1) {
            		sql.append("?");
            	} else {
            		sql.append("?,");
            	}
            }
            sql.append(")");
			// The names are bound in list order, and the sum is widened to Long like the other
			// totals.
			Object num = dbHandler.executeQuerySingle(dbinfo, sql.toString(), paramArray);
			if(num instanceof Long) {
				return (Long) num;
			} else if(num instanceof BigDecimal) {
				return ((BigDecimal)num).longValue();
			} else if(num instanceof Integer) {
				return ((Integer)num).longValue();
			} else {
				return (Long) num;
			}
        } catch (Exception e) {
        	// Failures are logged with the subject number ZTXH and reported as zero.
        	String subjectXh = MapUtils.getString(param, "ZTXH");
            LoggerUtil.error(getClass(), "查询主题序号：{} 的数据总量异常，异常信息：{}", subjectXh, e);
        	return 0L;	
        }
    }

    /**
     * 将值转换为 SQL 字符串字面量
     * 
     * @param value
     *            字段值
     * @return 带引号的字符串字面量
     */
    private String quoteValue(String value) {
        // The value becomes a string first, so the quoting below works on its text form.
        String text = String.valueOf(value);
        // The dbtype check is case-insensitive; MySQL by default treats a backslash in a string
        // literal as an escape, so each one is doubled.
        if (String.valueOf(dbinfo.get("dbtype")).toUpperCase().contains("MYSQL")) {
            text = text.replace("\\", "\\\\");
        }
        // Single quotes are doubled as in standard SQL: O'Brien becomes 'O''Brien', and on MySQL
        // a\b becomes 'a\\b'.
        return "'" + text.replace("'", "''") + "'";
    }

    /**
     * 设置是否关闭数据库链接
     * 
     * @param isCloseConnection
     *            true关闭链接，否则不关闭
     */
    public void setCloseConnection(boolean isCloseConnection) {
        // Passed straight to this DAO's handler, so it governs every later query and update made
        // through this instance.
        this.dbHandler.setCloseConnection(isCloseConnection);
    }
}
