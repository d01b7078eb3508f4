/*
 * Spring service that stores, caches and inspects dynamic query configurations, each keyed by XH.
 * Saves go to the database first and then to dynaQueryCache; lookups try the cache and fall back
 * to loadData, which reads the row, parses the PZLB list JSON into a ListConfigVO, folds in an
 * external script file and re-caches the result. Column metadata for the designer comes from two
 * places: a zero-row execution of ad-hoc SQL, or the DAO's table and column queries. Both map raw
 * database type names through dateTypeHandel. Database access goes through getDynamicQueryDAO,
 * which chooses a DAO bean by data-source name. Most failures are logged and rethrown as
 * DynamicQueryException.
 */
package com.fenrito.platform.common.component.queryservice.design.service.impl;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.github.pagehelper.PageInfo;
import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.autocomplete.service.IAutoCompleteService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.component.queryservice.design.cache.DynamicQueryCache;
import com.fenrito.platform.common.component.queryservice.design.dao.DynamicQueryDAO;
import com.fenrito.platform.common.component.queryservice.design.exception.DynamicQueryException;
import com.fenrito.platform.common.component.queryservice.design.service.IDynamicQueryService;
import com.fenrito.platform.common.component.queryservice.model.ConfigVO;
import com.fenrito.platform.common.component.queryservice.model.ListConfigVO;
import com.fenrito.platform.common.framext.mybatits.DataSourceHelper;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.common.utils.io.FileUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.testng.util.Strings;

/**
 * 动态查询业务操作接口实现
 * <p>
 * <p>
 * 提供动态查询后台配置方案的详情信息查询、业务操作等实现
 * </p>
 */
@SuppressWarnings("all")
@Service("DynamicQueryServiceImpl")
public class DynamicQueryServiceImpl extends BaseService implements IDynamicQueryService, IAutoCompleteService {
    // 动态查询缓存接口
    @Autowired
    private DynamicQueryCache dynaQueryCache;

    /**
     * Returns one descriptor map per result column of the given SQL without fetching data: zd is
     * the column label, zdlx the mapped type, and zdm is left empty. Returns null when the SQL is
     * empty, or after a DynamicQueryException is logged.
     */
    @Override
    public List<Map<String, Object>> dynamicQueryForSql(Map<String, Object> param) throws DynamicQueryException {
        String sql;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // MyBatis-style #{...} placeholders are replaced with empty string literals so the
            // statement can run without bound values; e.g. "WHERE B = #{b}" becomes "WHERE B =
            // ''".
            sql = MapUtils.getString(param, "sql").replaceAll("\\#\\{.*?\\}", "''");
            if (StringUtils.isNotEmpty(sql)) {
                // 处理SQL语句分组
                String group = MapUtils.getString(param, "group").replaceAll("\\#\\{.*?\\}", "''");
                String dataSource = MapUtils.getString(param, "dataSource");

                // A connection is opened on the named data source, so column metadata reflects
                // that database and not the default one.
                conn = DataSourceHelper.getConnection(dataSource);
                // The statement is wrapped as a derived table, so its own filter, grouping or ordering stays valid
                stmt = conn.prepareStatement("SELECT * FROM (" + sql + " " + group + ") T WHERE 1=2");
                // With sql "SELECT A, COUNT(*) C FROM T WHERE B = ''" and group "GROUP BY A", this
                // runs "SELECT * FROM (SELECT A, COUNT(*) C FROM T WHERE B = '' GROUP BY A) T
                // WHERE 1=2". The 1=2 filter returns no rows, but the metadata still lists the
                // columns A and C.
                rs = stmt.executeQuery();

                ResultSetMetaData rsmd = rs.getMetaData();
                int count = rsmd.getColumnCount();
                Map<String, Object> rtMap = new HashMap();
                List<Map<String, Object>> resultList = new ArrayList(count);
                // JDBC column indexes start at 1, hence i + 1 for a zero-based loop over count
                // columns.
                for (int i = 0; i < count; i++) {
                    rtMap.put("zdm", "");
                    rtMap.put("zd", rsmd.getColumnLabel(i + 1));
                    rtMap.put("zdlx", dateTypeHandel(rsmd.getColumnTypeName(i + 1)));
                    resultList.add(rtMap);
                    // A new map is created after each add, so every list entry is a separate
                    // object and not one shared map.
                    rtMap = new HashMap<>();
                }


                return resultList;

            }

            // Empty SQL yields null rather than an empty list; callers must handle both.
            return null;
        } catch (DynamicQueryException e) {
            // This branch only logs, then falls through to the final return null.
            LoggerUtil.error(this.getClass(), "动态查询执行sql语句出错" + param, e);
        } catch (SQLException e) {
            LoggerUtil.error(this.getClass(), "动态查询执行sql语句出错" + param, e);
            // SQL errors are logged and rethrown with the original cause attached.
            throw new DynamicQueryException("动态查询执行sql语句出错" + param, e);
        } finally {
            // Resources are closed in reverse order of opening. A failure while closing is logged
            // and not rethrown, so it cannot hide the method's result.
            try {
                if (null != rs)
                    rs.close();
                if (null != stmt)
                    stmt.close();
                if (null != conn)
                    conn.close();
            } catch (SQLException e) {
                LoggerUtil.error(this.getClass(), "数据库资源关闭异常", e);
            }
        }
        return null;
    }


    /**
     * Inserts or updates one configuration row, then writes a matching ConfigVO to the cache and
     * returns the same param map, with XH and CDLJ filled in.
     */
    @Override
    public Map<String, Object> saveFormConfig(Map<String, Object> param) throws DynamicQueryException {
        ConfigVO configVO = null;
        try {
            // Whether a row already exists for XH decides between the insert branch and the update
            // branch.
            ConfigVO config = getDynamicQueryDAO(null).findQueryConfigByXh(MapUtils.getString(param, "XH"));
            if (config == null) {
                // A new ID and the base info are produced only when XH is empty. A non-empty XH
                // that has no row is inserted under that XH without createBaseInfo.
                if (Strings.isNullOrEmpty(MapUtils.getString(param, "XH"))) {
                    this.createBaseInfo(param);
                    String xh = Toolkit.getID();
                    param.put("XH", xh);
                }
                // CDLJ is the view path ending in the XH, e.g. XH "A1" gives
                // ".../analysiscontroller/showview/A1".
                param.put("CDLJ", "/platform/component/queryservice/analysis/analysiscontroller/showview/"
                        + MapUtils.getString(param, "XH"));
                getDynamicQueryDAO(null).addFormConfig(param);

                // For a new row the cached object is built only from param values; keys that are
                // absent simply stay unset.
                configVO = new ConfigVO();
                configVO.setXh(MapUtils.getString(param, "XH"));
                configVO.setName(MapUtils.getString(param, "MC"));
                configVO.setNo(MapUtils.getString(param, "BH"));
                configVO.setType(MapUtils.getString(param, "LX"));
                configVO.setListConfigJson(MapUtils.getString(param, "PZLB"));
                configVO.setQueryConfigJson(MapUtils.getString(param, "PZCX"));
                configVO.setJavascript(MapUtils.getString(param, "JB"));
                configVO.setStyle(MapUtils.getString(param, "YS"));
                configVO.setPageHeaderHtml(MapUtils.getString(param, "TBXX"));
                configVO.setPageFooterHtml(MapUtils.getString(param, "WBXX"));

                // 渲染列表配置对象
                if (StringUtils.isNotEmpty(configVO.getListConfigJson())) {
                    JSONObject objJSONObject = JSONUtil.parseObj(configVO.getListConfigJson());
                    // The false argument means fields that fail to convert raise an error instead
                    // of being skipped; the outer catch turns that into a DynamicQueryException.
                    ListConfigVO listConfig = JSONUtil.toBean(objJSONObject, ListConfigVO.class, false);
                    configVO.setListConfig(listConfig);
                }
            } else {
                this.updateBaseInfo(param);
                param.put("CDLJ", "/platform/component/queryservice/analysis/analysiscontroller/showview/"
                        + MapUtils.getString(param, "XH"));
                // The row is updated before oldConfigVO is read. On a cache miss,
                // findQueryConfigByXh reloads from the database, so the "old" values already come
                // from the updated row.
                getDynamicQueryDAO(null).updateFormConfig(param);

                // 更新配置缓存
                ConfigVO oldConfigVO = findQueryConfigByXh(MapUtils.getString(param, "XH"));
                configVO = new ConfigVO();
                configVO.setXh(MapUtils.getString(param, "XH"));
                // Each field takes the param value when the key is present, even if the value is
                // null, and keeps the previous value only when the key is absent. Partial saves
                // therefore leave other fields unchanged in the cache.
                if (param.containsKey("MC")){
                    configVO.setName(MapUtils.getString(param, "MC"));
                }else {
                    configVO.setName(oldConfigVO.getName());
                }

                if (param.containsKey("BH")){
                    configVO.setNo(MapUtils.getString(param, "BH"));
                }else {
                    configVO.setNo(oldConfigVO.getNo());
                }
                if (param.containsKey("LX")){
                    configVO.setType(MapUtils.getString(param, "LX"));
                }else {
                    configVO.setType(oldConfigVO.getType());
                }
                if (param.containsKey("PZLB")){
                    configVO.setListConfigJson(MapUtils.getString(param, "PZLB"));
                    // 渲染列表配置对象
                    if (StringUtils.isNotEmpty(configVO.getListConfigJson())) {
                        JSONObject objJSONObject = JSONUtil.parseObj(configVO.getListConfigJson());
                        ListConfigVO listConfig = JSONUtil.toBean(objJSONObject, ListConfigVO.class, false);
                        configVO.setListConfig(listConfig);
                    }
                }else {
                    configVO.setListConfigJson(oldConfigVO.getListConfigJson());
                    // When PZLB is not supplied, the parsed list config is reused from the old
                    // object, so the cached object stays consistent with its JSON.
                    configVO.setListConfig(oldConfigVO.getListConfig());
                }
                if (param.containsKey("PZCX")){
                    configVO.setQueryConfigJson(MapUtils.getString(param, "PZCX"));
                }else {
                    configVO.setQueryConfigJson(oldConfigVO.getQueryConfigJson());
                }
                if (param.containsKey("JB")){
                    configVO.setJavascript(MapUtils.getString(param, "JB"));
                }else {
                    configVO.setJavascript(oldConfigVO.getJavascript());
                }
                if (param.containsKey("YS")){
                    configVO.setStyle(MapUtils.getString(param, "YS"));
                }else {
                    configVO.setStyle(oldConfigVO.getStyle());
                }
                if (param.containsKey("TBXX")){
                    configVO.setPageHeaderHtml(MapUtils.getString(param, "TBXX"));
                }else {
                    configVO.setPageHeaderHtml(oldConfigVO.getPageHeaderHtml());
                }
                if (param.containsKey("WBXX")){
                    configVO.setPageFooterHtml(MapUtils.getString(param, "WBXX"));
                }else {
                    configVO.setPageFooterHtml(oldConfigVO.getPageFooterHtml());
                }
            }

            // The cache is refreshed after the database write in both branches, so a failed write
            // leaves the cache untouched.
            dynaQueryCache.saveCache(configVO);

            return param;
        } catch (Exception e) {
            // The original exception is neither logged nor attached; only param appears in the
            // log.
            LoggerUtil.error(this.getClass(), "保存动态查询列表信息失败" + param);
            throw new DynamicQueryException();
        }
    }

    /**
     * 修改列表配置信息
     *
     * @param param 保存的信息
     * @return
     * @throws DynamicQueryException
     */
    @Override
    public int updateFormConfig(Map<String, Object> param) throws DynamicQueryException {
        // baseConfigData is a JSON array string. Each element is saved in order through
        // saveFormConfig. The method returns 0 when the string is null or empty, and 1 after all
        // elements are processed.
        try {
            String baseConfigData = MapUtils.getString(param, "baseConfigData");
            if (Strings.isNullOrEmpty(baseConfigData)) {
                return 0;
            }
            List<Map<String, Object>> baseConfigDataList = JsonHelper.jsonArrayString2List(baseConfigData);
            for (int i = 0; i < baseConfigDataList.size(); i++) {
                // A failure stops the loop; elements saved before it are not reverted here.
                this.saveFormConfig(baseConfigDataList.get(i));
            }
            return 1;
        } catch (DynamicQueryException e) {
            LoggerUtil.error(this.getClass(), "保存动态查询列表信息失败" + param);
            throw new DynamicQueryException();
        }
    }

    @Override
    public List<ConfigVO> getAllQueryConfig() {
        // Reads every configuration straight from the DAO, bypassing the cache.
        try {
            List<ConfigVO> configs = getDynamicQueryDAO(null).getAllQueryConfig();
            return configs;
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "获取所以动态查询配置异常：", e);
            throw new DynamicQueryException();
        }
    }

    @Override
    public ConfigVO findQueryConfigByXh(String xh) {
        try {
            ConfigVO configVO = null;
            // Cache first. On a miss, loadData reads the database and repopulates the cache.
            configVO = dynaQueryCache.getCache(xh);
            if (null == configVO) {
                configVO = this.loadData(xh);
            } else {
                // 处理外部js代码
                String javascriptStr = this.getJavascript(configVO);
                // When an external script file yields content, the entry is rebuilt from the
                // database on every call. The file is then re-read and merged each time, and is
                // not served stale from the cache.
                if (StringUtils.isNotEmpty(javascriptStr)) {
                    configVO = this.loadData(xh);
                }
            }
            return configVO;
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "根据序号查询列表配置异常：XH=" + xh, e);
            throw new DynamicQueryException();
        }
    }

    @Override
    public PageInfo<Map<String, Object>> getFormConfig(Map<String, Object> param) throws DynamicQueryException {
        Connection conn = null;
        try {
            // Paging is set up immediately before the list query, with no other statement in
            // between.
            DataHelper.startPage(MapUtils.getInt(param, "pageNum"), MapUtils.getInt(param, "pageSize"));
            SQLUtils.fillLike(param, "MC");
            List<Map<String, Object>> dataList = getDynamicQueryDAO(null).getFormConfig(param);

            // This connection is used only to read the database product name.
            conn = DataSourceHelper.getConnection();
            String databaseName = conn.getMetaData().getDatabaseProductName();
            for (int i = 0; i < dataList.size(); i++) {
                // Oracle and DM return PZLB and PZCX as CLOBs, so they are converted to text. The
                // product-name checks are exact, case-sensitive string matches, and rows from any
                // other product are left unchanged.
                if ("Oracle".equals(databaseName) || "DM DBMS".equals(databaseName)) {
                    dataList.get(i).put("PZLB", MapUtils.getClob(dataList.get(i), "PZLB"));
                    dataList.get(i).put("PZCX", MapUtils.getClob(dataList.get(i), "PZCX"));
                } else if ("Microsoft SQL Server".equals(databaseName)) {
                    dataList.get(i).put("PZLB", MapUtils.getString(dataList.get(i), "PZLB"));
                    dataList.get(i).put("PZCX", MapUtils.getString(dataList.get(i), "PZCX"));
                } else if ("MySql".equals(databaseName)) {
                    dataList.get(i).put("PZLB", MapUtils.getString(dataList.get(i), "PZLB"));
                    dataList.get(i).put("PZCX", MapUtils.getString(dataList.get(i), "PZCX"));
                }

            }

            // The page wrapper is built from the list returned by the paged query.
            return new PlatformPageInfo<Map<String, Object>>(dataList);
        } catch (Exception ex) {
            LoggerUtil.error(this.getClass(), "获取动态查询列表配置信息失败" + param, ex);
            throw new DynamicQueryException();
        } finally {
            // Errors while closing the metadata connection are ignored.
            try {
                if (null != conn)
                    conn.close();
            } catch (SQLException e) {
            }
        }

    }


    @Override
    public List<Map<String, Object>> getDataModelList(Map<String, Object> param) throws DynamicQueryException {
        try {
            List<Map<String, Object>> list = getDynamicQueryDAO(null).getTables(param);
            for (int i = 0; i < list.size(); i++) {
                // Adds a display label made of the name followed by the comment in full-width
                // parentheses, e.g. TABLE_NAME "ORDERS" and comment "orders" give
                // "ORDERS（orders）".
                list.get(i).put("tableName", list.get(i).get("TABLE_NAME") + "（" + MapUtils.getString(list.get(i), "TABLE_COMMENT") + "）");
            }
            return list;
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "获取数据库表信息列表异常！", e);
            throw new DynamicQueryException("获取数据库表信息列表异常！", e);
        }

    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Map<String, Object>> getCloumnInfo(Map<String, Object> param) throws DynamicQueryException {
        try {
            // The user name and the column query both pass param to getDynamicQueryDAO, so both
            // run against the DAO for param's dataSource.
            String dbUserName = getDbUserName(param);
            param.put("DBUSERNAME", dbUserName);
            List<Map<String, Object>> rtList = getDynamicQueryDAO(param).getCloumnInfo(param);

            for (int i = 0; i < rtList.size(); i++) {

                rtList.get(i).put("zd", rtList.get(i).get("COLUMN_NAME"));
                // A null comment becomes an empty string. Comments longer than 30 characters are
                // cut to their first 30 for zdm.
                String column_comment = (rtList.get(i).get("COLUMN_COMMENT")==null?"":rtList.get(i).get("COLUMN_COMMENT").toString());
                if (StringUtils.isNotEmpty(column_comment)&&column_comment.length() > 30) {
                    column_comment = column_comment.substring(0, 30);
                }
                rtList.get(i).put("zdm", column_comment);
                // Unmapped DATA_TYPE values leave zdlx as null.
                rtList.get(i).put("zdlx", dateTypeHandel(MapUtils.getString(rtList.get(i), "DATA_TYPE")));
            }

            return rtList;
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "获取数据库表字段信息异常！" + param, e);
            throw new DynamicQueryException("获取数据库表字段信息异常！" + param, e);
        }

    }

    /**
     * 类型转换
     *
     * @param dataType
     * @return
     */
    public static String dateTypeHandel(String dataType) {
        // Maps a database type name to "number", "string" or "date", ignoring case, e.g.
        // "VARCHAR2" gives "string" and "DATETIME" gives "date". Any name not in the table, such
        // as "clob", returns null. dataType must not be null, because equalsIgnoreCase is called
        // on it.
        String value = null;
        String number = "number";
        String stringType = "string";
        String dateType = "date";
        // The table is rebuilt on every call and scanned linearly. Matching is exact apart from
        // case, so "varchar(20)" returns null.
        Map<String, String> dataTypeMap = new HashMap<String, String>();
        dataTypeMap.put("numeric", number);
        dataTypeMap.put("number", number);
        dataTypeMap.put("int", number);
        dataTypeMap.put("long", number);
        dataTypeMap.put("integer", number);
        dataTypeMap.put("float", number);
        dataTypeMap.put("double", number);
        dataTypeMap.put("varchar", stringType);
        dataTypeMap.put("nvarchar", stringType);
        dataTypeMap.put("nvarchar2", stringType);
        dataTypeMap.put("varchar2", stringType);
        dataTypeMap.put("char", stringType);
        dataTypeMap.put("nchar", stringType);
        dataTypeMap.put("date", dateType);
        dataTypeMap.put("datetime", dateType);
        dataTypeMap.put("timestamp", dateType);

        for (String key : dataTypeMap.keySet()) {
            if (dataType.equalsIgnoreCase(key)) {
                value = dataTypeMap.get(key);
                break;
            }
        }
        return value;
    }

    /**
     * 加载数据
     *
     * @param xh 序号
     * @return
     */
    private ConfigVO loadData(String xh) {
        // Reads the row, parses the list JSON, merges the external script, and caches the result.
        // It is used both on a cache miss and when a script file is present.
        ConfigVO configVO = getDynamicQueryDAO(null).findQueryConfigByXh(xh);
        //渲染列表配置对象
        String listConfigJson = configVO.getListConfigJson();
        if (StringUtils.isNotEmpty(listConfigJson)) {
            JSONObject objJSONObject = JSONUtil.parseObj(listConfigJson);
            ListConfigVO listConfig = JSONUtil.toBean(objJSONObject, ListConfigVO.class, false);
            configVO.setListConfig(listConfig);
        }

        // 处理外部js代码
        String javascriptStr = this.getJavascript(configVO);
        if (StringUtils.isNotEmpty(javascriptStr)) {
            // With the merge flag "true", the file content comes first and the stored script is
            // appended. Otherwise the file content replaces the stored script.
            String isMerge = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.commoncode.dynamicqueryjsmerge", "false");

            if (Boolean.valueOf(isMerge)) {
                // e.g. file "a();" and stored script "b();" give "a();b();" when merging, and
                // "a();" when not.
                javascriptStr += configVO.getJavascript();
            }
            configVO.setJavascript(javascriptStr);
        }

        // The object cached here already holds the merged script. The next lookup runs
        // getJavascript again on it and, if the file still has content, reloads.
        dynaQueryCache.saveCache(configVO);
        return configVO;
    }

    /**
     * 获取外部js文件代码
     *
     * @param configVO
     * @return
     */
    private String getJavascript(ConfigVO configVO) {
        // Returns the content of the file named by javascriptFilePath in the list JSON, resolved
        // under the web application's root path. Returns null when the config or its JSON is
        // absent, the path is empty, or anything fails.
        String javascriptStr = null;
        if (configVO != null && configVO.getListConfigJson() != null) {
            try {
                JSONObject jsonObject = JSONUtil.parseObj(configVO.getListConfigJson());
                // If the key is missing, get returns null and toString throws. The catch below
                // then logs at info level and null is returned.
                String javascriptFilePath = jsonObject.get("javascriptFilePath").toString();

                // This needs a current HTTP request. getSession() with no arguments creates a
                // session if none exists.
                String rootPath = Toolkit.getRequest().getSession().getServletContext().getRealPath("/");
                if (StringUtils.isNotEmpty(javascriptFilePath)) {
                    javascriptStr = FileUtils.getFileContext(rootPath + javascriptFilePath, "UTF-8");
                }
            } catch (Exception e) {
                LoggerUtil.info(this.getClass(), "获取外部文件脚本代码异常", e);
            }

        }
        return javascriptStr;
    }

    @Override
    public int delDynamicQueryInfo(Map<String, Object> param) throws DynamicQueryException {
        try {

            // Returns the DAO's delete result. Failures are alerted through SysLog and rethrown
            // with their cause.
            return getDynamicQueryDAO(null).delDynamicQueryInfo(param);

        } catch (Exception e) {
            SysLog.alert(this.getClass(), "获取外部文件脚本代码异常", e);
            throw new DynamicQueryException(e);
        }
    }

    @Override
    public List<Map<String, Object>> exports(List<Map<String, Object>> params) throws DynamicQueryException {
        List<Map<String, Object>> results = new ArrayList<>();

        try {
            // A null or empty list returns an empty result without touching the database.
            // Otherwise the whole list is passed to the DAO under the key "XHs".
            if (CollectionUtils.isNotEmpty(params)) {
                Map<String, Object> info = new HashMap<>();
                info.put("XHs", params);
                results = getDynamicQueryDAO(null).findQueryConfigByXhs(info);
            }
        } catch (Exception e) {
            SysLog.alert(this.getClass(), "导出功能失败", e);
            throw new DynamicQueryException(e);
        }
        return results;
    }

    private String getDbUserName(Map<String, Object> param) {
        // The DAO is chosen from param's dataSource, so the user name belongs to that data source.
        Map<String, Object> result = getDynamicQueryDAO(param).getDbUserName();
        String dbUserName = MapUtils.getString(result, "DBUSERNAME");
        return dbUserName;
    }

    /**
     * 根据配置（数据源），获取bean，如果不存在，返回默认实现
     *
     * @param param 包含datasource的参数
     * @return
     */
    private DynamicQueryDAO getDynamicQueryDAO(Map<String, Object> param) {
        // Looks up a bean named after the DAO interface path plus the data-source name. For
        // example, dataSource "jdbc/x" gives ".../DynamicQueryDAO/jdbc/x".
        DynamicQueryDAO dynamicQueryDAO = null;
        String basePackage = "com.fenrito.platform.common.component.queryservice.design.dao.DynamicQueryDAO/";
        if (param != null) {
            String realDattaSourceName = MapUtils.getString(param, "dataSource");
            if (StringUtils.isNotEmpty(realDattaSourceName)) {
                // The cast applies to whatever the lookup returns; a null result leaves
                // dynamicQueryDAO null and triggers the default below.
                dynamicQueryDAO = (DynamicQueryDAO) Toolkit.getSpringBean(basePackage + realDattaSourceName);
            }
        }

        if (dynamicQueryDAO == null) {
            // A null param, an empty dataSource or an unresolved bean all fall back to the
            // "jdbc/default" bean.
            dynamicQueryDAO = (DynamicQueryDAO) Toolkit.getSpringBean(basePackage + "jdbc/default");
        }

        return dynamicQueryDAO;
    }

}
