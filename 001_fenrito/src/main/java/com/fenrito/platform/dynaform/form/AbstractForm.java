/*
 * Forms the shared base of the dynamic forms: it holds the form's definition, version info and
 * operations, and gives concrete forms helpers for key checks, layout removal, event dispatch,
 * stored-script execution, key generation and workflow form lookup. The key checks read the
 * primary-key names from getTable(). deleteLayout walks every element type, calls deleteJSSJ to
 * drop the custom scripts named in element rows, then deletes those element rows and finally the
 * layout rows they were found through. executeScript and the message and workflow helpers read the
 * current HttpServletRequest from ActionHelperAuditor, so they must run inside a request.
 */
package com.fenrito.platform.dynaform.form;

import com.fenrito.platform.dynaform.element.ElementType;
import com.fenrito.platform.dynaquery.util.DynaQueryUtils;
import com.fenrito.platform.script.IScript;
import com.fenrito.platform.script.ScriptEngineBuilder;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.DaoFactory;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowAction;
import com.fenrito.platform.workflow.definition.WorkflowFormInfo;
import com.fenrito.platform.workflow.definition.WorkflowFormType;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;

public abstract class AbstractForm implements IForm {
    protected FormDefinition definition;
    protected FormInfo formInfo;
    /**
     * Kept in step by addOperate and clearOperates: the list keeps insertion order and the map is
     * keyed by operate id, so two operates with the same id both stay in the list but only the
     * later one stays in the map.
     */
    protected List<FormOperate> operates = new ArrayList<FormOperate>();
    protected Map<String, FormOperate> operatesMap = new HashMap<String, FormOperate>();

    @Override
    public FormDefinition getDefinition() {
        return definition;
    }

    @Override
    public void setDefinition(FormDefinition definition) {
        this.definition = definition;
    }

    @Override
    public FormInfo getFormInfo() {
        return formInfo;
    }

    public void setFormInfo(FormInfo formInfo) {
        this.formInfo = formInfo;
    }

    /**
     * Ignores its argument here; the table used by the key checks comes from getTable().
     */
    @Override
    public void setTable(FormTable table) {
    }

    @Override
    public List<FormOperate> getOperates() {
        return operates;
    }

    @Override
    public Map<String, FormOperate> getOperatesMap() {
        return operatesMap;
    }

    @Override
    public String renderParameter(FormData data) {
        return "";
    }

    /**
     * 判断 FormData 中的所有主键(PK)字段都有值
     */
    protected boolean isAllKeyHasValue(FormData formData) {
        // Returns false as soon as a key column is missing from the request parameters or holds an
        // empty value, and true when every key has text or no key list is defined. For example,
        // keys [ID] with params {ID=""} give false, while a table with an empty key list gives
        // true.
        FormTable table = this.getTable();
        List<String> pkList = table.getPkList();
        if (pkList != null && pkList.size() > 0) {
            for (String key : pkList) {
                if (formData.getParamsMap().containsKey(key)) {
                    String value = formData.getParamsMap().get(key);
                    if (StringUtils.isEmpty(value)) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 判断 FormDataItem 中的所有主键(PK)字段都有值
     */
    protected boolean isAllKeyHasValue(FormDataItem item) {
        // Same rule as the FormData variant, but reads each key value from the item's entity; an
        // empty or null key list gives true.
        FormTable table = this.getTable();
        List<String> pkList = table.getPkList();
        if (pkList != null && pkList.size() > 0) {
            for (String key : pkList) {
                if (StringUtils.isEmpty(item.getEntity().getString(key))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 删除该模板的布局
     */
    protected void deleteLayout(Connection connection, boolean containsSecondElement) {
        // Removes the layout of the current form version through the given connection. The layout
        // rows in T_XTGL_DTBD_BDBJ map the version (BDXH) to element ids YSBH1 and YSBH2; they are
        // deleted last because each element DELETE selects its ids from them, and removing them
        // first would leave the element rows in place.
        String formVersionId = this.getFormInfo().getFormVersionId();
        JdbcDAO dao = new JdbcDAO();
        QueryHelper query = new QueryHelper();
        // Hidden and title element tables skip the script cleanup but still have their rows
        // deleted below.
        for (ElementType type : ElementType.values()) {
            String tableName = type.getTableName();
            if (!ElementType.HIDDEN_ELEMENT.getTableName().equals(tableName) && !ElementType.TITLE_ELEMENT.getTableName().equals(tableName)) {
                String sql = "SELECT YSBH1,YSBH2 FROM T_XTGL_DTBD_BDBJ WHERE BDXH = ?";
                query.setHql(sql);
                query.addParameter(Types.VARCHAR, formVersionId);
                List<DynaBean> list = dao.getListValue(connection, query);
                for (DynaBean dynaBean : list) {
                    String ysbh1 = String.valueOf(dynaBean.get("YSBH1"));
                    String ysbh2 = String.valueOf(dynaBean.get("YSBH2"));
                    // Must run before the DELETE below, since deleteJSSJ reads the JSSJ column
                    // from the element row that the DELETE removes.
                    this.deleteJSSJ(tableName,ysbh1,connection);
                    this.deleteJSSJ(tableName,ysbh2,connection);
                }
                // The same QueryHelper is reused for every statement, so its parameters are
                // cleared after each one; otherwise later statements would carry extra bound
                // values.
                query.clearParameters();
            }

            StringBuffer sqlBuffer = new StringBuffer();
            sqlBuffer.append("DELETE FROM " + tableName + " WHERE YSBH IN (SELECT YSBH1 FROM T_XTGL_DTBD_BDBJ WHERE BDXH = ?) ");
            // With containsSecondElement the YSBH2 ids are deleted too, and the second parameter
            // is bound in the matching branch below so the placeholder count equals the parameter
            // count.
            if (containsSecondElement) {
                sqlBuffer.append(" OR YSBH IN (SELECT YSBH2 FROM T_XTGL_DTBD_BDBJ WHERE BDXH = ? )");
            }
            query.setHql(sqlBuffer.toString());
            query.addParameter(Types.VARCHAR, formVersionId);
            if (containsSecondElement) {
                query.addParameter(Types.VARCHAR, formVersionId);
            }
            dao.executeSQL(connection, query);
            query.clearParameters();
        }
        query.setHql("DELETE FROM T_XTGL_DTBD_BDBJ WHERE BDXH = ? ");
        query.addParameter(Types.VARCHAR, formVersionId);
        dao.executeSQL(connection, query);
    }

    /**
     * 删除元素的 JSSJ 中引用的自定义脚本
     */
    protected void deleteJSSJ(String tableName,String ysbh,Connection conn){
        // Reads the JSSJ column of one element row, turns %22 back into double quotes and parses
        // the text as a JSON array, then deletes from T_COMN_ZDYJBXX the script whose JBBH equals
        // each entry's value. For example a stored [{%22value%22:%22S1%22}] becomes
        // [{"value":"S1"}] and deletes script S1. When no row has that YSBH, nothing is deleted.
        JdbcDAO dao = new JdbcDAO();
        String jsSql = "SELECT JSSJ FROM " + tableName + " WHERE YSBH = ?";
        QueryHelper jsQh = new QueryHelper(jsSql);
        jsQh.addParameter(Types.VARCHAR,ysbh);
        DynaBean jsdb = dao.getSingleRow(null,jsQh);
        if(jsdb != null){
            String jssj = BeanUtils.getString(jsdb,"JSSJ");
            jssj = jssj.replaceAll("%22","\"");
            JSONArray jsArray = JSONArray.fromObject(jssj);
            for(int i=0;i<jsArray.size();i++){
                JSONObject obj = jsArray.getJSONObject(i);
                String deleteJsSql = "DELETE FROM T_COMN_ZDYJBXX WHERE JBBH= ? ";
                QueryHelper deleteJsqh = new QueryHelper(deleteJsSql);
                deleteJsqh.addParameter(Types.VARCHAR,obj.getString("value"));
                dao.executeSQL(conn,deleteJsqh);
            }
        }
    }

    /**
     * 在修改,保存,删除操作之前调用规则和触发事件
     */
    protected boolean fireBeforeEvent(String event, Connection connection, FormDataItem item, IWorkflow workflow, WorkflowStepInfo stepInfo) {
        // Dispatches the event name to the matching before-hook and returns its answer; false
        // tells the caller to stop the operation. An unknown event name returns true, and any
        // exception from a hook is rethrown as a PlatformException carrying its message.
        boolean go = true;
        try {
            if ("beforeInsert".equals(event)) {
                go = beforeInsert(connection, item);
            } else if ("beforeUpdate".equals(event)) {
                go = beforeUpdate(connection, item);
            } else if ("beforeSave".equals(event)) {
                go = beforeSave(connection, item);
            } else if ("beforeDelete".equals(event)) {
                go = beforeDelete(connection, item);
            }
            return go;
        } catch (Exception e) {
            throw new PlatformException("调用事件处理前监听程序发生异常!" + e.getMessage(), e);
        }
    }

    /**
     * 在修改,保存,删除操作之后调用规则和触发事件
     */
    protected void fireAfterEvent(String event, Connection connection, FormDataItem item, IWorkflow workflow, WorkflowStepInfo stepInfo) {
        // Dispatches the event name to the matching after-hook; "init" calls init with only the
        // item. Unknown names do nothing, and hook exceptions are wrapped in a PlatformException.
        try {
            if ("afterInsert".equals(event)) {
                afterInsert(connection, item);
            } else if ("afterUpdate".equals(event)) {
                afterUpdate(connection, item);
            } else if ("afterSave".equals(event)) {
                afterSave(connection, item);
            } else if ("afterDelete".equals(event)) {
                afterDelete(connection, item);
            } else if ("init".equals(event)) {
                init(item);
            }
        } catch (Exception e) {
            throw new PlatformException("调用事件处理后监听程序发生异常!" + e.getMessage(), e);
        }
    }

    /**
     * Runs the stored script with the given id and returns its result as text, or an empty string
     * when the id is empty or the script returns null. The script sees the request, session,
     * servlet context, action helper, DAO factory, connection, entity bean and item as variables,
     * plus tableName when the form has a table and stepInfo when the request carries that
     * attribute.
     */
    public String executeScript(Connection connection, String scriptId, FormDataItem item) {
        String result = "";
        if (StringUtils.isEmpty(scriptId)) {
            return result;
        }
        // The request must be present: the session and servlet context are taken from it without a
        // null check.
        HttpServletRequest request = ActionHelperAuditor.getInstance().getRequest();
        String script = this.getScriptContent(scriptId);
        ScriptEngine engine = ScriptEngineBuilder.getInstance().getScriptEngine();
        engine.put("request", request);
        engine.put("session", request.getSession());
        engine.put("application", request.getSession().getServletContext());
        engine.put("actionHelper", ActionHelperAuditor.getInstance().getActionHelper());
        engine.put("daoFactory", DaoFactory.getInstance());
        engine.put("connection", connection);
        if (item.getForm().getTable() != null) {
            engine.put("tableName", item.getForm().getTable().getName());
        }
        engine.put("bean", item.getEntity());
        engine.put("item", item);
        WorkflowStepInfo stepInfo = (WorkflowStepInfo) request.getAttribute("stepInfo");
        if (stepInfo != null) {
            engine.put("stepInfo", stepInfo);
        }
        try {
            Object o = engine.eval(script);
            // 获取执行的返回值
            result = o == null ? "" : o.toString();
        } catch (Exception e) {
            /*
             * 执行脚本引擎时发生异常，打印出错信息
			 */
            System.out.println("执行脚本引擎时发生异常,执行的脚本为->[\r\n" + script + "\r\n->]");
            // Prints the failing script text to standard output before wrapping the error, so the
            // script can be read next to the message.
            throw new PlatformException("执行脚本引擎时发生异常!" + e.getMessage(), e);
        }
        // 将request等变量从脚本语言引擎的绑定集合中删除
        engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("request");
        engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("session");
        engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("application");
        engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("actionHelper");
        engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("daoFactory");
        engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("connection");
        engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("tableName");
        engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("bean");
        engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("item");
        engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("workflow");
        engine.getBindings(ScriptContext.ENGINE_SCOPE).remove("stepInfo");
        return result;
    }

    /**
     * 根据配置生成一个主键
     */
    public String generatePrimaryKey() {
        // Builds a key from the version's policy and parameter: "assign" returns the parameter as
        // is, "defined" passes it through DynaQueryUtils.parseString, and "generate" uses
        // IDGenerator, the default generator when the parameter is empty or the word "generate",
        // otherwise the share org id and the parameter. For example policy "generate" with
        // parameter "" gives IDGenerator.generate(). Any other policy, null included, returns
        // null.
        String type = this.getFormInfo().getPkGeneratePolicy();
        String value = this.getFormInfo().getPkGenerateParameter();
        if ("assign".equals(type)) {
            return value;
        } else {
            if ("defined".equals(type)) {
                return DynaQueryUtils.parseString(value, false);
            } else {
                if ("generate".equals(type)) {
                    if ("generate".equals(value) || StringUtils.isEmpty(value)) {
                        return IDGenerator.getInstance().generate();
                    } else {
                        return IDGenerator.getInstance().generate(null, ActionHelper.getShareOrgId(), value, true);
                    }
                }
                return null;
            }
        }
    }

    /**
     * Looks the script up by id through ScriptEngineBuilder; executeScript evaluates the text this
     * returns.
     */
    public String getScriptContent(String scriptId) {
        IScript scriptObj = ScriptEngineBuilder.getInstance().getIScript(scriptId);
        String script = "";
        if (scriptObj != null) {
            // Turns &lt;, &gt;, %22 and &#39; back into <, >, " and ', for example "a &lt; b"
            // becomes "a < b". An unknown id gives an empty script.
            script = scriptObj.getScript().replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%22", "\"").replaceAll("&#39;", "'");
        }
        return script;
    }

    /**
     * The three token methods pass the request straight to the token field.
     */
    protected void saveToken(HttpServletRequest request) {
        token.saveToken(request);
    }

    protected boolean isTokenValid(HttpServletRequest request, boolean reset) {
        return token.isTokenValid(request, reset);
    }

    protected void resetToken(HttpServletRequest request) {
        token.resetToken(request);
    }

    @Override
    public String renderMessage() {
        // ERROR_MESSAGE wins over SHOW_MESSAGE when both request attributes are set; with neither,
        // the result is an empty string.
        HttpServletRequest request = ActionHelperAuditor.getInstance().getRequest();
        StringBuffer message = new StringBuffer(256);
        if (request.getAttribute("ERROR_MESSAGE") != null) {
            message.append(request.getAttribute("ERROR_MESSAGE").toString());
        } else if (request.getAttribute("SHOW_MESSAGE") != null) {
            message.append(request.getAttribute("SHOW_MESSAGE").toString());
        }
        return message.toString();
    }

    @Override
    public WorkflowFormInfo fetchWorkflowFormInfo() {
        // Finds the workflow form named by the request: the type parameter must be a
        // WorkflowFormType constant name, or valueOf throws. WORKFLOW_START reads the start form
        // of the workflow in LCBH, STEP_CONTENT the content form of step BZBH, and STEP_ACTION the
        // form of the first action of step BZBH whose id equals actionId. Null is returned when
        // type is empty, a needed parameter is empty or no action matches.
        HttpServletRequest request = ActionHelperAuditor.getInstance().getRequest();
        String type = request.getParameter("type");
        WorkflowFormInfo formInfo = null;
        if (!StringUtils.isEmpty(type)) {
            WorkflowFormType formType = WorkflowFormType.valueOf(type);
            if (WorkflowFormType.WORKFLOW_START == formType) {
                // 读取流程配置的启动表单
                String workflowType = request.getParameter("LCBH");
                if (!StringUtils.isEmpty(workflowType)) {
                    formInfo = WorkflowFactory.getWorkflowDefinition(workflowType).getStartForm();
                }
            } else if (WorkflowFormType.STEP_CONTENT == formType) {
                // 读取流程配置的内容表单
                String stepId = request.getParameter("BZBH");
                if (!StringUtils.isEmpty(stepId)) {
                    formInfo = WorkflowFactory.getWorkflowStepInfo(stepId).getStepDef().getContentForm();
                }
            } else if (WorkflowFormType.STEP_ACTION == formType) {
                // 读取流程配置的动作表单
                String stepId = request.getParameter("BZBH");
                String actionId = request.getParameter("actionId");
                if (!StringUtils.isEmpty(stepId) && !StringUtils.isEmpty(actionId)) {
                    List<IWorkflowAction> actions = WorkflowFactory.getWorkflowStepInfo(stepId).getActions();
                    if (actions != null && actions.size() > 0) {
                        for (IWorkflowAction action : actions) {
                            if (actionId.equals(action.getActionId())) {
                                formInfo = action.getActionForm();
                                break;
                            }
                        }
                    }
                }
            }
        }
        return formInfo;
    }

    @Override
    public void addOperate(FormOperate operate) {
        operates.add(operate);
        operatesMap.put(operate.getId(), operate);
    }

    @Override
    public void clearOperates() {
        operates.clear();
        operatesMap.clear();
    }

}
