/*
 * Returns every enabled flow type row from V_WORKFLOW_YWLCDY joined with T_EMOP_LCYSPZ as a JSON
 * array ordered by PXH, without filtering by user or by anything in the request body. Unlike the
 * startable-flow query, it does not require FQYMLJ and does not select SFZYLC.
 */
package com.fenrito.platform.mobile.server.controller.flow.common;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.NamedQueryHelper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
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
 * 查询流程类型
 */
@Api(value = "流程/公共：查询流程类型", tags = "流程/公共：查询流程类型")
@Controller(value="QUERY_FLOW_TYPE")
public class QueryFlowTypeController extends BaseController implements IServerController{
	/** 
	 * 查询流程类型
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
	@RequestMapping(value = "/mobile/flow/common/queryFlowType")
	@ResponseBody
	public Map<String, Object> process(@ApiParam(required = true, value = "请求参数：{}") @RequestBody Map<String, Object> params,
			HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try{
			/** 流程类型数组  **/
			JSONArray workflowTypeArray = null;
			/** 查询出流程类型数组 **/
			NamedQueryHelper queryHelper = new NamedQueryHelper();
			// The only filter is PZ.SFYX='1', and because the statement has no placeholders the
			// params argument has no effect on the result.
			String sql = new StringBuffer().append(" SELECT LCBH,LXDM,LCMC,LCJC,FQYMLJ,XQYMLJ,YSZ FROM V_WORKFLOW_YWLCDY DY  \n").
			append("   INNER JOIN T_EMOP_LCYSPZ PZ ON PZ.LCLX=DY.LCBH \n").
			append(" WHERE PZ.SFYX='1' ORDER BY PXH ASC \n").toString();
			queryHelper.setUsql(sql);
			JdbcDAO dao=new JdbcDAO();
			List<DynaBean> typeList = dao.getListValue(null, queryHelper);
			// No matching rows give an empty array with status 0 rather than an error.
			workflowTypeArray = JSONArray.fromObject(typeList);
			Map<String, Object> resultMap = new HashMap<String, Object>();
			resultMap.put("status_code", "0");
			resultMap.put("data_json", workflowTypeArray);
			return resultMap;
		}catch (Exception e) {
			// getMessage may return null, in which case both the log entry and error_msg carry
			// null.
			String message = e.getMessage();
			SysLog.error(this.getClass(), message);
			Map<String, Object> map =new HashMap<String, Object>();
			map.put("status_code", "-1");
			map.put("error_msg", message);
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
