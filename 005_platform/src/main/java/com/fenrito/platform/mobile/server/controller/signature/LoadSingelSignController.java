/*
 * Lists the signatures already placed on a given document, newest first, for the mobile client.
 * The request is wrapped together with params. A DaoQueryListManager is given SQL over
 * HTMLSIGNATURE joined to T_PLATFORM_WJ_WJXX, filtered by documentId, plus a key and a sort order,
 * and is executed. After that, a NamedQueryProcessor built on the same wrapped request runs and
 * produces the JSON result, which is returned as a Map. Any exception yields status_code "-1" with
 * its message.
 */
package com.fenrito.platform.mobile.server.controller.signature;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.mobile.util.dao.DaoQueryListManager;
import com.fenrito.platform.mobile.util.tagprocesser.MobileRequestWrapper;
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

import org.apache.commons.collections.MapUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(value="签章：加载签章", tags = "签章：加载签章")
@Controller("lOAD_SINGLE_SIGN")
public class LoadSingelSignController extends BaseController implements IServerController {

	@Override
	@ApiOperation(value = "加载签章", httpMethod = "POST", produces = "application/json")
	@RequestMapping("/mobile/signature/loadSingleSign")
	@ResponseBody
	public Object process(@ApiParam(required = true, value = "请求参数：{'documentId':''}")  @RequestBody Map<String, Object> params, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		try {
			// Reassigning request means the manager and the processor both receive the wrapper,
			// not the original servlet request.
			request = new MobileRequestWrapper(request, params);
			DaoQueryListManager manger = new DaoQueryListManager(request, params);
			// A missing documentId gives null, and that null is bound as the parameter value.
			String documentId = MapUtils.getString(params, "documentId");
			// The query is wrapped as subquery T. The key and order set below name its columns
			// BZBH and CJSJ, so renaming those columns here needs matching changes there.
			manger.appendSql(
					"SELECT * FROM (SELECT WD.WJID,WD.MLSY WDLJ,TURE.SIGNATUREID,TURE.CJSJ,TURE.BZBH  FROM HTMLSIGNATURE TURE  ");
			manger.appendSql(
					"  LEFT JOIN T_PLATFORM_WJ_WJXX WD ON TURE.SIGNATUREID = WD.YWSJID WHERE DOCUMENTID=#DOCUMENTID# ) T  ");
			// The bound name must match the #DOCUMENTID# placeholder in the SQL text.
			manger.bindParameter("DOCUMENTID", Types.VARCHAR, documentId);
			manger.setKey("BZBH");
			// DESC on CJSJ puts the most recently created signature first.
			manger.setOrder("CJSJ", "DESC");
			manger.execute();
			// Created only after manager.execute(), and built on the same request object.
			NamedQueryProcessor processor = new NamedQueryProcessor(request);
			processor.setQueryListProcesserInfo();
			processor.execute();
			JSONObject jsonObj = processor.returnQueryListProcesserExec();
			// The processor's JSON is converted to a Map through its string form, so the response
			// carries whatever status fields the processor set.
			return JsonHelper.jsonString2Map(jsonObj.toString());
		} catch (Exception e) {
			SysLog.error(this.getClass(), e.getMessage());
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("status_code", "-1");
			map.put("error_msg", e.getMessage());
			return map;
		}
	}

	/**
	 * IServerController contract: version 1 and a text/json MIME type.
	 */
	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getMimeType() {
		return "text/json";
	}
}
