/*
 * Serves a paged list of T_KIT_FEEDBACK rows with FKLY='1' for the mobile client. The posted
 * params decide the optional LIKE filters, the page size and the sort. Filter columns and the sort
 * column must pass COLUMN_NAME_PATTERN, and the sort direction must be ASC or DESC; otherwise they
 * are dropped. The request is wrapped with the params, and DaoQueryListManager builds and executes
 * the query. A NamedQueryProcessor on the same wrapped request then produces the JSON page, and
 * failures become a status_code "-1" map.
 */
package com.fenrito.platform.mobile.server.controller.support;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.StringUtils;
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

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(value="框架：问题反馈列表", tags={"框架：问题反馈列表"})
@Controller("SEARCH_FEEDBACK_LIST")
public class SearchFeedbackListController extends BaseController implements IServerController{

	 /** Only plain column names may be spliced into the SQL. */
	 private static final String COLUMN_NAME_PATTERN = "[A-Za-z_][A-Za-z0-9_.]*";

	 @ApiOperation(value = "问题反馈列表", httpMethod = "POST", produces = "application/json")
	 @RequestMapping("/mobile/support/searchfeedbacklist")
	 @ResponseBody
	 @Override
	 @SuppressWarnings({ "rawtypes", "unchecked" })
	 public Map<String,Object> process(
			 @ApiParam(required=true,value="请求参数：{}") @RequestBody Map<String,Object> params,
			 HttpServletRequest request,HttpServletResponse response)
			 throws ServletException, IOException {
		 
		 Map<String,Object> resultMap = new HashMap<String,Object>();
		 try {
			 // The wrapped request replaces the original so that the processor created after
			 // manger.execute() reads the posted params.
			 request = new MobileRequestWrapper(request,params);
			 DaoQueryListManager manger = new DaoQueryListManager(request,params);
			 String mainField = manger.getParam("mainField");
			 String subField = manger.getParam("subField");
			 String orderBy = manger.getParam("orderBy");
			 String orderWay = manger.getParam("orderWay");
			 String searchStr = manger.getParam("searchStr");
			 // pageSize is passed to setPageSize unchecked, including null when the client omits
			 // it.
			 String pageSize = manger.getParam("pageSize");
			 manger.appendSql(" SELECT FEEDBACK.XH,FEEDBACK.QCONTENT,FEEDBACK.FKRNAME,FEEDBACK.PHONE,FEEDBACK.EMAIL,FEEDBACK.QQ,FEEDBACK.STATUS,FEEDBACK.CJSJ,GGDMZ.DMMC STATUS_NAME "
			 		+ "FROM T_KIT_FEEDBACK FEEDBACK ");
			 // The base SQL already has WHERE FKLY='1', so the search below is joined with AND.
			 manger.appendSql(" LEFT JOIN T_PLATFORM_GGDMZ GGDMZ ON GGDMZ.DM = FEEDBACK.STATUS AND GGDMZ.DMJBH = 'KIT_FEEDBACK_STATUS' "
			 		+ "WHERE FKLY='1' ");
			 // If searchStr is empty, or mainField is empty or fails the pattern, no search clause
			 // is added and the list is limited by FKLY alone.
			 if(StringUtils.isNotEmpty(searchStr) && StringUtils.isNotEmpty(mainField) && mainField.matches(COLUMN_NAME_PATTERN)) {
				// the search conditions are grouped so the OR cannot bypass FKLY='1'
				manger.appendSql( " AND (" + mainField + " LIKE #mainField# ");
				// searchStr "net" is bound as "%net%", a contains match on the chosen column.
				manger.bindParameter("mainField", Types.VARCHAR, "%"+searchStr+"%");
				if(StringUtils.isNotEmpty(subField) && subField.matches(COLUMN_NAME_PATTERN)) {
					manger.appendSql( " OR " + subField + " LIKE #subField# ");
					manger.bindParameter("subField", Types.VARCHAR,"%"+searchStr+"%");
				}
				// The closing parenthesis is appended whether or not the subField condition was
				// added.
				manger.appendSql(") ");
			 }
			 manger.setKey("XH");
			 manger.setPageSize(pageSize);
			 // A sort column that fails the pattern is blanked rather than rejected, so the list
			 // is still returned. For example, "CJSJ" is kept, while "CJSJ;" becomes "".
			 if(StringUtils.isNotEmpty(orderBy) && !orderBy.matches(COLUMN_NAME_PATTERN)) {
				 orderBy = "";
			 }
			 // The check trims and ignores case, so " desc " passes. However, setOrder receives
			 // the untrimmed original, not the trimmed value. A null orderWay skips the check and
			 // is passed as null.
			 if(StringUtils.isNotEmpty(orderWay) && !orderWay.trim().matches("(?i)ASC|DESC")) {
				 orderWay = "";
			 }
			 manger.setOrder(orderBy, orderWay);
			 manger.execute();
			 NamedQueryProcessor processor = new NamedQueryProcessor(request);
			 processor.setQueryListProcesserInfo();
			 processor.execute();
			 JSONObject jsonObj = processor.returnQueryListProcesserExec();
			 // On success the processor's JSON page is returned instead of resultMap.
			 return JsonHelper.jsonString2Map(jsonObj.toString());
		 }catch (Exception e) {
			 String message = e.getMessage();
			 SysLog.error(this.getClass(), message);
			 resultMap.put("status_code", "-1");
			 resultMap.put("error_msg", message);
			 return resultMap;
		 }
	 }
	 // Same mime type and version as the other mobile support controllers.
	 @Override
	 public String getMimeType() {
		    return "text/json";
	 }
	  
	 @Override
	 public int getVersion() {
	    return 1;
	 }
}
