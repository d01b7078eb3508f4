/*
 * Serves the mobile leave-request flow. The three page handlers copy path values into request
 * attributes and return a view name. The JSON endpoints start a flow, read or save a leave record,
 * and hand the detail and list queries to IQjFlowService. Starting a flow inserts a T_DEMO_QJLC
 * row on the same connection that then starts the flow. The flow type LCBH decides between the
 * free-flow engine and the standard workflow engine, and either way a start record is saved. Rows
 * are found again by XH, the id generated at start, or by BWBH.
 */
package com.fenrito.platform.mobile.workflow.qjsj;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.DateUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.freeflow.FreeflowFactory;
import com.fenrito.platform.freeflow.engine.IFreeflow;
import com.fenrito.platform.mobile.exception.MobileServiceException;
import com.fenrito.platform.mobile.util.flow.WorkflowUtils;
import com.fenrito.platform.mobile.util.json.JsonBaseConfig;
import com.fenrito.platform.mobile.workflow.qjsj.service.IQjFlowService;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Every handler path below sits under /platform/mobile/flow/qj. The current request and the
 * logged-in user come from the inherited getRequest() and getCurrUser().
 */
@Controller
@RequestMapping(value = "/platform/mobile/flow/qj")
public class QjWorkflowController extends BaseController {

    private HttpServletRequest request;
    
    /**
     * Injected by Spring. The detail and list endpoints pass their body, request and response to
     * it unchanged and return its map as is.
     */
    @Autowired
    private IQjFlowService qjFlowService;

    /**
     * html跳转页面
     *
     * @throws MobileServiceException
     */
    @RequestMapping("/startpage/{lcbh}")
    public String startPage(@PathVariable(value = "lcbh") String lcbh) throws MobileServiceException {
        // Gives the start view the flow number and the current user's display name, under the
        // attribute QJR.
        HttpServletRequest request = this.getRequest();
        request.setAttribute("lcbh", lcbh);
        request.setAttribute("QJR", this.getCurrUser().getYhmc());
        return "/platform/mobile/flow/qj/start";
    }

    /**
     * html跳转页面
     *
     * @throws MobileServiceException
     */
    @RequestMapping("/updatepage/{businessId}")
    public String updatePage(@PathVariable(value = "businessId") String businessId) throws MobileServiceException {
        // The update view gets only the business id. Any other data it needs must be fetched
        // separately.
        HttpServletRequest request = this.getRequest();
        request.setAttribute("businessId", businessId);
        return "/platform/mobile/flow/qj/update";
    }

    /**
     * html跳转页面
     *
     * @throws MobileServiceException
     */
    @RequestMapping("/contentpage/{lcbh}/{lcslbh}/{bzdybh}/{bzbh}/{businessId}")
    public String contentPage(@PathVariable(value = "lcbh") String lcbh, @PathVariable(value = "lcslbh") String lcslbh, @PathVariable(value = "bzdybh") String bzdybh, @PathVariable(value = "bzbh") String bzbh, @PathVariable(value = "businessId") String businessId) throws MobileServiceException {
        // The five path values are copied one-to-one into request attributes of the same names for
        // the content view.
        HttpServletRequest request = this.getRequest();
        request.setAttribute("lcbh", lcbh);
        request.setAttribute("lcslbh", lcslbh);
        request.setAttribute("bzdybh", bzdybh);
        request.setAttribute("bzbh", bzbh);
        request.setAttribute("businessId", businessId);
        return "/platform/mobile/flow/qj/content";
    }

    /**
     * 启动请假流程
     *
     * @throws SQLException
     */
    @RequestMapping("/startqjflow")
    @ResponseBody
    public Map<String, Object> startQjFlow(@RequestBody Map<String, Object> params) throws SQLException {
        // One connection is shared by the insert, the engine start and saveStartRecord. The
        // finally block closes it on success and on failure.
        Connection connection = null;
        try {
            connection = new JdbcDAO().getConnection();
            Map<String, Object> result = new HashMap<>();
            // XH and RWBH each get a fresh id. XH keys the inserted row and RWBH is the task
            // number for saveStartRecord. loginUser and ORGID come from the session user and
            // replace any same-named values sent by the client.
            params.put("XH", Toolkit.getID());
            params.put("RWBH", Toolkit.getID());
            params.put("loginUser", this.getCurrUser().getYhid());
            params.put("ORGID", this.getCurrUser().getOrgid());
            // The row is inserted before the engine is chosen, so both branches run after the
            // insert.
            this.addQjRecord(connection, params);
            // A missing LCBH becomes an empty string, and that is passed to isFreeflow and on to
            // whichever engine is chosen.
            String flowType = params.get("LCBH") == null ? "" : params.get("LCBH").toString();
            String starter = params.get("loginUser").toString();
            String workflowId = null;
            // Free-flow types start through FreeflowFactory with the original params. The
            // free-flow id is then put into params as BWBH and used as the workflow id.
            if (FreeflowFactory.getManager().isFreeflow(connection, flowType)) {
                IFreeflow freeflow = FreeflowFactory.getManager().start(connection, flowType, starter, params);
                params.put("BWBH", freeflow.getFreeflowId());
                // The start record title wraps the applicant in brackets. For example, QJR "ABC"
                // gives "[ABC]的请假申请".
                WorkflowFactory.getWorkflowManager().saveStartRecord(connection, MapUtils.getString(params, "RWBH"), "[" + MapUtils.getString(params, "QJR") + "]的请假申请", starter, flowType, freeflow.getFreeflowId());
                workflowId = freeflow.getFreeflowId();
            } else {
                // Standard types need buildBusiness, then init, then startAndSend in that order.
                // The starter is passed both as the sender and as the second user argument.
                IWorkflow workflow = WorkflowFactory.createNewWorkflow(flowType);
                IBusiness business = workflow.buildBusiness(params);
                workflow.init(business);
                workflow.startAndSend(connection, starter, starter);
                params.put("BWBH", workflow.getWorkflowInfo().getWorkflowId());
                WorkflowFactory.getWorkflowManager().saveStartRecord(connection, MapUtils.getString(params, "RWBH"), "[" + MapUtils.getString(params, "QJR") + "]的请假申请", starter, flowType, workflow.getWorkflowInfo().getWorkflowId());
                workflowId = workflow.getWorkflowInfo().getWorkflowId();
            }
            // An empty or null id makes the response {result:false} with nothing else. Otherwise
            // the response carries the id and the step ids current right after the start.
            if (StringUtils.isNotEmpty(workflowId)) {
                List<String> currentSteps = WorkflowFactory.getCurrentStepId(workflowId);
                result.put("result", true);
                result.put("workflowId", workflowId);
                result.put("currentStepIds", currentSteps);
            } else {
                result.put("result", false);
            }
            return result;
        } catch (Exception e) {
            // Every failure, including a bad date in addQjRecord, is logged by message and
            // rethrown wrapped in MobileServiceException.
            SysLog.error(this.getClass(), "发起请假流程时异常：{}", new Object[]{e.getMessage()});
            throw new MobileServiceException("发起请假流程时异常", e);
        } finally {
            CloseUtils.close(connection);
        }
    }

    /**
     * 获取请假记录
     *
     * @throws SQLException
     */
    @RequestMapping("/getcontent")
    @ResponseBody
    public Map<String, Object> getRecord(@RequestBody Map<String, Object> params) throws SQLException {
        // Missing keys become empty strings. The OR lets either the workflow instance id (lcslbh)
        // or the record key (businessId) find the row on its own.
        String lcslbh = params.get("lcslbh") == null ? "" : params.get("lcslbh").toString();
        String businessId = params.get("businessId") == null ? "" : params.get("businessId").toString();
        JdbcDAO dao = new JdbcDAO();
        String usql = "SELECT * FROM T_DEMO_QJLC WHERE BWBH = ? OR XH = ?";
        QueryHelper qHelper = new QueryHelper(usql);
        qHelper.addParameter(java.sql.Types.VARCHAR, lcslbh);
        qHelper.addParameter(java.sql.Types.VARCHAR, businessId);
        // Passing null for the connection leaves opening and closing it to JdbcDAO. Only one row
        // is returned even if both keys match different rows.
        DynaBean record = dao.getSingleRow(null, qHelper);
        // The DynaBean goes through the shared JSON config and back to a Map, so the response body
        // holds the JSON-converted values.
        JSONObject json = JSONObject.fromObject(record, JsonBaseConfig.getConfig());
        return JsonHelper.jsonString2Map(json.toString());
    }
    
    /**
     * 保存请假信息
     * @param conn
     * @param data
     * @throws ParseException 
     */
    private int addQjRecord(Connection conn, Map<String, Object> data) throws ParseException{
    	// The twelve columns, the twelve placeholders and the twelve addParameter calls below must
    	// stay in the same order. Adding a column means changing all three.
    	StringBuffer sql = new StringBuffer();
    	sql.append("INSERT INTO T_DEMO_QJLC  (")
    	.append("XH,")
    	.append("QJR,")
    	.append("TZLXDM,")
    	.append("QJSJKS,")
    	.append("QJSJJS,")
    	.append("TZCXJB,")
    	.append("BZ,")
    	.append("ORGID,")
    	.append("CJR,")
    	.append("CJSJ,")
    	.append("XGR,")
    	.append("XGSJ")
    	.append(")  ")
    	.append("VALUES (")
    	.append("?,")   //XH
    	.append("?,")   //QJR
    	.append("?,")   //TZLXDM
    	.append("?,")   //QJSJKS
    	.append("?,")   //QJSJJS
    	.append("?,")   //TZCXJB
    	.append("?,")   //BZ
    	.append("?,")   //ORGID
    	.append("?,")   //CJR
    	.append("?,")   //CJSJ
    	.append("?,")   //XGR
    	.append("?")    //XGSJ
    	.append(") ");
    	QueryHelper qHelper = new QueryHelper(sql.toString());
        qHelper.addParameter(java.sql.Types.VARCHAR, MapUtils.getString(data, "XH"));
        qHelper.addParameter(java.sql.Types.VARCHAR, MapUtils.getString(data, "QJR"));
        qHelper.addParameter(java.sql.Types.VARCHAR, MapUtils.getString(data, "TZLXDM"));
        // Start and end dates accept only the yyyy-MM-dd pattern. Any other form throws
        // ParseException, which ends the whole start request.
        qHelper.addParameter(java.sql.Types.DATE, DateUtils.parseDate(MapUtils.getString(data, "QJSJKS"), new String[]{"yyyy-MM-dd"}));
        qHelper.addParameter(java.sql.Types.DATE, DateUtils.parseDate(MapUtils.getString(data, "QJSJJS"), new String[]{"yyyy-MM-dd"}));
        qHelper.addParameter(java.sql.Types.VARCHAR, MapUtils.getString(data, "TZCXJB"));
        qHelper.addParameter(java.sql.Types.VARCHAR, MapUtils.getString(data, "BZ"));
        // ORGID is written from the shared session value, not from the ORGID that startQjFlow put
        // into data. CJR and XGR are the same name, and CJSJ and XGSJ are both the current time,
        // so on insert the created and modified fields match.
        qHelper.addParameter(java.sql.Types.VARCHAR, ActionHelper.getShareOrgId());
        qHelper.addParameter(java.sql.Types.VARCHAR, ActionHelper.getShareName());
        qHelper.addParameter(java.sql.Types.DATE, new Date());
        qHelper.addParameter(java.sql.Types.VARCHAR, ActionHelper.getShareName());
        qHelper.addParameter(java.sql.Types.DATE, new Date());
    	// Returns executeSQL's result. startQjFlow does not use it.
    	return new JdbcDAO().executeSQL(conn, qHelper);
    }

    /**
     * 底表保存(服务接口)
     */
    @RequestMapping("/saveqj")
    @ResponseBody
    public Map<String,Object> saveQj(@RequestBody Map<String, Object> params) {
    	Map<String,Object> resultMap=new HashMap<>();
    	try {
    	     // Only T_DEMO_QJLC is accepted, in any letter case. Any other name, or a missing one,
    	     // throws into the catch and comes back as status -1.
    	     String tableName=MapUtils.getString(params, "tableName");
             if (!"T_DEMO_QJLC".equalsIgnoreCase(tableName)) {
                 throw new IllegalArgumentException("不支持的数据表：" + tableName);
             }
             // Overwrites the client's spelling with the fixed literal. For example, "t_demo_qjlc"
             // passes the check and the DAO receives "T_DEMO_QJLC".
             tableName = "T_DEMO_QJLC";
             String beanStr=MapUtils.getString(params, "bean");
             JsonConfig jsonConfig = JsonBaseConfig.getConfig();
             // bean arrives as a JSON string. JSONObject implements Map, so the parsed object goes
             // straight to the DAO.
             JSONObject jsonObject=JSONObject.fromObject(beanStr,jsonConfig);
             Map<String, Object> beanMap = jsonObject;
             FormBeanDAO dao = new FormBeanDAO();
             dao.save(null, tableName, beanMap);
             // The business info is refreshed by the saved bean's XH. A bean without XH passes
             // null here.
             WorkflowUtils.updateBusinessInfo(tableName, beanMap.get("XH"));
             // "0" means success. Failures return "-1" with error_msg holding the exception
             // message, and nothing is thrown to the caller.
             resultMap.put("status_code", "0");
             JSONObject jsonObj = JSONObject.fromObject(resultMap, jsonConfig);
             return JsonHelper.jsonString2Map(jsonObj.toString());
        } catch (Exception e) {
            String message = e.getMessage();
            SysLog.error(this.getClass(),"保存请假数据出错：",new Object[]{message});
            resultMap.put("status_code", "-1");
            resultMap.put("error_msg", message);
            return resultMap;
        }
    }
    
    /**
     * 详情
     * @param params
     * @param request
     * @param response
     */
	@RequestMapping("/mobile/qjsqDetail")
    @ResponseBody
    public Map<String, Object> qjsqDetail(@RequestBody Map<String, Object> params,HttpServletRequest request,HttpServletResponse response) {
        return qjFlowService.qjsqDetail(params, request, response);
    }
    
    /**
     * 列表
     * @param params
     * @param request
     * @param response
     */
	@RequestMapping("/mobile/qjsqQueryList")
    @ResponseBody
    public Map<String, Object> qjsqQueryList(@RequestBody Map<String, Object> params,HttpServletRequest request,HttpServletResponse response) {
    	return qjFlowService.qjsqQueryList(params, request, response);
    }
}
