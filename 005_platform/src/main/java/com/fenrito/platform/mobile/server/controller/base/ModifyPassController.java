/*
 * Changes the current user's password with one conditional UPDATE and, on success, removes that
 * user's entry from InvokeController's user cache. The old password is checked by the UPDATE
 * itself rather than by a separate read: a row matches only when YHID is the shared user id and
 * YHMM equals the encrypted old password. A failed match and any exception both return status_code
 * -1, with different messages.
 */
package com.fenrito.platform.mobile.server.controller.base;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.security.PasswordHelper;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.mobile.server.controller.InvokeController;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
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

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 修改密码
 */
@Api(value = "基础：修改密码", tags = { "基础：修改密码" })
@Controller("MODIFY_PASS")
public class ModifyPassController extends BaseController implements IServerController {
	
	@Override
	@ApiOperation(value ="修改密码",httpMethod="POST",produces =MediaType.APPLICATION_JSON_VALUE)
	@RequestMapping(value="/mobile/base/modifyPass")
	@ResponseBody
	public Map<String,Object> process(
		@ApiParam(required = true, value = "请求参数：{'oldpass':'','newpass':''}")
		@RequestBody Map<String, Object> map,HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		try
		{	
			String oldPass=MapUtils.getString(map, "oldpass");
			String newPass=MapUtils.getString(map, "newpass");
			// Fetched before the update, but used only as the fallback source of the cache key.
			ActionHelper actHelper = ActionHelperAuditor.getInstance().getActionHelper();
			JdbcDAO jdbc=new JdbcDAO();
			// Parameter order is new password, user id, old password, matching the three
			// placeholders from left to right.
			QueryHelper query=new QueryHelper(" UPDATE T_ADMIN_RMS_YH SET YHMM = ? WHERE YHID = ? AND YHMM=? ");
			// Both passwords go through the same PasswordHelper.encryptString, so the WHERE
			// compares stored YHMM against the encrypted form of the old password.
			query.addParameter(Types.VARCHAR,PasswordHelper.encryptString(newPass));
			query.addParameter(Types.VARCHAR, ActionHelper.getShareId());
			query.addParameter(Types.VARCHAR,PasswordHelper.encryptString(oldPass));
			// The affected-row count decides the outcome: zero means no row had this user id with
			// this old password.
			int count=jdbc.executeSQL(null, query);
			Map<String,Object> resultMap=new HashMap<String,Object>();
			if(count>0){
				resultMap.put("status_code","0");
				resultMap.put("message","修改成功!");
				//把原来的用户缓存清除
				String userKey;
				try {
					// The key is read from the LOGIN_USER platform entry; a missing entry or a
					// wrong type throws, which falls through to the catch below.
					UserVO user = (UserVO)ActionHelperAuditor.getInstance().getNewPlatformInfo().get("LOGIN_USER");
					userKey = user.getXtzh();
				} catch (Exception e) {
					SysLog.error(this.getClass(), "获取登录用户信息时发生异常:" + e.getMessage(), e);
					// Fallback key when the login user cannot be read.
					userKey = actHelper.getId();
				}
				// The update is already done at this point; removing the cache entry does not
				// affect the database result.
				InvokeController.getUSER_CACHE().remove(userKey); 
			}else{
				// A zero count is reported as a wrong old password, with the same status code as
				// an exception.
				resultMap.put("status_code","-1");
				resultMap.put("error_msg","请确定你的原密码是否正确！");
			}
			return resultMap;
		}catch (Exception e) {
			// The message is logged and returned as is, which may be null for exceptions without
			// one.
			String message=e.getMessage();
			SysLog.error(this.getClass(),message);
			Map<String,Object> map1=new HashMap<String,Object>();
			map1.put("status_code","-1");
			map1.put("error_msg",message);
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
