/*
 * Runs configured SQL statements for a web request and writes or returns the results. The
 * constructor loads the statement and JNDI name by container class and SQL id through DBHelper.
 * The bindWhere methods read request parameters, convert them by JDBC type and add conditions to a
 * NamedQueryHelper, returning a where fragment that callers splice into the text with replaceSql,
 * for example at the #WHERESTRING# placeholder. The execute and get methods then put the working
 * SQL on the query and run it through a JdbcDAO for the JNDI name. They return JSON, an Entity, a
 * list or one row, with paging and ordering taken from the request's rows, page, sort and order
 * parameters.
 */
package com.fenrito.platform.v3.mvc;

import com.fenrito.platform.v3.dts.Entity;
import com.fenrito.platform.v3.util.BracketType;
import com.fenrito.platform.v3.util.ConnectSymbol;
import com.fenrito.platform.v3.util.DateUtils;
import com.fenrito.platform.v3.util.LogicSymbol;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.DatabaseAdapter;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.helper.NamedQueryHelper;
import com.fenrito.platform.v3.util.helper.PagedHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsDateJsonBeanProcessor;

import org.apache.commons.beanutils.DynaBean;

/**
 * 通用SQL-Service帮助类<BR>
 * @ClassName ServiceHelper.java
 */

public class ServiceHelper
{
    /**
     * 页面传入的排序字段只允许由字母、数字、下划线、点和逗号组成
     */
    private static final String SAFE_ORDER_BY = "[\\w.]+(\\s*,\\s*[\\w.]+)*";

    /**
     * 页面传入的排序方式只允许为ASC或DESC
     */
    private static final String SAFE_WAY      = "(?i)asc|desc";

    private HttpServletRequest  request  = null;

    private HttpServletResponse response = null;

    /**
     * Collects every bound condition value. setSqlId replaces it with an empty helper, and
     * clearSql sets it to null, after which binding or executing needs setSqlId first.
     */
    private NamedQueryHelper    query    = null;

    /**
     * Only the constructor uses sqlId to load configSql; setSqlId changes the id but loads
     * nothing.
     */
    private String              sqlId    = null;

    private Class<?>            clazz    = null;

    /**
     * Stays null when the constructor receives an empty sqlId, so bindPagedHelper and bindOrderBy
     * need a non-empty sqlId at construction.
     */
    private ConfigSql           configSql;

    /**
     * Working copy of the statement. replaceSql edits it in place, so each placeholder can be
     * replaced only once for this instance.
     */
    private String              sql;

    /**
     * Handed to each JdbcDAO created by the execute and get methods.
     */
    private String              jndi;

    /**
     *
     * <p>
     * 构造函数.
     * </p>
     * @param request 请求对象
     * @param response 响应对象
     * @param clazz 容器类
     * @param sqlId SQL标识
     */
    public ServiceHelper(HttpServletRequest request, HttpServletResponse response, Class<?> clazz, String sqlId)
    {
        this.clazz = clazz;
        this.query = new NamedQueryHelper();
        this.request = request;
        this.response = response;
        // A null response is accepted; only getWriter, getOut and write need it.
        if(this.response != null)
        {
            this.response.setCharacterEncoding("UTF-8");
        }
        this.sqlId = sqlId;
        // With an empty sqlId the statement must be supplied later through setSql.
        if(!StringUtils.isEmpty(this.sqlId))
        {
            this.configSql = DBHelper.getConfigSql(this.clazz, this.sqlId);
            this.sql = configSql.getSql();
            this.jndi = configSql.getJndi();
        }
    }

    /**
     * 重新替换SQL语句<BR>
     * @param sql
     */
    public void setSql(String sql)
    {
        this.sql = sql;
    }

    /**
     * 获取请求对象
     * @return
     */
    public HttpServletRequest getRequest()
    {
        return this.request;
    }

    /**
     * 获取NamedQueryHelper对象
     * @return
     */
    public NamedQueryHelper getQuery()
    {
        return this.query;
    }

    /**
     * 获取SQLid
     * @return
     */
    public String getSqlId()
    {
        return this.sqlId;
    }

    /**
     * 设置SQLId<BR>
     * @param sqlId
     */
    public void setSqlId(String sqlId)
    {
        // Starts a fresh set of bindings, but sql, jndi and configSql keep the values loaded at
        // construction.
        this.query = new NamedQueryHelper();
        this.sqlId = sqlId;
    }

    public void clearSql()
    {
        this.query = null;
        this.sqlId = null;
    }

    /**
     * 将参数值按照<code>Connect Symbol.And</code>方式绑定到<code>NamedQueryHelper</code>对象上,<BR>
     * 支持的SQL类型的如下表所示：
     * <table border ="1" cellpadding="0" cellspacing ="0" >
     *  <tr><th>SQL类型</th><th>说明</th></tr>
     *  <tr><td>12</td><td>字符串类型</td></tr>
     *  <tr><td>91</td><td>日期类型</td></tr>
     *  <tr><td>4</td><td>整数类型</td></tr>
     *  <tr><td>6</td><td>浮点类型</td></tr>
     * </table>
     * @param column 字段名称
     * @param type SQL类型
     * @param symbol 逻辑符号<B>
     * @return
     */
    public String bindWhere(String column, int type, LogicSymbol symbol)
    {
        return this.bindWhere(column, type, symbol, ConnectSymbol.And);
    }

    /**
     * 将参数值按照<code>Connect Symbol.And</code>方式绑定到<code>NamedQueryHelper</code>对象上,<BR>
     * 支持的SQL类型的如下表所示：
     * <table border ="1" cellpadding="0" cellspacing ="0" >
     *  <tr><th>SQL类型</th><th>说明</th></tr>
     *  <tr><td>12</td><td>字符串类型</td></tr>
     *  <tr><td>91</td><td>日期类型</td></tr>
     *  <tr><td>4</td><td>整数类型</td></tr>
     *  <tr><td>6</td><td>浮点类型</td></tr>
     * </table>
     * @param paramName 页面参数名称
     * @param column 字段名称
     * @param type SQL类型
     * @param symbol 逻辑符号<B>
     * @return
     */
    public String bindWhere(String paramName, String column, int type, LogicSymbol symbol)
    {
        return this.bindWhere(paramName, column, type, symbol, ConnectSymbol.And);
    }

    /**
     * 绑定where参数<code>NamedQueryHelper</code><BR>
     * @param column
     * @param value
     * @param symbol
     * @return
     */
    public String bindWhereValue(String column, String value, LogicSymbol symbol)
    {
        // The three-argument bindWhereValue overloads call DBHelper without a connect symbol,
        // leaving that choice to DBHelper. Numbers bind as NUMERIC, strings as VARCHAR and dates
        // as DATE.
        return DBHelper.bindWhere(this.query, column, value, Types.VARCHAR, symbol);
    }

    /**
     * 将参数绑定到<code>NamedQueryHelper</code>对象上<BR>
     * @param column 字段名称
     * @param value 参数值
     * @param symbol 逻辑符号
     * @return
     */
    public String bindWhereValue(String column, Number value, LogicSymbol symbol)
    {
        return DBHelper.bindWhere(this.query, column, value, Types.NUMERIC, symbol);
    }

    /**
     * 将参数绑定到<code>NamedQueryHelper</code>对象上<BR>
     * @param column 字段名称
     * @param value 参数值
     * @param symbol 逻辑符号
     * @return
     */
    public String bindWhereValue(String column, Date value, LogicSymbol symbol)
    {
        return DBHelper.bindWhere(this.query, column, value, Types.DATE, symbol);
    }

    /**
     * 替换Sql语句<BR>
     * @param target String型,目标替换字符串<br/>
     * @param replacement String型,替换字串<br/>
     * @return 该对象自身的引用<BR>
     */
    public ServiceHelper replaceSql(String target, String replacement)
    {
        // String.replace swaps every literal occurrence, with no regex, and a null sql throws
        // here. Returning this allows chaining, for example replaceSql(where).bindSql().
        this.sql = this.sql.replace(target, replacement);
        return this;
    }

    /**
     * 替换条件字串<br/>
     * @param replacement String型,条件字串<br/>
     * @return 该对象自身的引用<BR>
     */
    public ServiceHelper replaceSql(String replacement)
    {
        return this.replaceSql("#WHERESTRING#", replacement);
    }

    /**
     * 绑定分页帮助对象<BR>
     * @return
     */
    public PagedHelper bindPagedHelper()
    {
        // Page size defaults to 10 and page to 1 when the parameters are absent. A non-numeric
        // rows or page value throws NumberFormatException from parseInt.
        PagedHelper                 helper   = new PagedHelper();
        String                      pageSize = this.request.getParameter("rows");
        String                      current  = this.request.getParameter("page");
        String                      orderBy  = this.request.getParameter("sort");
        String                      way      = this.request.getParameter("order");
        if(!StringUtils.isEmpty(pageSize))
            helper.setPageSize(Integer.parseInt(pageSize));
        else
            helper.setPageSize(10);

        if(!StringUtils.isEmpty(current))
            helper.setCurrent(Integer.parseInt(current));
        else
            helper.setCurrent(1);

        // A configured order clause wins, and the request's sort and order are then ignored.
        if(!StringUtils.isEmpty(this.configSql.getOrderby()))
        {
            helper.setOrderByAndWay(this.configSql.getOrderby());
        }
        else
        {
            // The pattern is tested on the trimmed text, but the untrimmed value is stored. For
            // example, "a.name, id" is accepted, while "name desc" is rejected because whitespace
            // is allowed only around commas.
            if(!StringUtils.isEmpty(orderBy) && orderBy.trim().matches(SAFE_ORDER_BY))
                helper.setOrderBy(orderBy);
            // A non-matching order value, such as "up", leaves the way unset rather than failing.
            if(!StringUtils.isEmpty(way) && way.trim().matches(SAFE_WAY))
                helper.setWay(way);
        }
        return helper;
    }

    /**
     * 绑定排序参数<BR>
     * @param helper
     * @return 排序字串
     */
    public String bindOrderBy(PagedHelper helper)
    {
        // The combined order-and-way string takes priority. A sort without a way gives " ORDER BY
        // id  " with an empty second slot.
        if(!StringUtils.isEmpty(helper.getOrderByAndWay()))
            return String.format(" ORDER BY %1$s ", helper.getOrderByAndWay());
        if(!StringUtils.isEmpty(helper.getOrderBy()))
            return String.format(" ORDER BY %1$s %2$s ", helper.getOrderBy(),
                                 helper.getWay() == null ? "" : helper.getWay());

        return "";
    }

    /**
     * 绑定排序参数<BR>
     * @return 排序字串
     */
    public String bindOrderBy()
    {
        // This variant reads the request directly instead of a PagedHelper. An invalid way is
        // dropped, so sort=id&order=up gives " ORDER BY id  ".
        if(!StringUtils.isEmpty(this.configSql.getOrderby()))
            return String.format(" ORDER BY %1$s ", this.configSql.getOrderby());
        String                      orderBy = this.request.getParameter("sort");
        String                      way     = this.request.getParameter("order");
        if(!StringUtils.isEmpty(orderBy) && orderBy.trim().matches(SAFE_ORDER_BY))
            return String.format(" ORDER BY %1$s %2$s ", orderBy,
                                 way == null || !way.trim().matches(SAFE_WAY) ? "" : way);
        return "";
    }

    /**
     * 绑定SQL语句和参数<BR>
     */
    public void bindSql()
    {
        this.query.setUsql(this.sql);
    }

    /**
     * 执行分页查询语句<BR>
     * @param connection 数据库连接对象(Connection)
     * @param key ---计算记录数列名
     * @return String型,JSON数据
     */
    public String executePagedSQL(Connection connection, String key)
    {
        // The helper is built first, so bad paging parameters fail before any database work.
        PagedHelper                 helper = this.bindPagedHelper();
        this.bindSql();
        String                      result = "";
        JdbcDAO                     dao;
        try
        {
            dao = new JdbcDAO(this.jndi);
            // The count runs against the query while it still holds the unpaged SQL. Only
            // afterwards is the query text swapped for the database-specific paged form.
            int                 count = DBHelper.queryCount(connection, dao, this.query, key);
            this.query.setUsql(DatabaseAdapter.adapting(this.sql, helper, dao.getDatabaseType()));
            List<DynaBean>      list = dao.getListValue(connection, this.query);

            // The JSON has the shape {"total":count,"rows":[...]}. java.sql.Date values go through
            // JsDateJsonBeanProcessor rather than default bean serialization.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("total", count);
            map.put("rows", list);

            JsonConfig          jsonConfig = new JsonConfig();
            jsonConfig.registerJsonBeanProcessor(java.sql.Date.class, new JsDateJsonBeanProcessor());

            result = JSONObject.fromObject(map, jsonConfig).toString();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new PlatformException("执行分页语句出错!");
        }
        return result;
    }

    /**
     * 执行分页查询语句<BR>
     * @param connection 数据库连接对象(Connection)
     * @param key ---计算记录数列名
     * @return <code>Entity</code>对象
     */
    public Entity getPagedResult(Connection connection, String key)
    {
        PagedHelper                 helper = this.bindPagedHelper();
        this.bindSql();
        JdbcDAO                     dao;
        try
        {
            dao = new JdbcDAO(this.jndi);
            int count = DBHelper.queryCount(connection, dao, this.query, key);
            // Unlike executePagedSQL, this call does not pass the DAO's database type to
            // DatabaseAdapter.adapting.
            this.query.setUsql(DatabaseAdapter.adapting(this.sql, helper));
            List<DynaBean>      list = dao.getListValue(connection, this.query);
            Entity              entity = new Entity();
            // The result is returned as an Entity holding total and rows rather than as JSON text.
            entity.put("total", Integer.valueOf(count));
            entity.put("rows", list);

            return entity;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new PlatformException("执行分页语句出错!");
        }
    }

    /**
     * 执行非分页查询语句<BR>
     * @param connection 数据库连接对象（Connection）
     * @return String型,JSON数据
     */
    public String executeQuerySQL(Connection connection)
    {
        this.bindSql();
        JdbcDAO                     dao;
        String                      result = "";
        try
        {
            dao = new JdbcDAO(this.jndi);
            // #ORDERSTRING# is replaced in the working SQL itself, so a later call on this
            // instance finds no placeholder and keeps the first ordering. The query text is then
            // set again so that it holds the replaced statement.
            this.replaceSql("#ORDERSTRING#", this.bindOrderBy());
            this.query.setUsql(this.sql);
            List<DynaBean>      list = dao.getListValue(connection, this.query);

            JsonConfig          jsonConfig = new JsonConfig();
            jsonConfig.registerJsonBeanProcessor(java.sql.Date.class, new JsDateJsonBeanProcessor());

            // A JSON array of rows is produced, with no total count.
            result = JSONArray.fromObject(list, jsonConfig).toString();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new PlatformException("执行查询语句出错!");
        }
        return result;
    }

    /**
     * 执行非分页查询语句<BR>
     * @param connection 数据库连接对象（Connection）
     * @return List<DynaBean>对象
     */
    public List<DynaBean> getListValue(Connection connection)
    {
        this.bindSql();
        JdbcDAO                     dao;
        List<DynaBean>              list = null;
        try
        {
            dao = new JdbcDAO(this.jndi);
            // Same ordering and placeholder handling as executeQuerySQL, returning the raw
            // DynaBean rows.
            this.replaceSql("#ORDERSTRING#", this.bindOrderBy());
            this.query.setUsql(this.sql);
            list = dao.getListValue(connection, this.query);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new PlatformException("执行查询语句出错!");
        }
        return list;
    }

    /**
     * 执行获取单行数据语句<BR>
     * @param connection 数据库连接对象（Connection）
     * @return <code>DynaBean</code>对象
     */
    public DynaBean getSingleRow(Connection connection)
    {
        this.bindSql();
        JdbcDAO dao;
        DynaBean                    bean = null;
        try
        {
            dao = new JdbcDAO(this.jndi);
            // Any #ORDERSTRING# placeholder is also filled here, before the DAO's getSingleRow
            // decides which row to return.
            this.replaceSql("#ORDERSTRING#", this.bindOrderBy());
            this.query.setUsql(this.sql);
            bean = dao.getSingleRow(connection, this.query);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new PlatformException("执行获取单行数据语句出错!");
        }
        return bean;
    }

    /**
     * 获取PrintWriter对象<BR>
     * @return PrintWriter对象
     */
    public PrintWriter getWriter()
    {
        // The servlet API does not allow both getWriter and getOut on one response, so a handler
        // should use only one of them.
        try
        {
            return this.response.getWriter();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            throw new PlatformException("获取PrintWriter对象出错了!");
        }
    }

    /**
     * 获取OutputStream对象<BR>
     * @return OutputStream对象
     */
    public OutputStream getOut()
    {
        try
        {
            return this.response.getOutputStream();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            throw new PlatformException("获取OutputStream对象出错了!");
        }
    }

    public void write(String str)
    {
        // Writes through the response writer without flushing it.
        this.getWriter().write(str);
    }

    /**
     * 将参数值按照指定连接符且<code>BracketType.NONE</code>方式绑定到<code>NamedQueryHelper</code>对象上,<BR>
     * 支持的SQL类型的如下表所示：
     * <table border ="1" cellpadding="0" cellspacing ="0" >
     *  <tr><th>SQL类型</th><th>说明</th></tr>
     *  <tr><td>12</td><td>字符串类型</td></tr>
     *  <tr><td>91</td><td>日期类型</td></tr>
     *  <tr><td>4</td><td>整数类型</td></tr>
     *  <tr><td>6</td><td>浮点类型</td></tr>
     * </table>
     * @param column 字段名称
     * @param type SQL类型
     * @param logicSymbol 逻辑符号<B>
     * @param connectSymbol 连接符<B>
     * @return
     */
    public String bindWhere(String column, int type, LogicSymbol logicSymbol, ConnectSymbol connectSymbol)
    {
        return this.bindWhere(column, type, logicSymbol, connectSymbol, BracketType.NONE);
    }

    /**
     * 将参数值按照指定连接符和括号类型绑定到<code>NamedQueryHelper</code>对象上,<BR>
     * 支持的SQL类型的如下表所示：
     * <table border ="1" cellpadding="0" cellspacing ="0" >
     *  <tr><th>SQL类型</th><th>说明</th></tr>
     *  <tr><td>12</td><td>字符串类型</td></tr>
     *  <tr><td>91</td><td>日期类型</td></tr>
     *  <tr><td>4</td><td>整数类型</td></tr>
     *  <tr><td>6</td><td>浮点类型</td></tr>
     * </table>
     * @param column 字段名称
     * @param type SQL类型
     * @param logicSymbol 逻辑符号<B>
     * @param connectSymbol 连接符<B>
     * @param bracketType 括号类型
     * @return
     */
    public String bindWhere(String column, int type, LogicSymbol logicSymbol,
                            ConnectSymbol connectSymbol, BracketType bracketType)
    {
        // In this overload the request parameter has the same name as the column.
        String              value = this.request.getParameter(column);
        return this.bindWhereByValue(column, value, type, logicSymbol, connectSymbol, bracketType);
    }

    /**
     * 将参数值按照指定连接符且<code>BracketType.NONE</code>方式绑定到<code>NamedQueryHelper</code>对象上,<BR>
     * 支持的SQL类型的如下表所示：
     * <table border ="1" cellpadding="0" cellspacing ="0" >
     *  <tr><th>SQL类型</th><th>说明</th></tr>
     *  <tr><td>12</td><td>字符串类型</td></tr>
     *  <tr><td>91</td><td>日期类型</td></tr>
     *  <tr><td>4</td><td>整数类型</td></tr>
     *  <tr><td>6</td><td>浮点类型</td></tr>
     * </table>
     * @param paramName 页面查询字段名称
     * @param column 数据库字段名称
     * @param type SQL类型
     * @param logicSymbol 逻辑符号<B>
     * @param connectSymbol 连接符<B>
     * @return
     */
    public String bindWhere(String paramName, String column, int type, LogicSymbol logicSymbol,
                            ConnectSymbol connectSymbol)
    {
        return this.bindWhere(paramName, column, type, logicSymbol, connectSymbol, BracketType.NONE);
    }

    /**
     * 将参数值按照指定连接符和括号类型绑定到<code>NamedQueryHelper</code>对象上,<BR>
     * 支持的SQL类型的如下表所示：
     * <table border ="1" cellpadding="0" cellspacing ="0" >
     *  <tr><th>SQL类型</th><th>说明</th></tr>
     *  <tr><td>12</td><td>字符串类型</td></tr>
     *  <tr><td>91</td><td>日期类型</td></tr>
     *  <tr><td>4</td><td>整数类型</td></tr>
     *  <tr><td>6</td><td>浮点类型</td></tr>
     * </table>
     * @param paramName 页面查询字段名称
     * @param column 数据库字段名称
     * @param type SQL类型
     * @param logicSymbol 逻辑符号<B>
     * @param connectSymbol 连接符<B>
     * @param bracketType 括号类型<B>
     * @return
     */
    public String bindWhere(String paramName, String column, int type, LogicSymbol logicSymbol,
                            ConnectSymbol connectSymbol, BracketType bracketType)
    {
        // In this overload the request parameter name and the database column can differ.
        String              value = this.request.getParameter(paramName);
        return this.bindWhereByValue(column, value, type, logicSymbol, connectSymbol, bracketType);
    }

    /**
     * 按照条件将参数值绑定到<code>NamedQueryHelper</code>对象，并返回Where字串<BR>
     * @param column 数据库字段名
     * @param value 参数值
     * @param type JDBC中的类型
     * @param logicSymbol 逻辑符号
     * @param connectSymbol 连接符号
     * @param bracketType 括号类型
     * @return Where字串
     */
    private String bindWhereByValue(String column, String value, int type, LogicSymbol logicSymbol,
                                    ConnectSymbol connectSymbol, BracketType bracketType)
    {
        // A null or empty parameter adds no condition and returns "", so an optional search field
        // drops out of the where clause. Values are trimmed before conversion.
        if(!StringUtils.isEmpty(value))
        {
            value = value.trim();
            if(type == Types.VARCHAR)// 12
                return this.bindWhereValue(column, value, logicSymbol, connectSymbol, bracketType);
            if(type == Types.DATE)// 91
            {
                // Date values go through parseDate so that partial dates widen to range bounds,
                // depending on the comparison.
                Date            d = this.parseDate(value, logicSymbol);
                return this.bindWhereValue(column, d, logicSymbol, connectSymbol, bracketType);
            }
            if(type == Types.INTEGER)// 4
            {
                // For example, type 4 with " 42 " binds Integer 42 as NUMERIC. Non-numeric text
                // throws NumberFormatException to the caller.
                Integer         i = Integer.valueOf(value);
                return this.bindWhereValue(column, i, logicSymbol, connectSymbol, bracketType);
            }
            if(type == Types.FLOAT)// 6
            {
                Float           f = Float.valueOf(value);
                return this.bindWhereValue(column, f, logicSymbol, connectSymbol, bracketType);
            }
            // Any other type code binds the trimmed value as a string.
            return this.bindWhereValue(column, value, logicSymbol, connectSymbol, bracketType);
        }
        return "";
    }

    /**
     * 按照指定连接符将参数绑定到<code>NamedQueryHelper</code>对象上<BR>
     * @param column 字段名称
     * @param value 参数值
     * @param logicSymbol 逻辑符号
     * @param connectSymbol 连接符号
     * @return
     */
    public String bindWhereValue(String column, String value, LogicSymbol logicSymbol, ConnectSymbol connectSymbol)
    {
        // The four-argument overloads pass the connect symbol to DBHelper and leave bracketing to
        // it.
        return DBHelper.bindWhere(this.query, column, value, Types.VARCHAR, logicSymbol, connectSymbol);
    }

    /**
     * 按照指定连接符将参数绑定到<code>NamedQueryHelper</code>对象上<BR>
     * @param column 字段名称
     * @param value 参数值
     * @param logicSymbol 逻辑符号<B>
     * @param connectSymbol 连接符号<B>
     * @return
     */
    public String bindWhereValue(String column, Number value, LogicSymbol logicSymbol, ConnectSymbol connectSymbol)
    {
        return DBHelper.bindWhere(this.query, column, value, Types.NUMERIC, logicSymbol, connectSymbol);
    }

    /**
     * 按照指定连接符将参数绑定到<code>NamedQueryHelper</code>对象上<BR>
     * @param column 字段名称
     * @param value 参数值
     * @param logicSymbol 逻辑符号<B>
     * @param connectSymbol 连接符号<B>
     * @return
     */
    public String bindWhereValue(String column, Date value, LogicSymbol logicSymbol, ConnectSymbol connectSymbol)
    {
        return DBHelper.bindWhere(this.query, column, value, Types.DATE, logicSymbol, connectSymbol);
    }

    /**
     * 根据括号的位置将参数绑定到<code>NamedQueryHelper</code>对象上<BR>
     * @param column 字段名称
     * @param value 参数值
     * @param logicSymbol 逻辑符号<B>
     * @param connectSymbol 连接符号<B>
     * @param bracketType 括号类型
     * @return
     */
    public String bindWhereValue(String column, String value, LogicSymbol logicSymbol,
                                 ConnectSymbol connectSymbol, BracketType bracketType)
    {
        // The five-argument overloads also pass the bracket type, which lets a caller open or
        // close a group of conditions.
        return DBHelper
            .bindWhere(this.query, column, value, Types.VARCHAR, logicSymbol, connectSymbol, bracketType);
    }

    /**
     * 根据括号的位置将参数绑定到<code>NamedQueryHelper</code>对象上<BR>
     * @param column 字段名称
     * @param value 参数值
     * @param logicSymbol 逻辑符号<B>
     * @param connectSymbol 连接符号
     * @param bracketType 括号类型<B>
     * @return
     */
    public String bindWhereValue(String column, Number value, LogicSymbol logicSymbol,
                                 ConnectSymbol connectSymbol, BracketType bracketType)
    {
        return DBHelper
            .bindWhere(this.query, column, value, Types.NUMERIC, logicSymbol, connectSymbol, bracketType);
    }

    /**
     * 根据括号的位置将参数绑定到<code>NamedQueryHelper</code>对象上<BR>
     * @param column 字段名称
     * @param value 参数值
     * @param logicSymbol 逻辑符号<B>
     * @param connectSymbol 连接符号
     * @param bracketType 括号类型
     * @return
     */
    public String bindWhereValue(String column, Date value, LogicSymbol logicSymbol,
                                 ConnectSymbol connectSymbol, BracketType bracketType)
    {
        return DBHelper.bindWhere(this.query, column, value, Types.DATE, logicSymbol, connectSymbol, bracketType);
    }

    /**
     * 解析时间
     * @param value
     * @param logicSymbol
     * @return
     */
    private Date parseDate(String value, LogicSymbol logicSymbol)
    {
        // A value in yyyy-M-d form widens to the start of that day for >= and to its end for <=. A
        // yyyy-M value widens to the first or last day of the month, and a yyyy value to the start
        // or end of the year. Other comparisons, or longer values with a time, keep the parsed
        // date as is.
        if(StringUtils.isEmpty(value))
            return null;

        Date                        date = DateUtils.parseDate(value);
        if(value.matches("\\d{4}-\\d{1,2}-\\d{1,2}"))
        {
            if(LogicSymbol.GreaterOrEquals == logicSymbol)
                date = DateUtils.setTimeToBegin(date);
            if(LogicSymbol.LesserOrEquals == logicSymbol)
                date = DateUtils.setTimeToEnd(date);
        }
        else if(value.matches("\\d{4}-\\d{1,2}"))
        {
            if(LogicSymbol.GreaterOrEquals == logicSymbol)
                date = DateUtils.setFirstDayOfMonth(date, true);
            if(LogicSymbol.LesserOrEquals == logicSymbol)
                date = DateUtils.setLastDayOfMonth(date, true);
        }
        else if(value.matches("\\d{4}"))
        {
            if(LogicSymbol.GreaterOrEquals == logicSymbol)
                date = DateUtils.setFirstMonthOfYear(date, true);
            if(LogicSymbol.LesserOrEquals == logicSymbol)
                date = DateUtils.setEndOfYear(date, true);
        }
        return date;
    }
}
