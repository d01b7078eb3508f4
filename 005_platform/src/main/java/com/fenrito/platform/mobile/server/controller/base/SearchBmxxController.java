/*
 * Returns every active department row (SFYX='1') from T_ADMIN_RMS_ZZJG, sorted by PXH, as a JSON
 * array under data_array. The request body is not read. Any exception is logged and returned as
 * status "-1" with its message.
 */
package com.fenrito.platform.mobile.server.controller.base;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.NamedQueryHelper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 查询所有部门数据
 */
@Api(value = "基础：查询所有部门数据", tags = "基础：查询所有部门数据")
@Controller("SEARCH_BMXX")
public class SearchBmxxController extends BaseController implements IServerController{

	@Override
	@ApiOperation(value = "查询所有部门数据", httpMethod = "POST", produces = MediaType.APPLICATION_JSON_VALUE)
	@RequestMapping(value = "/mobile/base/searchBmxx")
	@ResponseBody
	public Map<String, Object> process(@RequestBody Map<String, Object> params,HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try{
			NamedQueryHelper queryHelper = new NamedQueryHelper();
			// There is no paging or filter beyond SFYX, so every active row is returned in one
			// response.
			String sql = new StringBuffer().append(" SELECT XH,ZZBH,ZZJC,ZZQC,SJZZXH,PYJX,SJQX,BMJB,SFWXDW FROM T_ADMIN_RMS_ZZJG WHERE SFYX='1' \n").append(" ORDER BY PXH ASC  ").toString();
			queryHelper.setUsql(sql);
			JdbcDAO dao = new JdbcDAO();
			// This empty array is replaced on the next line by the converted query result.
			JSONArray bmArray = new JSONArray(); 
			// Each row bean becomes one JSON object. An empty result gives an empty array with
			// status "0".
			bmArray = JSONArray.fromObject(dao.getListValue(null, queryHelper));
			Map<String, Object> resultMap = new HashMap<String, Object>();
			resultMap.put("status_code", "0");
			resultMap.put("data_array", bmArray);
			return resultMap;
		}catch(Exception e){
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
