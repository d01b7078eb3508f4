/*
 * Deletes a single child row from T_DEMO_MOBILE_SUN, chosen by that row's own XH, in a transaction
 * on one JdbcDAO connection. The parent T_DEMO row and the other children are left alone. The
 * result goes straight into a HashMap: status_code "0" and "success" after commit, or "-1" and the
 * exception message after rollback. The connection is closed in finally whenever it was obtained.
 */
package com.fenrito.platform.mobile.server.controller.support;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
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
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 删除科目的 Controller
 */
@Api(value = "框架：DEMO删除子表" , tags = "框架：DEMO删除子表" )
@Controller("DEMO_PROJECT_DELETE")
public class DemoProjectDeleteController extends BaseController implements IServerController
{	
	@Override
    @ApiOperation(value = "DEMO删除子表" , httpMethod = "POST", produces = "application/json")
	@RequestMapping({"/mobile/support/demoprojectdelete"})
	public @ResponseBody Map<String, Object> process(@ApiParam(required = true , value = "请求参数：{'XH':'序号'}")
													@RequestBody Map<String, Object> params,
													HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException 
	{
		// Returned directly as the response body, with no JSON round trip as in the save and
		// delete controllers.
		Map<String, Object> resultMap = new HashMap<String , Object>();
		
		String xh = MapUtils.getString(params, "XH");
		
		//实例化QueryHelper
		QueryHelper helper = new QueryHelper();
		//实例化JdbcDAO
		JdbcDAO dao = new JdbcDAO();
		//获取数据库连接
		Connection connection = dao.getConnection();
		
		try
		{	
			//连接非自动提交事务
			connection.setAutoCommit(false);
			
			// Matches on the child's own XH, not on XTXH, so only one child row is removed per
			// call.
			helper.setHql("DELETE FROM T_DEMO_MOBILE_SUN WHERE XH = ?");
			helper.addParameter(Types.VARCHAR, xh);
			dao.executeSQL(connection, helper);
			helper.clearParameters();
			//提交事务
			connection.commit();
			resultMap.put("status_code", "0");
			resultMap.put("data_result" , "success");
		}catch(Exception e)
		{
			// Rolls back the single delete so a failed call changes nothing, then reports the
			// message under status_code "-1".
			JdbcDAO.rollback(connection);
			resultMap.put("status_code", "-1");
			resultMap.put("data_result", e.getMessage());
			SysLog.error(this.getClass(), "发生错误:" + e.getMessage());
		}finally
		{
			if (null != connection)
			{
				CloseUtils.close(connection);
			}
		}
		return resultMap;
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
