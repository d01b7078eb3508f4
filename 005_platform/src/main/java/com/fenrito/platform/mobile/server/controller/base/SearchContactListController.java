/*
 * Returns the address book: all active users (SFYX='1'), sorted by PYJX, each with the short name
 * ZZJC of the department matching its BMBH. The status and rows are built in a JSONObject, then
 * turned back into a Map through JsonHelper.jsonString2Map for the response. Any exception is
 * logged and returned as status "-1" with its message.
 */
package com.fenrito.platform.mobile.server.controller.base;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 人员列表（通讯录）
 */
@Api(value = "基础：人员列表（通讯录）", tags = "基础：人员列表（通讯录）")
@Controller("SEARCH_CONTACT_LIST")
public class SearchContactListController extends BaseController implements IServerController{

	@Override
	@ApiOperation(value = "人员列表（通讯录）", httpMethod = "POST", produces = MediaType.APPLICATION_JSON_VALUE)
	@RequestMapping(value = "/mobile/base/searchContactList")
	@ResponseBody
	public Map<String, Object> process(@ApiParam(required = true, value = "请求参数：{}") @RequestBody Map<String,Object> params,HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {
		try{
			JSONObject datas = new JSONObject();
			// With the LEFT JOIN, users whose BMBH matches no department still appear, with ZZJC
			// empty. A BMBH matching several ZZJG rows repeats the user once per match.
			QueryHelper helper = new QueryHelper("select YH.YHID,YH.YHMC,YH.YHZW,YH.YHSJ,YH.BGDH,YH.PYJX,YH.BMBH,YH.XB,YH.NWYX,YH.WWYX,ZZJG.ZZJC from T_ADMIN_RMS_YH YH LEFT JOIN T_ADMIN_RMS_ZZJG ZZJG ON ZZJG.ZZBH = YH.BMBH WHERE YH.SFYX = '1' ORDER BY YH.PYJX ASC");
			JdbcDAO dao = new JdbcDAO();
			List<DynaBean> zzjgList = dao.getListValue(null, helper);
			datas.put("status_code", "0");
			datas.put("data_array", JSONArray.fromObject(zzjgList));
			// Serializing to a string and parsing it back yields a Map built from JSON values,
			// with status_code and data_array as keys.
			return JsonHelper.jsonString2Map(datas.toString());
		}catch(Exception e){
			// If the exception has no message, error_msg is null in the reply.
			String message = e.getMessage();
			SysLog.error(this.getClass(),message);
			Map<String,Object> map = new HashMap<String,Object>();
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
