/*
 * Serves one feedback record for the mobile client, looked up by the XH in the posted body. The
 * query reads T_KIT_FEEDBACK and joins the status code table. The row is serialized with
 * JsonBaseConfig and returned with the attachments for the same XH. All outcomes share one
 * resultMap: success adds status_code "0", and any exception is logged and sets status_code "-1"
 * with error_msg.
 */
package com.fenrito.platform.mobile.server.controller.support;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.mobile.util.MobileUtils;
import com.fenrito.platform.mobile.util.json.JsonBaseConfig;
import com.fenrito.platform.util.dao.JdbcDAO;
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

@Api(value="框架：查询反馈详情", tags={"框架：查询反馈详情"})
@Controller("SEARCH_FEEDBACK_DETAIL")
public class SearchFeedbackDetailController extends BaseController implements IServerController{
	
	 @Override
	 @SuppressWarnings({ "rawtypes", "unchecked" })
	 @ApiOperation(value = "查询反馈详情", httpMethod = "POST", produces = "application/json")
	 @RequestMapping("/mobile/support/searchfeedbackdetail")
	 @ResponseBody
	 public Map<String,Object> process(
			 @ApiParam(required=true,value="请求参数：{'XH':'序号'}") @RequestBody Map<String,Object> params,
			 HttpServletRequest request,HttpServletResponse response)
			 throws ServletException, IOException {
		 
		 // resultMap is created before the try so that both the success and failure paths return
		 // the same map.
		 Map<String,Object> resultMap = new HashMap<String,Object>();
		 try {
			 String xh = MapUtils.getString(params, "XH");
			 QueryHelper helper = new QueryHelper();
			 // The LEFT JOIN keeps the feedback row even when its STATUS has no entry under
			 // KIT_FEEDBACK_STATUS, leaving the STATUS column empty. QCONTENT is returned under
			 // the alias WTMS.
			 String sql="SELECT FEEDBACK.QCONTENT AS WTMS,FEEDBACK.FKRNAME,FEEDBACK.PHONE,FEEDBACK.EMAIL,FEEDBACK.QQ,GGDMZ.DMMC STATUS,FEEDBACK.CJSJ,FEEDBACK.EXPECTT  "
			 		+ "FROM T_KIT_FEEDBACK FEEDBACK "
			 		+ "LEFT JOIN T_PLATFORM_GGDMZ GGDMZ ON GGDMZ.DM = FEEDBACK.STATUS AND GGDMZ.DMJBH = 'KIT_FEEDBACK_STATUS' "
			 		+ "WHERE FEEDBACK.XH=?";
			 helper.setHql(sql);
			 helper.addParameter(Types.VARCHAR, xh);
			 JdbcDAO dao = new JdbcDAO();
			 DynaBean demo = dao.getSingleRow(null, helper);
			 helper.clearParameters();
			 resultMap.put("status_code", "0");
			 // This uses the shared JsonBaseConfig settings, unlike the DEMO detail controller,
			 // which serializes with the default configuration.
			 resultMap.put("data_object", JSONObject.fromObject(demo,JsonBaseConfig.getConfig()));
			 // If queryFjxx throws here, status_code "0" and data_object are already in the map.
			 // The catch then overwrites status_code with "-1" but leaves data_object in place.
			 resultMap.put("data_files", MobileUtils.queryFjxx(xh,null));
		 }catch (Exception e) {
			 String message = e.getMessage();
			 SysLog.error(this.getClass(), message);
			 resultMap.put("status_code", "-1");
			 resultMap.put("error_msg", message);
		 }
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
