/*
 * Returns the T_KIT_FEEDBACK_FKR row whose FKR equals the value from ActionHelper.getShareId().
 * The posted params are not read. The row goes back as data_object with status_code "0"; any
 * exception is logged and reported as status_code "-1" with error_msg.
 */
package com.fenrito.platform.mobile.server.controller.support;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;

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
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The tags value is shared with the feedback detail controller, so both operations are grouped
 * together in the Swagger UI.
 */
@Api(value="框架：查询反馈人", tags={"框架：查询反馈详情"})
@Controller("SEARCH_FEEDBACK_FKR")
public class SearchFeedbackFkrController extends BaseController implements IServerController{
	 
	@Override
	@ApiOperation(value = "查询反馈人", httpMethod = "POST", produces = "application/json")
	@RequestMapping("/mobile/support/searchfeedbackfkr")
	@ResponseBody
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map<String,Object> process(
		 @ApiParam(required=true,value="请求参数：{}") @RequestBody Map<String,Object> params,
		 HttpServletRequest request,HttpServletResponse response)
		 throws ServletException, IOException {
		 
		 Map<String,Object> resultMap = new HashMap<String,Object>();
		 try {
			 QueryHelper helper = new QueryHelper();
			 // SELECT * hands every column of the table to the client, so a new column in
			 // T_KIT_FEEDBACK_FKR appears in the response without code changes.
			 String sql = " SELECT * FROM T_KIT_FEEDBACK_FKR WHERE FKR = ? ";
			 helper.setHql(sql);
			 // The only filter comes from ActionHelper.getShareId(), not from the request body.
			 helper.addParameter(Types.VARCHAR,ActionHelper.getShareId());
			 JdbcDAO dao = new JdbcDAO();
			 // Only one row is read even if several rows share the same FKR.
			 DynaBean demo = dao.getSingleRow(null, helper);
			 resultMap.put("status_code", "0");
			 resultMap.put("data_object", JSONObject.fromObject(demo));
		 }catch (Exception e) {
			 String message = e.getMessage();
			 SysLog.error(this.getClass(), message);
			 resultMap.put("status_code", "-1");
			 resultMap.put("error_msg", message);
		 }
		 // The same map is returned on both paths; on failure it holds only status_code and
		 // error_msg.
		 return resultMap;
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
