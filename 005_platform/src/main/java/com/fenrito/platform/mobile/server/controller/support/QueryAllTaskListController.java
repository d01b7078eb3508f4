/*
 * Lists the workflow process instances a user may see, finished or not, for the mobile client. The
 * body is wrapped into the request, and a DaoQueryListManager assembles SQL with named parameters.
 * It starts from a base subquery over process instances and adds either a followed-tasks filter or
 * a handled-by-user filter, plus optional title and date filters. After the manager executes, a
 * NamedQueryProcessor built on the same wrapped request produces the JSON that becomes the
 * response map. Any exception yields status_code "-1" with error_msg.
 */
package com.fenrito.platform.mobile.server.controller.support;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.mobile.util.dao.DaoQueryListManager;
import com.fenrito.platform.mobile.util.tagprocesser.MobileRequestWrapper;
import com.fenrito.platform.mobile.util.tagprocesser.NamedQueryProcessor;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.helper.ActionHelper;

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

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 框架：查询所有流程任务
 */
@Api(value = "框架：查询所有流程任务（不管已办还是待办，有权限就行）", tags = {"框架：查询所有流程任务"})
@Controller("QUERY_ALL_TASK_LIST")
public class QueryAllTaskListController extends BaseController implements
		IServerController {

	@Override
	@ApiOperation(value = "查询所有流程任务（不管已办还是待办，有权限就行）", httpMethod = "POST",produces = MediaType.APPLICATION_JSON_VALUE)
	@RequestMapping("/mobile/support/queryAllTaskList")
    @ResponseBody
	public Map<String, Object> process(@ApiParam(required = true, value = "请求参数：{searchKey: 查询条件 （标题）,queryDate: 搜索该日期之前数据,isAttention: 是否仅查关注任务}") @RequestBody Map<String, Object> params,
			HttpServletRequest request, final HttpServletResponse response)throws ServletException, IOException {

		try {
			// Both the manager and the processor below receive this wrapped request rather than
			// the original one.
			request = new MobileRequestWrapper(request, params);
			DaoQueryListManager manger = new DaoQueryListManager(request,params);
			
			//参数
			String userId = manger.paramNotNull("userId") ? manger.getParam("userId") : ActionHelper.getShareId();
			String searchKey = manger.getParam("searchKey");//查询条件 （标题）
			String queryDate = manger.getParam("queryDate");//查询日期 
			String isAttention = manger.getParam("isAttention");//是否仅查询关注任务

			String systemId = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId");
			
			//主SQL
			manger.appendSql(" SELECT * FROM( SELECT LCSL.YWXTBH XH,LCSL.BH LCSLBH,LCSL.LCLXBH,U_POWER.P_TRIM(B_DWMC) AS BT,DM.DMMC AS JJCD,LXDM,LCJC,XQYMLJ,YSZ,GZYH, \n");
			manger.appendSql("    DY.LCMC,DY.SSXT,LCSL.SLR LCFQR,U_POWER.P_TO_CHAR(LCSL.KSSJ,'yyyy-MM-dd HH24:mi') LCKSSJ,U_POWER.P_TO_CHAR(LCSL.RWQX,'yyyy-MM-dd HH24:mi') RWQX,LCSL.CJSJ, \n");
			// ZT is derived from BJSJ: a set end time gives '已结束', and a null one gives '未结束'.
			manger.appendSql("   (CASE WHEN LCSL.BJSJ IS NOT NULL THEN '已结束' ELSE '未结束' END) AS ZT \n");
			manger.appendSql(" FROM T_WORKFLOW_GZLCSL LCSL  \n");
			manger.appendSql("  LEFT JOIN V_WORKFLOW_YWLCDY DY ON DY.LCBH = LCSL.LCLXBH   \n");
			manger.appendSql("  INNER JOIN T_EMOP_LCYSPZ PZ ON PZ.LCLX=DY.LCBH AND PZ.SFYX='1' \n");
			manger.appendSql("  LEFT JOIN T_PLATFORM_GGDMZ DM ON DM.DM=LCSL.B_DWBH AND DM.DMJBH='JJCD'  \n");				
			manger.appendSql("  ) T WHERE 1 = 1 AND SSXT=#SYSTEMID# \n");
			manger.bindParameter("USERID", Types.VARCHAR, userId);
			manger.bindParameter("SYSTEMID", Types.VARCHAR, systemId);

			if(StringUtils.isNotEmpty(isAttention)){//仅查询关注任务
				// Prepending a comma lets the id match a whole list entry. With userId "u1" the
				// pattern is "%,u1,%", so a GZYH of "u1,u2," becomes ",u1,u2," and matches, while
				// "u10," becomes ",u10," and does not.
				manger.appendSql(" AND CONCAT(',',GZYH) LIKE #GZYH#");
				manger.bindParameter("GZYH", Types.VARCHAR, "%," + userId + ",%");
			}else{//有权限：本人办理过或正在办理的流程
				// Without isAttention, the list is limited to instances in which the user appears
				// as handler (CLR) in V_WORKFLOW_BZXX.
				manger.appendSql(" AND LCSLBH IN (SELECT LCSLBH FROM V_WORKFLOW_BZXX WHERE CLR = #USERID#)");
			}
			
	    	if(StringUtils.isNotEmpty(searchKey)){
	    		manger.appendSql(" AND BT LIKE #searchKey#");
	       	    manger.bindParameter("searchKey", Types.VARCHAR, "%" + searchKey + "%");
	    	}	
	    	if(StringUtils.isNotEmpty(queryDate)){
	    		manger.appendSql(" AND CJSJ <= U_POWER.P_TO_DATE(#queryDate#,'yyyy-MM-dd HH24:mi:ss')");
	       	    // Appending the end-of-day time makes the cutoff include every record created on
	       	    // the given day itself.
	       	    manger.bindParameter("queryDate", Types.VARCHAR, queryDate + " 23:59:59");
	    	}		    	
			manger.setKey("XH");
			// XH is the row key, and CJSJ DESC puts the newest instances first.
			manger.setOrder("CJSJ", "DESC");
			manger.execute();
			
			//额外的处理类
			NamedQueryProcessor processor = new NamedQueryProcessor(request);
			processor.setQueryListProcesserInfo();
			processor.execute();
			JSONObject jsonObj = processor.returnQueryListProcesserExec();
			return JsonHelper.jsonString2Map(jsonObj.toString());

		}catch (Exception e) {
			SysLog.error(getClass(),e.getMessage());
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("status_code", "-1");
			map.put("error_msg", e.getMessage());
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
