/*
 * Serves the mobile to-do list: workflow steps that the current user still has to handle, returned
 * as a paged query result. It reads userId, queryType and searchKey from the body. It reads the
 * current database time once and builds the SQL through DaoQueryListManager, with an overdue flag
 * worked out against that time. The manager runs first. NamedQueryProcessor is then built from the
 * same wrapped request, and its JSON is returned as a Map. Any exception becomes a status_code
 * "-1" map.
 */
package com.fenrito.platform.mobile.server.controller.support;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.mobile.util.dao.DAOAssistUtil;
import com.fenrito.platform.mobile.util.dao.DaoQueryListManager;
import com.fenrito.platform.mobile.util.tagprocesser.MobileRequestWrapper;
import com.fenrito.platform.mobile.util.tagprocesser.NamedQueryProcessor;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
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

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
* @Description: [流程待办任务]统一查询列表服务
* @param:  queryType 查询类型
* @Name:　QueryUnderwayTaskListController
*/
@Controller("QUERY_UNDERWAY_TASK_LIST")
@Api(value = "框架：流程待办任务，首页>任务>待办任务",tags = {"框架：流程待办任务"})
public class QueryUnderwayTaskListController extends BaseController implements IServerController{
      // Unlike the finished list, this query has no GROUP BY. Each matching row of
      // V_WORKFLOW_TASKLIST, one per pending step, gives one result row.
      @Override
    @ApiOperation(value = "流程待办任务，首页>任务>待办任务",httpMethod = "POST",produces = "application/json")
    @RequestMapping("/mobile/support/queryUnderwayTaskList")
    @ResponseBody
    public Object process(
        @ApiParam(required = true, value = "请求参数：{queryType: 查询类型，代码集:WORKFLOWTYPE，如发文：FW；收文：SW（如果queryType为空查所有类型流程）searchKey: 查询条件 （标题）}")
        @RequestBody Map<String, Object> params,
        HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
          try {
              // The wrapper built from the JSON body is the request that both the manager and the
              // processor receive.
              request = new MobileRequestWrapper(request, params);
              DaoQueryListManager manger = new DaoQueryListManager(request,params);
              // A userId in the body takes precedence over ActionHelper.getShareId().
              String userId = manger.paramNotNull("userId")?manger.getParam("userId"): ActionHelper.getShareId();
              String queryType = manger.getParam("queryType");
              String searchKey = manger.getParam("searchKey");
              String systemId = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId");
              // A separate JdbcDAO is created only to read the time used in the SFCS column. It
              // plays no part in running the list query.
              JdbcDAO dao = new JdbcDAO();
              String curDate = DAOAssistUtil.getDbSystemTime(dao);
              manger.appendSql(" SELECT BZBH,LCLXBH,LCMC,LCBH LCSLBH,YWXTBH XH,BZDYBH,BZMC,BZCLR,TASK.SFZB, \n");
              manger.appendSql("   U_POWER.P_TRIM(TASK.DWMC) AS BT,DM.DMMC AS JJCD,LXDM,LCJC,XQYMLJ,YSZ, \n");
              manger.appendSql("   U_POWER.P_TO_CHAR(TASK.BZKSSJ,'yyyy-MM-dd HH24:mi') BZKSSJ, \n");
              manger.appendSql("   U_POWER.P_TO_CHAR(TASK.BZQX,'yyyy-MM-dd HH24:mi')  BZQX, \n");
              manger.appendSql("   U_POWER.P_TO_CHAR(TASK.RWQX,'yyyy-MM-dd HH24:mi')  RWQX, \n");
              // curDate is pasted into the SQL text rather than bound, so the value returned by
              // getDbSystemTime must itself be a valid SQL expression. A deadline equal to that
              // time counts as '已超时'. A null RWQX makes the comparison unknown, which gives '未超时'.
              manger.appendSql("   (CASE WHEN TASK.RWQX <= " + curDate  + " THEN '已超时' ELSE '未超时' END) AS SFCS,SFZYLC \n" );
              manger.appendSql(" FROM V_WORKFLOW_TASKLIST TASK  \n");
              // The inner join with SFYX='1' drops every flow type that has no active
              // configuration entry. PZ also supplies the LXDM used by the queryType filter.
              manger.appendSql("  INNER JOIN T_EMOP_LCYSPZ PZ ON PZ.LCLX=TASK.LCLXBH AND PZ.SFYX='1' \n");
              // Because this is a left join, tasks with no matching urgency code are kept, with
              // JJCD null.
              manger.appendSql("  LEFT JOIN T_PLATFORM_GGDMZ DM ON DM.DM=TASK.DWBH AND DM.DMJBH='JJCD'  \n");
              // BZCLR is trimmed before the comparison, so handler IDs stored with padding still
              // match the bound userId.
              manger.appendSql("  WHERE U_POWER.P_TRIM(TASK.BZCLR) = #USERID# \n");
              // Only these five states count as pending. A step in any other state is left out of
              // the to-do list.
              manger.appendSql("  AND (TASK.BZDQZT='Underway' OR TASK.BZDQZT='WaitFeedback' OR TASK.BZDQZT='SomeFeedback' OR TASK.BZDQZT='AllFeedback' OR TASK.BZDQZT='AlreadyFeedback') \n");
              manger.appendSql("  AND SFYXSJCL='1' AND TASK.LCSSXT = #SYSTEMID# \n");
              manger.bindParameter("USERID", Types.VARCHAR, userId);
              manger.bindParameter("SYSTEMID", Types.VARCHAR, systemId);
              // When queryType is empty, tasks of every configured flow type are returned.
              if(StringUtils.isNotEmpty(queryType)){
                  manger.appendSql(" AND PZ.LXDM = #LXDM# ");
                  manger.bindParameter("LXDM", Types.VARCHAR, queryType);
              }
              if (StringUtils.isNotEmpty(searchKey)) {
                  manger.appendSql(" AND TASK.DWMC LIKE #DWMC#");
                  // The title match is a substring search. For example, searchKey "会议" is bound as
                  // "%会议%".
                  manger.bindParameter("DWMC", Types.VARCHAR, "%" + searchKey + "%");
              }
              // BZBH, the step ID, is the key here, while the finished list uses the instance's
              // XH. This matches one row per step against one row per instance.
              manger.setKey("BZBH");
              // The most recently started steps come first.
              manger.setOrder("BZKSSJ", "DESC");
              manger.execute();
              NamedQueryProcessor processor = new NamedQueryProcessor(request);
              processor.setQueryListProcesserInfo();
              processor.execute();
              JSONObject jsonObj = processor.returnQueryListProcesserExec();

              return JsonHelper.jsonString2Map(jsonObj.toString());
          } catch (Exception e) {
              // Only the message is logged, without the exception object. It can be null, and then
              // error_msg is null too.
              SysLog.error(this.getClass(), e.getMessage());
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
