/*
 * Returns the badge count of pending workflow tasks for the logged-in user on the mobile home
 * page. It counts rows of V_WORKFLOW_TASKLIST that meet all of these conditions: handled by that
 * user, belonging to the configured system, in one of five in-progress states, and with a process
 * type enabled in T_EMOP_LCYSPZ. The count is returned as DBNUM inside data_json with status_code
 * "0", and any exception yields "-1" with error_msg.
 */
package com.fenrito.platform.mobile.server.controller.support;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.NamedQueryHelper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 框架：移动端页面角标数量初始化查询
 */
@Api(value = "框架：首页角标数量初始化查询", tags = {"框架：首页角标数量初始化查询"})
@Controller("INDEX_COUNT_INIT")
public class IndexCountInitController extends BaseController implements
		IServerController {

	@Override
	@ApiOperation(value = "首页角标数量初始化查询", httpMethod = "POST",produces = MediaType.APPLICATION_JSON_VALUE)
	@RequestMapping("/mobile/support/indexCountInit")
    @ResponseBody
	public Map<String, Object> process(@ApiParam(required = true, value = "请求参数：{}") @RequestBody Map<String, Object> params,
			final HttpServletRequest request, final HttpServletResponse response)throws ServletException, IOException {

		try {
			String userId = ActionHelper.getShareId();
			// Stays 0 when the query yields no row, so the badge shows zero instead of failing.
			int dbNum = 0 ;
			String systemId = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId");
			//待办任务
			NamedQueryHelper queryHelper = new NamedQueryHelper();
			// #USERID# and #SYSTEMID# are named placeholders filled by the bindParameter calls
			// below rather than by string concatenation. A task counts only if its BZDQZT is one
			// of the five listed states.
			String dbrwSql = new StringBuffer()
				.append(" SELECT COUNT(0) NUM FROM V_WORKFLOW_TASKLIST WHERE BZCLR=#USERID# AND SFYXSJCL='1' AND LCSSXT = #SYSTEMID# AND LCLXBH IN (SELECT LCLX FROM T_EMOP_LCYSPZ WHERE SFYX = '1')\n")
				.append(" AND (BZDQZT='Underway' OR BZDQZT='WaitFeedback' OR BZDQZT='SomeFeedback' OR BZDQZT='AllFeedback' OR BZDQZT='AlreadyFeedback') \n")
				.toString();
			queryHelper.setUsql(dbrwSql);
			queryHelper.bindParameter("USERID", Types.VARCHAR, userId);
			queryHelper.bindParameter("SYSTEMID", Types.VARCHAR, systemId);
			JdbcDAO dao = new JdbcDAO();
			DynaBean dbrwCount = dao.getSingleRow(null, queryHelper);
			if(dbrwCount != null) {
				dbNum = BeanUtils.getInteger(dbrwCount, "NUM");
			}

			//角标数量
	    	JSONObject result = new JSONObject();
	    	// The request body is never read, so the count depends only on the session user and
	    	// the configured system id.
	    	result.put("DBNUM", dbNum);
	    	
			//返回对象
			Map<String,Object> resultMap = new HashMap<String,Object>();
			resultMap.put("status_code", "0");
			resultMap.put("data_json", result);
			return resultMap;

		}catch (Exception e) {
			SysLog.error(getClass(),e.getMessage());
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("status_code", "-1");
			// Failures report the message under error_msg, and the result then has no data_json
			// key.
			map.put("error_msg", e.getMessage());
			return map;
		}
	}

	@Override
	public String getMimeType() {
		return "text/json";
	}

	@Override
	public int getVersion() {
		return 1;
	}

}
