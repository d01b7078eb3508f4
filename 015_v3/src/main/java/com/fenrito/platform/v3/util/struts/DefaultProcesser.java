/*
 * Runs the create, read, update and delete steps of a Struts dynamic form bound to one configured
 * table, and returns each outcome as a FormResult. Each public action first calls a before hook
 * through fireBeforeEvent; its boolean result gates the main work. The action then calls the
 * matching after hook through fireAfterEvent. Insert, update and delete run in one JDBC
 * transaction that the after hook shares, and they are guarded by a one-time token that is
 * refreshed and copied into every result. By default the before hooks allow everything, while the
 * insert, update and delete after hooks write a change record when change control is switched on.
 */
package com.fenrito.platform.v3.util.struts;

import com.fenrito.platform.v3.util.CloseUtils;
import com.fenrito.platform.v3.util.bgls.TComnBglsService;
import com.fenrito.platform.v3.util.dao.DataTable;
import com.fenrito.platform.v3.util.dao.FormBeanDAO;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.exception.PlatformException;
import com.fenrito.platform.v3.util.resources.Configuration;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.RequestUtils;

public class DefaultProcesser implements IProcesserListener
{
    /**
     * Shared by every instance, so log output from subclasses is also filed under this class's
     * logger.
     */
    protected static Logger LOG = Logger.getLogger(DefaultProcesser.class);

    /**
     * One token processor is shared by all instances and requests, and the token helper methods
     * near the end of the class delegate to it.
     */
    protected static TokenProcessor token = TokenProcessor.getInstance();

    /**
     * 初始化表操作表单
     */
    public FormResult init(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // If beforeInit returns false, the form is neither reset nor filled, yet the after hook,
        // the token refresh and the success result below still run, so the result carries whatever
        // the form already held.
        boolean go = fireBeforeEvent("beforeInit", mapping, form, request, response, null);
        if (go)
        {
            StrutsDynaForm sdf = (StrutsDynaForm) form;
            // Reset comes first so values left from an earlier request are cleared before
            // parameters and init rules write into the form.
            sdf.reset(mapping, request);

            // Request parameters are copied into the form only when the client sends
            // initFormRequest=true; otherwise only the configured init rules fill it.
            if ("true".equals(request.getParameter("initFormRequest")))
            {
                RequestUtils.populate(sdf, request);
            }

            processInit(sdf, request, response);
        }
        fireAfterEvent("afterInit", mapping, form, request, response, null);
        // A new token is saved on every init, so the client must use the token from this result on
        // its next insert, update or delete.
        saveToken(request);
        StrutsDynaForm sdf = (StrutsDynaForm) form;
        FormConfig config = sdf.getConfig();

        // The result is filled from the form's current map even when beforeInit stopped the work.
        FormResult result = new FormResult("init");
        for (DataTable.DataTableColumn key : config.getKeys())
        {
            result.addPrimaryKey(key.getName());
        }
        result.setPath(config.getUri());
        String message = "初始化成功!";
        result.setOperateResult("success");
        result.setMessage(message);
        result.setData(sdf.getMap());

        // Reads the token from the request attribute under the Struts token key, not from the
        // session, so saveToken must have stored it there for the client to receive a usable
        // value.
        result.setToken((String) request.getAttribute("org.apache.struts.action.TOKEN"));
        return result;
    }

    /**
     * 显示表操作表单
     */
    public FormResult show(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // Lookup order is: key values already in the form, then key values in request parameters,
        // then q_ query parameters, then the configured query data, and finally a fresh init when
        // no row was found.
        StrutsDynaForm sdf = (StrutsDynaForm) form;
        FormConfig config = sdf.getConfig();

        boolean go = fireBeforeEvent("beforeShow", mapping, form, request, response, null);
        FormResult result = null;
        if (go)
        {
            // 首先判断主键有无值(从表单中读出，用户可能将主键值放入表单中)
            // 如果有值，直接去数据库读取数据
            boolean existsData = false;
            DynaBean bean = null;
            // The form path wins when every key column has a non-empty value in the form; the
            // request is checked only if the form check fails.
            if (allKeyHasValue(sdf, config))
            {
                bean = new FormBeanDAO(config.getDataSource()).getRowByKey(null, config.getTable(), sdf.getMap());
            }
            else if (allKeyHasValue(request, config))
            { // 通过主键赋值的方式获得
                // The whole parameter map is passed in, so the DAO is given every request
                // parameter, key columns included.
                bean = new FormBeanDAO(config.getDataSource()).getRowByKey(null, config.getTable(), getParameterMap(request));
            }

            if (bean != null)
            { // 通过主键找到了
                existsData = true;
                // 将数据赋值
                sdf.copyProperties(bean);
            }
            else
            { // 找不到，通过获取查询条件和配置信息组装出来的查询条件找数据
                // For example, a request with q_NAME=abc and page=2 gives the map {NAME=abc}, and
                // only that is used as a column filter.
                Map<String, String> qParameter = getQParameterMap(request);
                if (qParameter.size() > 0)
                { // 有指定的前端查询字段
                    bean = new FormBeanDAO(config.getDataSource()).getRowByColumns(null, config.getTable(), qParameter);
                    if (bean != null)
                    {
                        existsData = true;
                        sdf.copyProperties(bean);
                    }
                }
            }
            if (!existsData)
            {
                // 判断有无存在系统配置数据
                Map<String, String> queryDatas = config.getQueryDataConfigs();
                // A null or empty query-data map skips this fallback and leads straight to init.
                if (queryDatas != null && queryDatas.size() > 0)
                {
                    bean = new FormBeanDAO(config.getDataSource()).getRowByColumns(null, config.getTable(), queryDatas);
                    // bean为空就去新增，不为空就 查询
                    if (bean != null)
                    {
                        existsData = true;
                        sdf.copyProperties(bean);
                    }
                }
            }
            // When nothing was found, init runs its own beforeInit and afterInit hooks and saves
            // its own token, so the result is an init-type result rather than a show result.
            if (!existsData)
            {
                // 没有找到数据，执行初始化
                result = init(mapping, form, request, response);
            }
            else
            {
                result = new FormResult("show");
                for (DataTable.DataTableColumn key : config.getKeys())
                {
                    result.addPrimaryKey(key.getName());
                }
                result.setPath(config.getUri());
                String message = "初始化成功!";
                result.setOperateResult("success");
                result.setMessage(message);
                result.setData(sdf.getMap());
            }
        }
        fireAfterEvent("afterShow", mapping, form, request, response, null);
        // This second save replaces any token init just saved, and the token copied below
        // overwrites the one init placed in its result.
        saveToken(request);
        // When beforeShow returns false no result is built, so the caller receives null.
        if (result != null)
        {
            result.setToken((String) request.getAttribute("org.apache.struts.action.TOKEN"));
        }
        return result;
    }

    /**
     * 保存数据方法
     */
    public FormResult save(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        StrutsDynaForm sdf = (StrutsDynaForm) form;
        FormConfig config = sdf.getConfig();
        boolean go = fireBeforeEvent("beforeSave", mapping, form, request, response, null);
        FormResult result = null;
        if (go)
        {
            // When all key values are present, the key check decides between update and insert;
            // without full keys, insert generates the missing keys.
            if (allKeyHasValue(sdf, config))
            {// 有主键
                FormBeanDAO dao = new FormBeanDAO(config.getDataSource());
                boolean isExists = dao.isExistsByKey(null, config.getTable(), sdf.getMap());
                if (isExists)
                {
                    // SAVE_TYPE is left on the request so hooks and later code can tell which path
                    // save chose.
                    request.setAttribute("SAVE_TYPE", "update");
                    result = update(mapping, form, request, response);
                }
                else
                { // 用户指定了主键，按照指定的同时去插入不去生成
                    request.setAttribute("SAVE_TYPE", "insert");
                    // An insert with caller-supplied keys skips key generation, because insert
                    // only generates keys that are empty.
                    result = insert(mapping, form, request, response);
                }
            }
            else
            {
                request.setAttribute("SAVE_TYPE", "insert");
                result = insert(mapping, form, request, response);
            }
        }
        // afterSave runs even when beforeSave stopped the work, and result is then still null.
        fireAfterEvent("afterSave", mapping, form, request, response, null);

        // The indexing step looks only at form values, not at result, so it is reached after a
        // failed or skipped write as long as afterSave returns normally.
        String needIndex = sdf.getString("NEEDINDEX");
        if (StringUtils.isNotEmpty(needIndex) && "true".equals(needIndex))
        { // 如果表单中有  NEEDINDEX  且等于 true，则同时执行solr索引
            String jsmk = sdf.getString("JSMK");
            if (StringUtils.isNotEmpty(jsmk))
            {
                try
                {
                    // The indexing class is found by reflection at run time, so this module
                    // compiles and runs without it on the classpath.
                    Class<?> excuteSolr = Class.forName("com.fenrito.common.kit.solr.professer.ExcuteSolr");
                    // Calls the static method with the form's XH and JSMK values and the literal
                    // SAVE; null is the receiver because the method is static.
                    excuteSolr.getMethod("excute", new Class[] { String.class, String.class, String.class }).invoke(null, new Object[] { sdf.getString("XH"), jsmk, "SAVE" });
                }
                catch (Exception e)
                {
                    // Every failure here, including one thrown inside the invoked method, is
                    // logged with the same class-not-found text and is not rethrown, so save still
                    // returns its result.
                    LOG.error("没有找到com.fenrito.common.kit.solr.professer.ExcuteSolr类");
                }
            }

        }

        return result;
    }

    /**
     * 新增行
     */
    public FormResult insert(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        StrutsDynaForm sdf = (StrutsDynaForm) form;
        FormConfig config = sdf.getConfig();
        FormResult result = new FormResult("insert");
        for (DataTable.DataTableColumn key : config.getKeys())
        {
            result.addPrimaryKey(key.getName());
        }
        result.setPath(config.getUri());
        String message = "";
        // Passing true consumes the token on a valid check, so a second submit of the same page
        // fails here before any connection is opened.
        if (!isTokenValid(request, true))
        { // 已经提交过了
            // Clearing and then saving gives the client a fresh token in the fail result, so a
            // real retry can go through.
            resetToken(request);
            saveToken(request);
            message = "重复更新!";
            request.setAttribute("ACTION_ERROR", message);
            result.setOperateResult("fail");
            result.setMessage(message);
            result.setToken((String) request.getAttribute("org.apache.struts.action.TOKEN"));
            return result;
        }
        Connection connection = null;
        try
        {
            // 获取数据库连接
            connection = new JdbcDAO(config.getDataSource()).getConnection();
            // Auto-commit is turned off so the key generation, the insert and the afterInsert
            // change record all commit or roll back as one unit.
            connection.setAutoCommit(false);
            // 执行before insert fire 如果返回为false则跳过插入操作
            boolean go = this.fireBeforeEvent("beforeInsert", mapping, form, request, response, connection);
            if (go)
            {
                // 首先，判断该表单是否将所有非空字段都设定了有效值
                // 如果没有，返回失败结果
                Set<String> temp = new HashSet<String>();
                // Key columns are left out because insert can generate them; only non-nullable,
                // non-key columns must already hold a non-empty value.
                for (DataTable.DataTableColumn dtc : config.getDataTable().getColMaps().values())
                {
                    if (!dtc.isNullable() && !dtc.isPrimaryKey())
                    {
                        Object o = sdf.get(dtc.getName());
                        if (o == null || StringUtils.isEmpty(o.toString()))
                        {
                            // Column titles are collected into a set, so the message lists each
                            // missing column once and in no set order.
                            temp.add(dtc.getTitle());
                        }
                    }
                }
                if (temp.size() > 0)
                {
                    message = "没有为非空字段" + temp.toString() + "设置值，无法进行保存操作";
                    result.setOperateResult("fail");
                    result.setMessage(message);
                    // This return still passes through finally, which closes the connection and
                    // saves a new token before the result goes out.
                    return result;
                }

                // 判断所有主键是否都被设定值了
                if (!allKeyHasValue(sdf, config))
                {
                    // 有未被设定过值的主键,按生成规则为其赋值
                    for (DataTable.DataTableColumn dtc : config.getKeys())
                    {
                        String name = dtc.getName();
                        Object o = sdf.get(name);
                        if (o == null || StringUtils.isEmpty(o.toString()))
                        { // 这里需要为他进行主键赋值
                            // A key column with no generation rule makes processKeyGenerate throw,
                            // and the catch below then rolls back and returns an exception result.
                            processKeyGenerate(sdf, dtc, config, connection);
                        }
                    }
                }
                // 执行插入操作～
                FormBeanDAO dao = new FormBeanDAO(config.getDataSource());
                String bgzt = request.getParameter("BGZT");
                int i = 0;
                // When the BGZT parameter equals ZB the row is not written, yet afterInsert and
                // the commit still run and INSERT_RESULT is 0.
                if (!"ZB".equals(bgzt))
                {// BGZT 不为 ZB 时执行插入操作
                    // The count returned by the DAO is stored in INSERT_RESULT for hooks and
                    // views.
                    i = dao.insert(connection, config.getTable(), sdf);
                }
                request.setAttribute("INSERT_RESULT", i);
            }
            // afterInsert is outside the if, so it runs even when beforeInsert returned false, and
            // it uses the same uncommitted connection.
            fireAfterEvent("afterInsert", mapping, form, request, response, connection);
            // 成功，提交
            connection.commit();
            message = "新增数据成功!";
            // A message already set by a hook is kept; the default success text is only a
            // fallback.
            if (request.getAttribute("ACTION_MESSAGE") == null)
            {
                request.setAttribute("ACTION_MESSAGE", message);
            }
            result.setOperateResult("success");
            result.setMessage(message);
            result.setData(sdf.getMap());

        }
        catch (Exception f)
        {
            // Any failure, including a PlatformException from the afterInsert change log, undoes
            // the whole transaction here.
            JdbcDAO.rollback(connection);
            processException(request, f);
            result.setOperateResult("exception");
            result.setMessage("操作失败，发生异常:" + f.getMessage());
            result.setExStack(FormAction.parseExcetion(f));
            return result;
        }
        finally
        {

            CloseUtils.close(connection);
            saveToken(request);
            // Runs on every path after the token check, including the early fail and exception
            // returns, so the client always gets a fresh token.
            result.setToken((String) request.getAttribute("org.apache.struts.action.TOKEN"));
        }
        return result;
    }

    /**
     * Stores the error text and the exception on the request so the view layer can show them after
     * the action returns.
     */
    private void processException(HttpServletRequest request, Throwable exception)
    {
        request.setAttribute("ACTION_ERROR", "操作失败，发生异常：" + exception.getMessage());
        request.setAttribute("ACTION_EXCEPTION_OBJECT", exception);
    }

    /**
     * 更新行
     */
    public FormResult update(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        StrutsDynaForm sdf = (StrutsDynaForm) form;
        FormConfig config = sdf.getConfig();
        FormResult result = new FormResult("update");
        for (DataTable.DataTableColumn key : config.getKeys())
        {
            result.addPrimaryKey(key.getName());
        }
        result.setPath(config.getUri());
        String message = "";
        // Same one-time token rule as insert: a repeated submit is turned back before any database
        // work.
        if (!isTokenValid(request, true))
        { // 已经提交过了
            resetToken(request);
            saveToken(request);
            message = "重复更新!";
            request.setAttribute("ACTION_ERROR", message);
            result.setOperateResult("fail");
            result.setMessage(message);
            result.setToken((String) request.getAttribute("org.apache.struts.action.TOKEN"));
            return result;
        }
        Connection connection = null;
        try
        {
            // 获取数据库连接
            connection = new JdbcDAO(config.getDataSource()).getConnection();
            connection.setAutoCommit(false);
            // 执行before update fire 如果返回为false则跳过更新操作
            boolean go = this.fireBeforeEvent("beforeUpdate", mapping, form, request, response, connection);
            if (go)
            {
                // 首先，判断表单是否为指定的所有主键都提供了有效值
                // 如果没有，终止
                if (!allKeyHasValue(sdf, config))
                {
                    message = "没有为所有主键赋值，无法执行修改操作!";
                    result.setOperateResult("fail");
                    result.setMessage(message);
                    return result;
                }

                // 执行更新操作～
                FormBeanDAO dao = new FormBeanDAO(config.getDataSource());
                String bgzt = request.getParameter("BGZT");
                int i = 0;
                // As in insert, BGZT=ZB skips the write but still runs afterUpdate and the commit,
                // leaving UPDATE_RESULT at 0.
                if (!"ZB".equals(bgzt))
                {// BGZT 不为 ZB 时执行更新操作
                    i = dao.update(connection, config.getTable(), sdf);
                }
                request.setAttribute("UPDATE_RESULT", i);
            }
            // afterUpdate runs inside the transaction even when beforeUpdate returned false.
            fireAfterEvent("afterUpdate", mapping, form, request, response, connection);
            // 成功，提交
            connection.commit();
            message = "更新数据成功!";
            if (request.getAttribute("ACTION_MESSAGE") == null)
            {
                request.setAttribute("ACTION_MESSAGE", message);
            }
            result.setOperateResult("success");
            result.setMessage(message);
            result.setData(sdf.getMap());
        }
        catch (Exception f)
        {
            JdbcDAO.rollback(connection);
            processException(request, f);
            result.setOperateResult("exception");
            result.setMessage("操作失败，发生异常:" + f.getMessage());
            result.setExStack(FormAction.parseExcetion(f));
            return result;
        }
        finally
        {
            CloseUtils.close(connection);
            saveToken(request);
            result.setToken((String) request.getAttribute("org.apache.struts.action.TOKEN"));
        }
        return result;
    }

    /**
     * 删除行
     */
    public FormResult delete(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        StrutsDynaForm sdf = (StrutsDynaForm) form;
        FormConfig config = sdf.getConfig();
        FormResult result = new FormResult("delete");
        for (DataTable.DataTableColumn key : config.getKeys())
        {
            result.addPrimaryKey(key.getName());
        }
        result.setPath(config.getUri());
        String message = "";
        if (!isTokenValid(request, true))
        { // 已经提交过了
            resetToken(request);
            saveToken(request);
            message = "重复更新!";
            request.setAttribute("ACTION_ERROR", message);
            result.setOperateResult("fail");
            result.setMessage(message);
            result.setToken((String) request.getAttribute("org.apache.struts.action.TOKEN"));
            return result;
        }
        Connection connection = null;
        try
        {
            // 获取数据库连接
            connection = new JdbcDAO(config.getDataSource()).getConnection();
            connection.setAutoCommit(false);
            // 执行before delete fire 如果返回为false则跳过删除操作
            boolean go = this.fireBeforeEvent("beforeDelete", mapping, form, request, response, connection);
            // These values are read before the delete because a successful delete resets the form,
            // which would clear them before the indexing call below.
            String needIndex = sdf.getString("NEEDINDEX");
            String jsmk = sdf.getString("JSMK");
            String xh = sdf.getString("XH");
            if (go)
            {
                // 首先，判断表单是否为指定的所有主键都提供了有效值
                // 如果没有，终止
                if (!allKeyHasValue(sdf, config))
                {
                    message = "没有为主键赋值，无法执行删除操作!";
                    result.setOperateResult("fail");
                    result.setMessage(message);
                    return result;
                }

                // 执行删除操作～
                FormBeanDAO dao = new FormBeanDAO(config.getDataSource());
                String bgzt = request.getParameter("BGZT");
                int i = 0;
                if (!"ZB".equals(bgzt))
                {// BGZT 不为 ZB 时执行删除操作
                    i = dao.delete(connection, config.getTable(), sdf);
                }
                // The form is cleared only when at least one row was deleted, so the result data
                // is empty after a real delete and unchanged otherwise.
                if (i > 0)
                {
                    sdf.reset(mapping, request);
                }
                request.setAttribute("DELETE_RESULT", i);
            }
            // afterDelete still sees the connection before commit, but by now the form may have
            // been reset by the line above.
            fireAfterEvent("afterDelete", mapping, form, request, response, connection);
            // 成功，提交
            connection.commit();
            message = "删除数据成功!";
            if (request.getAttribute("ACTION_MESSAGE") == null)
            {
                request.setAttribute("ACTION_MESSAGE", message);
            }
            result.setOperateResult("success");
            result.setMessage(message);
            result.setData(sdf.getMap());
            // Indexing runs after the commit, so a failure here cannot roll back the delete, and
            // it is caught locally in any case.
            if (StringUtils.isNotEmpty(needIndex) && "true".equals(needIndex))
            { // 如果表单中有  NEEDINDEX  且等于 true，则同时执行solr索引
                if (StringUtils.isNotEmpty(jsmk))
                {
                    try
                    {
                        Class<?> excuteSolr = Class.forName("com.fenrito.common.kit.solr.professer.ExcuteSolr");
                        // Uses the XH and JSMK values captured before the reset, with the literal
                        // DELETE.
                        excuteSolr.getMethod("excute", new Class[] { String.class, String.class, String.class }).invoke(null, new Object[] { xh, jsmk, "DELETE" });
                    }
                    catch (Exception e)
                    {
                        LOG.error("没有找到com.fenrito.common.kit.solr.professer.ExcuteSolr类");
                    }
                }
            }
        }
        catch (Exception f)
        {
            JdbcDAO.rollback(connection);
            processException(request, f);
            result.setOperateResult("exception");
            result.setMessage("操作失败，发生异常:" + f.getMessage());
            result.setExStack(FormAction.parseExcetion(f));
            return result;
        }
        finally
        {
            CloseUtils.close(connection);
            saveToken(request);
            result.setToken((String) request.getAttribute("org.apache.struts.action.TOKEN"));
        }
        return result;
    }

    protected FormConfig getFormConfig(HttpServletRequest request)
    {
        // Resolves the form configuration from the path that parseUri works out for this request.
        return FormConfig.getFormConfig(parseUri(request));
    }

    /**
     * 解析请求链接
     * 
     * @param request
     * @return
     */
    protected String parseUri(HttpServletRequest request)
    {
        // A pagePath request parameter takes priority over the real request URI.
        String pageuri = request.getParameter("pagePath");
        if (pageuri == null)
        {
            pageuri = request.getRequestURI();
            String contextPath = request.getContextPath();
            // For example, the URI /app/forms/a.do with context path /app becomes /forms/a.do;
            // with an empty context path the index is 0 and the URI stays unchanged.
            if (pageuri != null && contextPath != null && pageuri.startsWith(contextPath))
            {
                int index = pageuri.indexOf(contextPath);
                if (index > -1)
                {
                    pageuri = pageuri.substring(index + contextPath.length());
                }
            }
        }
        return pageuri;
    }

    @Override
    public void afterDelete(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, Connection connection)
    {// 保存数据变更
        try
        {
            StrutsDynaForm bean = (StrutsDynaForm) form;
            // 判断是否需要进行数据变更的控制
            String changeLog = bean.getString("changeLog");
            String data_change_control = Configuration.getProperty("data_change_control", "false");
            // 请求参数配置
            if ("true".equalsIgnoreCase(data_change_control) || (StringUtils.isNotEmpty(changeLog) && "true".equalsIgnoreCase(changeLog)))
            {
                // sjzt 表示数据状态，包括1：INSERT 新增  2：UPDATE 更新 3：DELETE 删除
                StrutsDynaForm sdf = (StrutsDynaForm) form;
                // SJZT is set on the form itself, so the change-record service reads the state
                // from the same form it is given.
                sdf.set("SJZT", "DELETE");
                // The change record is written on the action's open connection, so it commits or
                // rolls back together with the delete.
                new TComnBglsService().SaveChanger(form, connection);
            }
        }
        catch (Exception e)
        {
            // Any failure becomes an unchecked PlatformException; fireAfterEvent rethrows it
            // because throwException returns true, and delete's catch then rolls back.
            throw new PlatformException("主表执行表更数据保存时出错!");
        }

    }

    @Override
    public void afterInit(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {

    }

    /**
     * insert后保存数据变更
     */
    @Override
    public void afterInsert(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, Connection connection)
    {
        try
        {
            // 判断是否需要进行数据变更的控制
            StrutsDynaForm bean = (StrutsDynaForm) form;
            String changeLog = bean.getString("changeLog");
            String data_change_control = Configuration.getProperty("data_change_control", "false");
            // 请求参数配置
            if ("true".equalsIgnoreCase(data_change_control) || (StringUtils.isNotEmpty(changeLog) && "true".equalsIgnoreCase(changeLog)))
            {
                // sjzt 表示数据状态，包括1：INSERT 新增  2：UPDATE 更新 3：DELETE 删除
                StrutsDynaForm sdf = (StrutsDynaForm) form;
                // Marks the record as an insert before the shared change-record service stores it
                // inside the insert's transaction.
                sdf.set("SJZT", "INSERT");
                new TComnBglsService().SaveChanger(form, connection);
            }
        }
        catch (Exception e)
        {
            // This turns any logging failure into an exception that makes insert roll back the
            // newly inserted row.
            throw new PlatformException("主表执行表更数据保存时出错!");
        }

    }

    @Override
    public void afterSave(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {

    }

    @Override
    public void afterShow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
    }

    /**
     * update后保存数据变更
     */
    @Override
    public void afterUpdate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, Connection connection)
    {
        try
        {
            StrutsDynaForm bean = (StrutsDynaForm) form;
            // 判断是否需要进行数据变更的控制
            String changeLog = bean.getString("changeLog");
            String data_change_control = Configuration.getProperty("data_change_control", "false");
            // 请求参数配置
            if ("true".equalsIgnoreCase(data_change_control) || (StringUtils.isNotEmpty(changeLog) && "true".equalsIgnoreCase(changeLog)))
            {
                // sjzt 表示数据状态，包括1：INSERT 新增  2：UPDATE 更新 3：DELETE 删除
                StrutsDynaForm sdf = (StrutsDynaForm) form;
                // Same rule as the other after hooks, with the state set to UPDATE so the record
                // reflects the changed row.
                sdf.set("SJZT", "UPDATE");
                new TComnBglsService().SaveChanger(form, connection);
            }
        }
        catch (Exception e)
        {
            // Raising here makes update's catch roll back the update together with the failed
            // change record.
            throw new PlatformException("主表执行表更数据保存时出错!");
        }

    }

    @Override
    public boolean beforeDelete(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, Connection connection)
    {
        // Every before hook in this class returns true, so by default every action goes ahead;
        // subclasses override them to veto.
        return true;
    }

    @Override
    public boolean beforeInit(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        return true;
    }

    @Override
    public boolean beforeInsert(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, Connection connection)
    {
        return true;
    }

    @Override
    public boolean beforeSave(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        return true;
    }

    @Override
    public boolean beforeShow(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {
        return true;
    }

    @Override
    public boolean beforeUpdate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, Connection connection)
    {
        return true;
    }

    @Override
    public String getDescription()
    {
        // This description is fixed and the same for every event and instance.
        return "默认的监听程序实现，啥也不干";
    }

    @Override
    public boolean throwException(String eventName)
    {// 默认发生的这些事件都会抛出异常～
        // Returning true for every event means a hook exception always reaches the calling action;
        // an override returning false would make the fire methods swallow it.
        return true;
    }

    /**
     * 触发监听程序的方法
     */
    private boolean fireBeforeEvent(String event, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, Connection connection) throws Exception
    {
        // An event name that matches no branch leaves go true, and so does an exception thrown
        // inside a hook before it returns.
        boolean go = true;// 默认是执行的
        try
        {
            if ("beforeInit".equals(event))
            {
                go = beforeInit(mapping, form, request, response);
            }
            else if ("beforeShow".equals(event))
            {
                go = beforeShow(mapping, form, request, response);
            }
            else if ("beforeInsert".equals(event))
            {
                go = beforeInsert(mapping, form, request, response, connection);
            }
            else if ("beforeSave".equals(event))
            {
                go = beforeSave(mapping, form, request, response);
            }
            else if ("beforeUpdate".equals(event))
            {
                go = beforeUpdate(mapping, form, request, response, connection);
            }
            else if ("beforeDelete".equals(event))
            {
                go = beforeDelete(mapping, form, request, response, connection);
            }
        }
        catch (Exception f)
        {
            if (throwException(event))
            {
                // Rethrowing the caught Exception compiles because this method declares throws
                // Exception.
                throw f;
            }
        }
        return go;
    }

    /**
     * Works like fireBeforeEvent but has no result; an unknown event name just does nothing.
     */
    private void fireAfterEvent(String event, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, Connection connection) throws Exception
    {
        try
        {
            if ("afterInit".equals(event))
            {
                afterInit(mapping, form, request, response);
            }
            else if ("afterShow".equals(event))
            {
                afterShow(mapping, form, request, response);
            }
            else if ("afterInsert".equals(event))
            {
                afterInsert(mapping, form, request, response, connection);
            }
            else if ("afterSave".equals(event))
            {
                afterSave(mapping, form, request, response);
            }
            else if ("afterUpdate".equals(event))
            {
                afterUpdate(mapping, form, request, response, connection);
            }
            else if ("afterDelete".equals(event))
            {
                afterDelete(mapping, form, request, response, connection);
            }
        }
        catch (Exception f)
        {
            if (throwException(event))
            {
                throw f;
            }
        }
    }

    /**
     * 获取请求参数map
     * 
     * @param request
     * @return
     */
    protected Map<String, String> getParameterMap(HttpServletRequest request)
    {
        Map<String, String> map = new HashMap<String, String>();
        Enumeration<String> e = request.getParameterNames();
        while (e.hasMoreElements())
        {
            String key = e.nextElement();
            // getParameter gives only the first value of a multi-valued parameter, so for example
            // ids=1&ids=2 maps ids to 1.
            String value = request.getParameter(key);
            map.put(key, value);
        }
        return map;
    }

    /**
     * 获取请求参数中，查询字段
     * 
     * @param request
     * @return
     */
    protected Map<String, String> getQParameterMap(HttpServletRequest request)
    {
        Map<String, String> map = new HashMap<String, String>();
        Enumeration<String> e = request.getParameterNames();
        while (e.hasMoreElements())
        {
            String key = e.nextElement();
            // The length check skips a parameter named exactly q_, which would otherwise map to an
            // empty column name.
            if (key != null && key.startsWith("q_") && key.length() > 2)
            {
                map.put(key.substring(2), request.getParameter(key));
            }
        }
        return map;
    }

    /**
     * A form whose configuration has no key columns counts as fully keyed, because the loop never
     * runs and true is returned.
     */
    private boolean allKeyHasValue(StrutsDynaForm sdf, FormConfig config)
    {
        boolean allHaveValue = true;
        for (DataTable.DataTableColumn key : config.getKeys())
        {
            // Once one key is empty the && short-circuits, so getString is not called for the
            // remaining keys.
            allHaveValue = allHaveValue && !StringUtils.isEmpty(sdf.getString(key.getName()));
        }
        return allHaveValue;
    }

    private boolean allKeyHasValue(HttpServletRequest request, FormConfig config)
    {
        boolean allHaveValue = true;
        for (DataTable.DataTableColumn key : config.getKeys())
        {
            // The same rule as the form version, but applied to the raw request parameters.
            allHaveValue = allHaveValue && !StringUtils.isEmpty(request.getParameter(key.getName()));
        }
        return allHaveValue;
    }

    protected String generateToken(HttpServletRequest request)
    {
        return token.generateToken(request);
    }

    /**
     * Checks the token without consuming it, unlike the write actions above, which pass true.
     */
    protected boolean isTokenValid(HttpServletRequest request)
    {

        return token.isTokenValid(request, false);
    }

    protected boolean isTokenValid(HttpServletRequest request, boolean reset)
    {

        return token.isTokenValid(request, reset);
    }

    protected void resetToken(HttpServletRequest request)
    {

        token.resetToken(request);
    }

    protected void saveToken(HttpServletRequest request)
    {
        token.saveToken(request);
    }

    /**
     * 处理form表单的初始化赋值操作
     */
    private void processInit(StrutsDynaForm sdf, HttpServletRequest request, HttpServletResponse response)
    {
        FormConfig config = sdf.getConfig();
        // 处理指定字段的初始化自动赋值操作(不论新旧)
        Map<String, FormConfig.FormInitConfig> inits = config.getInitConfig();
        // Rules run in the order the init-config map returns its values, so when two rules target
        // the same column the one applied last wins.
        if (inits.size() > 0)
        {
            for (FormConfig.FormInitConfig fic : inits.values())
            {
                String column = fic.getColumn();
                // 执行各类自动赋值操作
                Object object = null;
                if ("defined".equals(fic.getType()))
                {// 解析配置的表达式
                    // Defined rules are expressions evaluated by DynaQueryUtils, with false as its
                    // second argument.
                    object = DynaQueryUtils.parseString(fic.getValue(), false);
                }
                else if ("assign".equals(fic.getType()))
                {
                    // Assign rules copy the configured value as it stands, without evaluating it.
                    object = fic.getValue();
                }
                // A rule whose type is neither defined nor assign sets the column to null.
                sdf.set(column, object);
            }
        }
    }

    private void processKeyGenerate(StrutsDynaForm sdf, DataTable.DataTableColumn dtc, FormConfig config, Connection connection)
    {
        String column = dtc.getName();
        // Rules are looked up by the key column's name, so the rule must be registered under
        // exactly that name.
        FormConfig.KeyGenerateConfig kgc = (FormConfig.KeyGenerateConfig) config.getKeyGenerateConfigs().get(column);
        if (kgc == null)
        {
            throw new PlatformException("表[" + config.getTable() + "]的主键[" + column + "]在插入时没有值，也没有为其指定生成规则!");
        }
        // The generated value is made with the insert's own connection and written straight into
        // the form, so the DAO insert that follows uses it.
        sdf.set(column, kgc.process(connection));
    }
}
