/*
 * Lists uploaded files of type UPLOAD_DEMO, newest upload time first, optionally narrowed to names
 * containing a search fragment. A DaoQueryListManager built from the request assembles the SQL and
 * bound parameters and executes it. A NamedQueryProcessor built from the same request then runs,
 * and its JSON result is converted to a map. The processor is handed nothing from the manager
 * directly; both work from the request, and the manager runs first.
 */
package com.fenrito.platform.mobile.server.controller.base;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.mobile.util.dao.DaoQueryListManager;
import com.fenrito.platform.mobile.util.tagprocesser.NamedQueryProcessor;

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

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(value = "基础：附件列表", tags = { "基础：附件列表" })
@Controller("QUERY_DEMOUPLOAD_LIST")
public class QueryDemouploadListController extends BaseController implements IServerController {
	
	@ApiOperation(value = "附件列表", httpMethod = "POST", produces = "application/json")
	@RequestMapping(value = "/mobile/base/querydemouploadlist")
	@ResponseBody
	@Override
	public Object process(@ApiParam(required = true, value = "请求参数：{'searchKey':'附件名称'}") @RequestBody Map<String, Object> params,
							HttpServletRequest request,
							HttpServletResponse response) throws ServletException, IOException {
		try {
			//D_查询
			DaoQueryListManager manger = new DaoQueryListManager(request);
			//D_设置明细主键
			manger.setKey("WJID");
			//D_设置明细排序方式
			manger.setOrder("SCSJ", "DESC");
			//D_设置明细查询语句
			manger.appendSql("select * from T_PLATFORM_WJ_WJXX");
			// "1 = 1" lets every following condition begin with " and", so the optional filter can
			// be appended without tracking whether a WHERE clause is already open.
			manger.appendSql(" where 1 = 1");
			manger.appendSql(" and LXDM='UPLOAD_DEMO'");
			// The name filter is added only when the request carries a non-empty searchKey;
			// otherwise every UPLOAD_DEMO file is listed.
			if(manger.paramNotNull("searchKey")){
				manger.appendSql(" and WJMC like #searchKey# ");
				// The value is wrapped in % for a contains match: searchKey "plan" binds "%plan%",
				// matching "2024plan.doc". It is bound to #searchKey#, not concatenated into the
				// SQL.
				manger.bindParameter("searchKey", Types.VARCHAR, "%" + manger.getParam("searchKey") + "%");
			}
			manger.execute();
			
			//D_执行处理器
			NamedQueryProcessor processor = new NamedQueryProcessor(request);
			// The processor is configured before execute, and its result is read only after
			// execute.
			processor.setQueryListProcesserInfo();
			processor.execute();						
			//D_获取处理器执行结果
			JSONObject jsonObj = processor.returnQueryListProcesserExec();
			return JsonHelper.jsonString2Map(jsonObj.toString());
		} catch (Exception e) {
			// Failures return status_code "-1" with the exception message.
			String message = e.getMessage();
			SysLog.error(this.getClass(), message);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("status_code", "-1");
			map.put("error_msg", message);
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
