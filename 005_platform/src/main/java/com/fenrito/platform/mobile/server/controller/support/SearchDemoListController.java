/*
 * Serves a paged DEMO list for the mobile client. The request is wrapped together with the posted
 * params, and a DaoQueryListManager assembles the SQL with optional LIKE filters. It fixes the key
 * as XH, 20 rows per page and newest CJSJ first. After the manager executes, a NamedQueryProcessor
 * built on the same wrapped request runs its three calls in order and produces the JSON page.
 * Failures become a status_code "-1" map.
 */
package com.fenrito.platform.mobile.server.controller.support;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.mobile.util.dao.DaoQueryListManager;
import com.fenrito.platform.mobile.util.tagprocesser.MobileRequestWrapper;
import com.fenrito.platform.mobile.util.tagprocesser.NamedQueryProcessor;
import com.fenrito.platform.util.StringUtils;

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

@Api(value="框架：DEMO列表", tags={"框架：DEMO列表"})
@Controller("SEARCH_DEMO_LIST")
public class SearchDemoListController extends BaseController implements IServerController{

	/** Only plain column names may be spliced into the SQL. */
	private static final String COLUMN_NAME_PATTERN = "[A-Za-z_][A-Za-z0-9_.]*";

	 @Override
	    @ApiOperation(value = "demo列表", httpMethod = "POST", produces = "application/json")
	    @RequestMapping("/mobile/support/searchDemoList")
	    @ResponseBody
	    public Map<String,Object> process(
	    		@ApiParam(required=true,value="请求参数：{'mainField':'主标题', 'subField':'副标题','searchStr':'查询条件'}") @RequestBody Map<String,Object> params,
	        		HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	    	try {
	    		// The request is reassigned so that the NamedQueryProcessor created later sees the
	    		// wrapper that carries the posted params.
	    		request = new MobileRequestWrapper(request,params);
	    		DaoQueryListManager manger = new DaoQueryListManager(request,params);
				String mainField = manger.getParam("mainField");
				String subField = manger.getParam("subField");
				String searchStr = manger.getParam("searchStr");
				// The base SQL has no WHERE clause, which is why the optional filter below opens
				// with WHERE rather than AND.
				manger.appendSql(" SELECT DEMO.XH,DEMO.XM,DEMO.AGE,DEMO.SHENG,DEMO.SHI,DEMO.QX,DEMO.BGDH,DEMO.MOBILE,DEMO.FAX,DEMO.EMAIL,DEMO.ZY,DEMO.HYLB,DEMO.HOBBY,DEMO.BZ,DEMO.ORGID,DEMO.CJR,U_POWER.P_TO_CHAR(DEMO.CJSJ,'yyyy-MM-dd HH24:mi:ss') CJSJ,DEMO.XGR,U_POWER.P_TO_CHAR(DEMO.XGSJ,'yyyy-MM-dd HH24:mi:ss') XGSJ,U_POWER.P_TO_CHAR(DEMO.BIRTHDAY,'yyyy-MM-dd') BIRTHDAY,DEMO.SFYX,XZQH1.XZQH SHENG_NAME,XZQH2.XZQH SHI_NAME,XZQH3.XZQH QX_NAME FROM T_DEMO DEMO ");
				manger.appendSql(" LEFT JOIN T_PLATFORM_XZQHDM XZQH1 ON XZQH1.XZQHDM = DEMO.SHENG ");
				manger.appendSql(" LEFT JOIN T_PLATFORM_XZQHDM XZQH2 ON XZQH2.XZQHDM = DEMO.SHI ");
				manger.appendSql(" LEFT JOIN T_PLATFORM_XZQHDM XZQH3 ON XZQH3.XZQHDM = DEMO.QX ");
				// The filter applies only when searchStr and mainField are both non-empty and
				// mainField passes the pattern. For example, "DEMO.XM" passes, while "XM DESC"
				// fails on the space. A rejected mainField adds no WHERE at all, so every row is
				// listed and searchStr is ignored.
				if(StringUtils.isNotEmpty(searchStr) && StringUtils.isNotEmpty(mainField) && mainField.matches(COLUMN_NAME_PATTERN)) {
					manger.appendSql( " WHERE " + mainField + " LIKE #mainField# ");
					// The term is wrapped for a contains match: searchStr "li" is bound as "%li%"
					// to the #mainField# placeholder.
					manger.bindParameter("mainField", Types.VARCHAR,"%"+searchStr+"%");
					// subField is only considered inside the mainField branch; if it fails the
					// pattern, the search falls back to mainField alone.
					if(StringUtils.isNotEmpty(subField) && subField.matches(COLUMN_NAME_PATTERN)) {
						manger.appendSql( " OR " + subField + " LIKE #subField# ");
						manger.bindParameter("subField",Types.VARCHAR,"%"+searchStr+"%");
					}
				}
				manger.setKey("XH");
				// The page size is fixed here, so any pageSize the client posts has no effect on
				// this list.
				manger.setPageSize("20");
				manger.setOrder("CJSJ", "DESC");
				manger.execute();
				
				// setQueryListProcesserInfo, execute and returnQueryListProcesserExec are called
				// in this order after manger.execute().
				NamedQueryProcessor processor = new NamedQueryProcessor(request);
				processor.setQueryListProcesserInfo();
				processor.execute();
				JSONObject jsonObj = processor.returnQueryListProcesserExec();
				return JsonHelper.jsonString2Map(jsonObj.toString());
			} catch (Exception e) {
				// A message-less exception yields a null error_msg.
				String message = e.getMessage();
				 SysLog.error(this.getClass(), message);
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
