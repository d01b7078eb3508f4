/*
 * Records which mobile client id belongs to the current user, adding a row to T_EMOP_USER_CLIENTID
 * only when that user and client id pair is not yet stored. A lookup by YHID and CLIENTID decides
 * between inserting and reporting that the pair exists, and both outcomes return status_code 0.
 * One QueryHelper and one JdbcDAO serve both steps, and any exception yields status_code -1 with
 * its message.
 */
package com.fenrito.platform.mobile.server.controller.base;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 用户绑定客户端clientId,此ID是由客户端传过来
 */
@Api(value = "基础：用户移动端clientId值处理", tags = { "基础：用户移动端clientId值处理" })
@Controller("PROCESS_USER_CLIENTID")
public class ProcessUserClientidController extends BaseController implements IServerController {
	
	@Override
	@ApiOperation(value ="用户移动端clientId值处理",httpMethod="POST",produces =MediaType.APPLICATION_JSON_VALUE)
	@RequestMapping(value="/mobile/base/processUserClientId")
	@ResponseBody
	public Map<String,Object> process(
		@ApiParam(required = true, value = "请求参数：{'clientId':'','os':'系统'}")
		@RequestBody Map<String, Object> map,HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		try
		{	
			// Direct casts: a non-string clientId or os throws ClassCastException, which the catch
			// turns into status_code -1.
			String clientId=(String)map.get("clientId");
			String os=(String)map.get("os");
			String curUserId = ActionHelper.getShareId();
			Map<String,Object> resultMap=new HashMap<String,Object>();
			// The existence check matches the exact user and client pair, so one user can hold
			// several client ids and one client id can appear under several users.
			QueryHelper helper = new QueryHelper("SELECT * FROM T_EMOP_USER_CLIENTID WHERE YHID = ? AND CLIENTID =? ");
			helper.addParameter(Types.VARCHAR, curUserId);
			helper.addParameter(Types.VARCHAR, clientId);
			JdbcDAO dao = new JdbcDAO();
			DynaBean bean = dao.getSingleRow(null, helper);
			// A missing clientId binds null, and since "= NULL" never matches in SQL, no row is
			// found and an insert follows.
			if(bean == null){
				// Clearing removes the two lookup parameters so the seven insert parameters line
				// up with the seven columns.
				helper.clearParameters();
				helper.setHql("INSERT INTO T_EMOP_USER_CLIENTID (XH,YHID,CLIENTID,SBLX,ORGID,CJR,CJSJ) VALUES (?,?,?,?,?,?,?)");
				// XH gets a fresh random UUID for each inserted row.
				helper.addParameter(Types.VARCHAR, UUID.randomUUID());
				helper.addParameter(Types.VARCHAR, curUserId);//用户ID
				helper.addParameter(Types.VARCHAR, clientId);//客户端clientId
				helper.addParameter(Types.VARCHAR, os);//操作系统
				// ORGID comes from the platform configuration, not from the request, with an empty
				// default.
				helper.addParameter(Types.VARCHAR, Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.orgid", ""));//机构ID
				helper.addParameter(Types.VARCHAR, ActionHelper.getShareName());//创建人
				// CJSJ is bound as Types.DATE with the current time.
				helper.addParameter(Types.DATE, new Date());//创建时间
				dao.executeSQL(null, helper);
				resultMap.put("status_code","0");
				resultMap.put("message","clientId保存成功");
			}else{
				// An existing pair counts as success too, so calling this repeatedly with the same
				// client id is harmless.
				resultMap.put("status_code","0");
				resultMap.put("message","clientId已存在！");
			}
			return resultMap;
		}catch (Exception e) {
			// Lookup and insert failures end here alike; nothing is rolled back explicitly.
			SysLog.error(this.getClass(),e.getMessage());
			Map<String,Object> map1=new HashMap<String,Object>();
			map1.put("status_code","-1");
			map1.put("error_msg",e.getMessage());
			return map1;
		}			
	}
	
	@Override
	public String getMimeType(){
		return "text/json";
	}
	
	@Override
	public int getVersion() {
		return 1;
	}

}
