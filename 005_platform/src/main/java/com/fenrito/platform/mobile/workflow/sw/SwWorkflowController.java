/*
 * Spring MVC controller for incoming documents under /platform/mobile/flow/sw. The page routes
 * copy path values into request attributes and return a view name. startSwFlow inserts the
 * registration row, starts the workflow, sets its deadline, saves a start record and returns the
 * instance id with its current steps. saveSw stores a JSON-encoded record in a named table and
 * refreshes the flow's business info and deadline. getcontent reads one T_DEMO_SWGL row by
 * instance id or business id. swDetail and swQueryList hand their work to ISwFlowService.
 */
package com.fenrito.platform.mobile.workflow.sw;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.DateUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.mobile.exception.MobileServiceException;
import com.fenrito.platform.mobile.util.flow.WorkflowUtils;
import com.fenrito.platform.mobile.util.json.JsonBaseConfig;
import com.fenrito.platform.mobile.workflow.sw.service.ISwFlowService;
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
import java.sql.Types;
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

@Controller
@RequestMapping(value = "/platform/mobile/flow/sw")
public class SwWorkflowController extends BaseController {

	private HttpServletRequest request;	

	/**
	 * Service that answers the swDetail and swQueryList endpoints.
	 */
	@Autowired
	private ISwFlowService swFlowService;
	
	/**
	 * 跳转到流转表单
	 * @param lcbh 流程表号
	 * @return 流转表单
	 * @throws MobileServiceException 异常
	 */
	@RequestMapping(value = "/startpage/{lcbh}")
	public String startPage(@PathVariable String lcbh) throws MobileServiceException {
		HttpServletRequest request = getRequest();
		request.setAttribute("lcbh",lcbh);
		// Gives the start form a fresh XH business id before anything is saved.
		request.setAttribute("XH", Toolkit.getID());
		return "/platform/mobile/flow/sw/start";
	}	
	/**
	 * 跳转到流转表单
	 * @param businessId 业务编号
	 * @return 流转表单
	 * @throws MobileServiceException 异常
	 */
	@RequestMapping(value = "/updatepage/{businessId}")
	public String updatePage(@PathVariable String businessId) throws MobileServiceException {
		HttpServletRequest request = getRequest();
		request.setAttribute("businessId",businessId);
		return "/platform/mobile/flow/sw/update";
	}
	
	/**
	 * 流程详细信息
	 * @param lcbh 流程表号
	 * @param lcslbh 流程实例编号
	 * @param bzdybh 步骤定义编号
	 * @param bzbh 步骤实例编号
	 * @param businessId 业务编号
	 * @return 流程详细信息
	 * @throws MobileServiceException 异常
	 */
	@RequestMapping(value = "/contentpage/{lcbh}/{lcslbh}/{bzdybh}/{bzbh}/{businessId}")
	public String contentPage(@PathVariable String lcbh,@PathVariable String lcslbh, @PathVariable String bzdybh,@PathVariable String bzbh, @PathVariable String businessId) throws MobileServiceException {
    	
		// Copies all five path segments into request attributes for the content view.
		HttpServletRequest request = getRequest();
		request.setAttribute("lcbh",lcbh);
		request.setAttribute("lcslbh",lcslbh);
		request.setAttribute("bzdybh",bzdybh);
		request.setAttribute("bzbh",bzbh);
		request.setAttribute("businessId", businessId);
		return "/platform/mobile/flow/sw/content";
	}
	/**
	 * 发起流程
	 * @param params 收文数据及流程编号
	 * @return 发起结果
	 * @throws SQLException 
	 */
	@RequestMapping(value = "/startswflow")
	@ResponseBody
	public Map<String, Object> startSwFlow(@RequestBody Map<String, Object> params) throws SQLException{
		// One connection serves the insert, the flow start, the deadline and the start record, and
		// it is closed in finally.
		Connection conn = null;
		try{
			conn = new JdbcDAO().getConnection(); 
			Map<String, Object> result = new HashMap<String, Object>();
			// SWDJR is set on params before the insert so addQjRecord writes the current user as
			// registrant.
			params.put("SWDJR", this.getCurrUser().getYhid()); //登记人
			//保存收文登记记录
			this.addQjRecord(conn, params);
			//发起流程
			String flowType =params.get("LCBH")==null?"":params.get("LCBH").toString();
			String starter = this.getCurrUser().getYhid();// 流程启动人
			// A missing LCBH gives an empty flow type, which is passed on unchanged to
			// createNewWorkflow.
			IWorkflow workflow = WorkflowFactory.createNewWorkflow(flowType);
			IBusiness business = workflow.buildBusiness(params);
			workflow.init(business);
			workflow.startAndSend(conn, starter, starter);
			params.put("BWBH", workflow.getWorkflowInfo().getWorkflowId());			
			// BJQX is parsed only with the pattern yyyy-MM-dd HH:mm, and the deadline is keyed by
			// the XH business id.
			WorkflowUtils.modifyWorkflowDeadline(conn, MapUtils.getString(params, "XH"), DateUtils.parseDate(MapUtils.getString(params, "BJQX"), new String[]{"yyyy-MM-dd HH:mm"}));
			// The start record takes RWBH, the SWBT title, the starter, the flow type and the new
			// workflow id.
			WorkflowFactory.getWorkflowManager().saveStartRecord(conn, MapUtils.getString(params, "RWBH"),
							(String)params.get("SWBT"),
							starter,
							flowType,
							workflow.getWorkflowInfo().getWorkflowId());
			String workflowId = workflow.getWorkflowInfo().getWorkflowId();
			// result is true only when the workflow id is non-empty, and only then are the id and
			// the current step ids from WorkflowFactory.getCurrentStepId added.
			if(StringUtils.isNotEmpty(workflowId)){
				List<String> currentSteps = WorkflowFactory.getCurrentStepId(workflowId);
				result.put("result", true);
				result.put("workflowId", workflowId);
				result.put("currentStepIds", currentSteps);
			}else{
				result.put("result", false);
			}
			
			return result;
		}catch(Exception e){
			// Any failure is logged and rethrown as MobileServiceException; the finally block
			// still closes the connection.
			SysLog.error(this.getClass(),"发起收文流程时异常：{}", new Object[]{e.getMessage()});
			throw new MobileServiceException("发起收文流程时异常",e);
		}finally{
			CloseUtils.close(conn);
		}
	}	
	
	@RequestMapping(value = "/savesw")
	@ResponseBody
	public Map<String, Object> saveSw(@RequestBody Map<String, Object> params){
		//保存数据用	
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try{
			// Expects a tableName entry and a bean entry, where bean is a JSON string parsed with
			// the shared JsonBaseConfig.
			String tableName = MapUtils.getString(params, "tableName");
			String beanStr = MapUtils.getString(params, "bean");
			JsonConfig jsonConfig = JsonBaseConfig.getConfig();
			JSONObject jsonObject = JSONObject.fromObject(beanStr, jsonConfig);
			@SuppressWarnings("unchecked")
			Map<String, Object> beanMap = (Map<String, Object>)jsonObject;
			this.saveData(tableName, beanMap);			
			// Business info is refreshed from T_DEMO_SWGL by the bean's XH, whatever table
			// tableName named.
			WorkflowUtils.updateBusinessInfo("T_DEMO_SWGL", beanMap.get("XH"));
			// The deadline moves only for a non-empty BJQX, parsed here with DateUtils' default
			// patterns rather than the fixed pattern in startSwFlow.
			if(StringUtils.isNotEmpty(MapUtils.getString(beanMap, "BJQX"))){
				WorkflowUtils.modifyWorkflowDeadline(null, MapUtils.getString(beanMap, "XH"), DateUtils.parseDate(MapUtils.getString(beanMap, "BJQX")));
			}
			// Success returns status_code 0; any exception is caught and returned as status_code
			// -1 with error_msg instead of propagating.
			resultMap.put("status_code", "0");
			// The result map is round-tripped through JSON with the same config before it is
			// returned.
			JSONObject jsonObj = JSONObject.fromObject(resultMap, jsonConfig);
			return JsonHelper.jsonString2Map(jsonObj.toString());
		}catch(Exception e){
			String message = e.getMessage();		
			SysLog.error(this.getClass(),"保存收文数据出错：", new Object[]{message});
			resultMap.put("status_code", "-1");
			resultMap.put("error_msg", message);
			return resultMap;
		}		
	}
	
	@RequestMapping(value = "/getcontent")
	@ResponseBody
	public Map<String, Object> getRecord(@RequestBody Map<String, Object> params) throws SQLException{
		// Missing keys become empty strings, and the query matches a row whose BWBH equals lcslbh
		// or whose XH equals businessId; a call with only businessId therefore finds the row by
		// XH.
		String lcslbh =params.get("lcslbh")==null?"":params.get("lcslbh").toString();
		String businessId = params.get("businessId")==null?"":params.get("businessId").toString();
		JdbcDAO dao = new JdbcDAO();
		String usql = "SELECT * FROM T_DEMO_SWGL WHERE BWBH = ? OR XH = ?";
		QueryHelper qHelper = new QueryHelper(usql);
		qHelper.addParameter(Types.VARCHAR, lcslbh);
		qHelper.addParameter(Types.VARCHAR, businessId);
		DynaBean record = dao.getSingleRow(null, qHelper);
		// The row is turned into a map by serialising it to JSON with JsonBaseConfig and parsing
		// it back.
		JSONObject json = JSONObject.fromObject(record,JsonBaseConfig.getConfig());
		return JsonHelper.jsonString2Map(json.toString());
		
	}
	/**
	 * 收文详细信息
	 * @param params 查询条件
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return 收文信息
	 */
	@RequestMapping(value = "/mobile/swDetail")
	@ResponseBody
	public Map<String, Object> swDetail(@RequestBody Map<String, Object> params
			, HttpServletRequest request, HttpServletResponse response) {
    	return swFlowService.swDetail(params, request, response);
    }
	
	
	
	/**
	 * 列出所有的收文信息
	 * @param params 查询条件
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return 收文信息
	 */
	@RequestMapping(value = "/mobile/sqQueryList")
	@ResponseBody
	public Map<String, Object> swQueryList(@RequestBody Map<String, Object> params
			, HttpServletRequest request, HttpServletResponse response) {
    	return swFlowService.swQueryList(params, request, response);
    }
	
	
	
	
	
	
	
	
	
	/**
	 * 保存收文数据
	 * @param conn 数据库联接
	 * @param data 表数据
	 * @return 成功保存的记录数
	 * @throws ParseException 异常
	 */
	private int addQjRecord(Connection conn,Map<String, Object> data) throws ParseException {
		// The 18 listed columns, the 18 placeholders and the 18 addParameter calls below must stay
		// in the same order.
		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO T_DEMO_SWGL ");
		sql.append(" (XH,XTXH,LWLX,LWDW,LWWH,LWBT,MJ,JJCD,BJQX,SWDJR,SWRQ,NBYJ,BZ,ORGID,CJR,CJSJ,XGR,XGSJ) ");
		sql.append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		QueryHelper qHelper = new QueryHelper(sql.toString());
		
		qHelper.addParameter(Types.VARCHAR, MapUtils.getString(data, "XH"));
		qHelper.addParameter(Types.VARCHAR, MapUtils.getString(data, "XTXH"));
		qHelper.addParameter(Types.VARCHAR, MapUtils.getString(data, "LWLX"));
		qHelper.addParameter(Types.VARCHAR, MapUtils.getString(data, "LWDW"));
		qHelper.addParameter(Types.VARCHAR, MapUtils.getString(data, "LWWH"));
		qHelper.addParameter(Types.VARCHAR, MapUtils.getString(data, "LWBT"));
		qHelper.addParameter(Types.VARCHAR, MapUtils.getString(data, "MJ"));
		qHelper.addParameter(Types.VARCHAR, MapUtils.getString(data, "JJCD"));
		// BJQX is parsed with yyyy-MM-dd HH:mm and SWRQ with yyyy-MM-dd, so input in any other
		// shape goes to the parser's failure path.
		qHelper.addParameter(Types.DATE, DateUtils.parseDate(MapUtils.getString(data, "BJQX"),new String[]{"yyyy-MM-dd HH:mm"}));
		qHelper.addParameter(Types.VARCHAR, MapUtils.getString(data, "SWDJR"));
		qHelper.addParameter(Types.DATE, DateUtils.parseDate(MapUtils.getString(data, "SWRQ"),new String[]{"yyyy-MM-dd"}));
		qHelper.addParameter(Types.VARCHAR, MapUtils.getString(data, "NBYJ"));
		qHelper.addParameter(Types.VARCHAR, MapUtils.getString(data, "BZ"));
		// ORGID comes from the session organisation; creator and modifier both get the session
		// name and the current time.
		qHelper.addParameter(Types.VARCHAR, ActionHelper.getShareOrgId());
		qHelper.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		qHelper.addParameter(Types.DATE, new Date());
		qHelper.addParameter(Types.VARCHAR, ActionHelper.getShareName());
		qHelper.addParameter(Types.DATE, new Date());
		return new JdbcDAO().executeSQL(conn, qHelper);
	}
	/**
	 * 保存收文数据
	 * @param tableName 表名称
	 * @param data 表数据
	 * @return 成功保存的记录数
	 */
	private int saveData(String tableName, Map<String, Object> data) {
		FormBeanDAO dao = new FormBeanDAO();
		// Passes a null connection to FormBeanDAO.save.
		return  dao.save(null, tableName, data);
	}	
}
