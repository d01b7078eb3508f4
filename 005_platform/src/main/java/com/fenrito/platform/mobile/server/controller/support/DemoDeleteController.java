/*
 * Deletes one DEMO record and the rows tied to it, using the XH value from the JSON request body,
 * inside a single transaction. process takes one connection from JdbcDAO, turns off auto-commit,
 * and runs three DELETE statements through one reused QueryHelper. The order is file rows by
 * YWSJID, then child rows by XTXH, then the main T_DEMO row by XH, and the work is committed only
 * after the last one. Any exception rolls the work back and returns status_code "-1" with the
 * exception message.
 */
package com.fenrito.platform.mobile.server.controller.support;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Types;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(value = "框架：DEMO删除" , tags = "框架：DEMO删除" )
@Controller("DEMO_DELETE")
public class DemoDeleteController extends BaseController implements IServerController
{	
	@Override
    @ApiOperation(value = "DEMO删除" , httpMethod = "POST", produces = "application/json")
	@RequestMapping({"/mobile/support/demoDelete"})
	public @ResponseBody Map<String, Object> process(@ApiParam(required = true , value = "请求参数：{'XH':''}")
													@RequestBody Map<String, Object> params,
													HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		// The same XH is bound to all three statements, linking file rows, child rows and the main
		// row through one key.
		String xh = MapUtils.getString(params, "XH");
		
		JSONObject datas = new JSONObject();
		QueryHelper helper = new QueryHelper();
		JdbcDAO dao = new JdbcDAO();
		Connection connection = dao.getConnection();
		try
		{
			// With auto-commit off, the three deletes commit or roll back together, so a failure
			// in a later delete cannot leave earlier deletes applied on their own.
			connection.setAutoCommit(false);
			
			helper.setHql("DELETE FROM T_PLATFORM_WJ_WJXX WHERE YWSJID = ?");
			helper.addParameter(Types.VARCHAR, xh);
			dao.executeSQL(connection, helper);		
			// Clears the XH just bound so the next statement on the reused helper carries only its
			// own value.
			helper.clearParameters();				
			
			helper.setHql("DELETE FROM T_DEMO_MOBILE_SUN WHERE XTXH = ?");
			helper.addParameter(Types.VARCHAR, xh);
			dao.executeSQL(connection, helper);
			helper.clearParameters();
			
			// The main row goes last, after the rows that point to it through YWSJID and XTXH.
			helper.setHql("DELETE FROM T_DEMO WHERE XH = ? ");
			helper.addParameter(Types.VARCHAR, xh);
			dao.executeSQL(connection, helper);			
			connection.commit();
			
			datas.put("status_code", "0");
			datas.put("data_result" , "success");
				 
		} catch (Exception e)
		{
			// Undoes any delete already run on this connection before the error is reported.
			JdbcDAO.rollback(connection);
			datas.put("status_code", "-1");
			datas.put("data_result", e.getMessage());
			SysLog.error(this.getClass(), "发生错误:" + e.getMessage());
		} finally
		{
			if (null != connection)
			{
				CloseUtils.close(connection);
			}
		}
		// The JSONObject is turned into text and parsed back into a Map, which Spring writes as
		// the response body.
		return JsonHelper.jsonString2Map(datas.toString());
	}

	@Override
	public String getMimeType()
	{		
		return "text/json";
	}

	@Override
	public int getVersion()
	{		
		return 1;
	}
}
