/*
 * Returns the flow type rows the current user is allowed to start. All enabled rows of
 * V_WORKFLOW_YWLCDY joined with T_EMOP_LCYSPZ that have FQYMLJ set are fetched once, ordered by
 * PXH. The startable workflow ids come from WorkflowFactory and the startable free-flow
 * definitions come from FreeflowCache for the configured system id, both for the current share id.
 * Each row whose LCBH equals an id from either list is kept in query order and serialised with
 * JSONArray.fromObject.
 */
package com.fenrito.platform.mobile.server.controller.flow.common;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.freeflow.cache.FreeflowCache;
import com.fenrito.platform.freeflow.domain.FreeflowDefinition;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.NamedQueryHelper;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.beanutils.DynaBean;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 查询发起的流程
 */
@Api(value = "流程/公共：查询发起的流程", tags = "流程/公共：查询发起的流程")
@Controller(value="QUERY_CANSTART_FLOW")
public class QueryCanstartFlowController extends BaseController implements IServerController{
	/** 
	 * 查询当前用户可发起的流程类型
	 * @param params
	 * @param request
	 * @param response
	 * @return
	 * @throws ServletException
	 * @throws IOException
	 */
	@Override
	@SuppressWarnings({ "deprecation" })
	@ApiOperation(value = "查询流程类型", httpMethod = "POST", produces = "application/json")
	@RequestMapping(value = "/mobile/flow/common/queryCanstartFlow")
	@ResponseBody
	public Map<String, Object> process(@ApiParam(required = true, value = "请求参数：{}") @RequestBody Map<String, Object> params,
			HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try{
			/** 流程类型数组  **/
			JSONArray workflowTypeArray = null;
			// Filled in the order of typeList, so the output keeps the PXH ordering from the SQL.
			List<DynaBean> canStartflows =new ArrayList<>();
			/** 查询出流程类型数组 **/
			NamedQueryHelper queryHelper = new NamedQueryHelper();
			// The statement has no placeholders and the request body is never read; SFZYLC is
			// selected so the client can tell free flows from regular ones.
			String sql = new StringBuffer().append(" SELECT LCBH,LXDM,LCMC,LCJC,FQYMLJ,XQYMLJ,YSZ,DY.SFZYLC FROM V_WORKFLOW_YWLCDY DY  \n").
			append("   INNER JOIN T_EMOP_LCYSPZ PZ ON PZ.LCLX=DY.LCBH \n").
			append(" WHERE PZ.SFYX='1' AND FQYMLJ IS NOT NULL ORDER BY PXH ASC \n").toString();
			queryHelper.setUsql(sql);
			JdbcDAO dao=new JdbcDAO();
			List<DynaBean> typeList = dao.getListValue(null, queryHelper);
			// Ids of the regular workflows the current user may start; these are compared against
			// LCBH below.
			List<String> strTasks =WorkflowFactory.getStartableFlows(ActionHelper.getShareId());
			/** 查询可启动自由流程 **/
			String systemId = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId");
			List<FreeflowDefinition> freeflowDefinitions = FreeflowCache.getInstance().getCanStartFreeflowDefs(systemId,ActionHelper.getShareId());
			// A row is appended once per match, so a row whose LCBH appears in both lists, or
			// twice in one list, appears that many times in the output; a null LCBH throws here
			// and is reported through the catch block.
			for(DynaBean bean:typeList){
				String lcbh =BeanUtils.getString(bean, "LCBH");
				// When a list is empty the loop over it is skipped, so a user with no startable
				// flows of either kind gets an empty array.
				if(CollectionUtils.isNotEmpty(strTasks)){
					for(String taskId:strTasks){
						if(lcbh.equals(taskId)){
							canStartflows.add(bean);
						}
					}
				}
				if(CollectionUtils.isNotEmpty(freeflowDefinitions)){
					for(FreeflowDefinition def:freeflowDefinitions){
						if(lcbh.equals(def.getId())){
							canStartflows.add(bean);
						}
					}
				}
			}
		
			// An empty match list still returns status 0 with an empty JSON array.
			workflowTypeArray = JSONArray.fromObject(canStartflows);
			Map<String, Object> resultMap = new HashMap<String, Object>();
			resultMap.put("status_code", "0");
			resultMap.put("data_json", workflowTypeArray);
			return resultMap;
		}catch (Exception e) {
			// The same message, possibly null, is both logged and returned as error_msg.
			SysLog.error(this.getClass(), e.getMessage());
			Map<String, Object> map =new HashMap<String, Object>();
			map.put("status_code", "-1");
			map.put("error_msg",e.getMessage());
			return map;
		}
	}
	
	

	/** 
	 * @return
	 */
	@Override
	public String getMimeType() {
		return "text/json";
	}

	
	
	/**
	 * @return
	 */
	@Override
	public int getVersion() {
		return 1;
	}

}
