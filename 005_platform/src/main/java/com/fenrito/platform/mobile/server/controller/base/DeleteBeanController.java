/*
 * Deletes one database row through a POST endpoint. The JSON body gives the table name, the key
 * column name and the key value. Both names must pass isIdentifier, and then FormBeanDAO.delete
 * gets a one-entry map of column to value. Any exception, a rejected name included, is logged and
 * returned as status_code -1 with error_msg; success returns status_code 0.
 */
package com.fenrito.platform.mobile.server.controller.base;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.dao.FormBeanDAO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Api( value = "基础：删除记录", tags = { "基础：删除记录" } )
@Controller("DELETE_BEAN")
public class DeleteBeanController extends BaseController implements IServerController {

	@ApiOperation( value = "删除记录", httpMethod = "POST", produces = "application/json" )
	@RequestMapping("/mobile/base/deletebean")
	@ResponseBody
	@Override
	public Object process(@ApiParam( required = true, value = "请求参数：{'table':'表名','primaryKey':'主键名','XH':'主键值'}")@RequestBody Map<String, Object> params, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		try {
			// 取参数
			String table =MapUtils.getString(params, "table");
			String primaryKey =MapUtils.getString(params, "primaryKey");
			String xh = MapUtils.getString(params, "XH");
			// Both names are checked before any DAO is built, and a null or empty name fails here
			// as well. The failure goes through the same catch as a DAO error, so the caller sees
			// error_msg "Invalid table or primaryKey name".
			if (!isIdentifier(table) || !isIdentifier(primaryKey)) {
				throw new IllegalArgumentException("Invalid table or primaryKey name");
			}
			FormBeanDAO formBeanDAO = new FormBeanDAO();
            Map<String,Object> map=new HashMap<String,Object>();
	         // Only the names are checked; the key value xh goes into the map exactly as it was
	         // read.
	         map.put(primaryKey, xh);
		     formBeanDAO.delete(null,table,map);
			resultMap.put("status_code", "0");
		} catch (Exception e) {
			String message = e.getMessage();
			SysLog.error(this.getClass(), message);
			resultMap.put("status_code", "-1");
			resultMap.put("error_msg", message);
		}
		return resultMap;
	}

	// Accepts one or more dot-separated segments, each of them non-empty and made only of letters,
	// digits, '_', '$' or '#'. Example: "dbo.T_A" splits into "dbo" and "T_A" and passes, "T_A."
	// fails on its empty last part, and "T A" fails on the space.
	private static boolean isIdentifier(String name) {
		if (name == null || name.isEmpty()) {
			return false;
		}
		// The -1 limit keeps trailing empty strings, so a leading, trailing or doubled dot always
		// produces an empty part and is rejected.
		for (String part : name.split("\\.", -1)) {
			if (part.isEmpty()) {
				return false;
			}
			for (char c : part.toCharArray()) {
				// Character.isLetterOrDigit accepts any Unicode letter or digit, not only ASCII.
				if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#') {
					return false;
				}
			}
		}
		return true;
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
