/*
 * Serves the mobile list of workflow instances the current user has already handled, as a paged
 * query result. It reads userId, queryType and searchKey from the request body and builds a SQL
 * statement through DaoQueryListManager, binding each value to a #NAME# placeholder. The manager
 * runs first, and then NamedQueryProcessor is built from the same wrapped request and produces the
 * JSON. The JSON is turned back into a Map for the response body. Any exception becomes a map with
 * status_code "-1".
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

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/*@Description: [流程已办任务]统一查询列表
*@Name:　QueryFinishTaskListController
*/
@Controller("QUERY_FINISH_TASK_LIST")
@Api(value = "框架：流程已办任务，首页>任务>已办任务",tags = {"框架：流程已办任务"})
public class QueryFinishTaskListController extends BaseController implements IServerController{
    // Only step states 'Finished' and 'Wait' are included, and only flows of the configured
    // system. The optional queryType and searchKey filters are appended only when they are
    // non-empty.
    @Override
    @ApiOperation(value = "流程已办任务，首页>任务>已办任务",httpMethod = "POST",produces = "application/json")
    @RequestMapping("/mobile/support/queryFinishTaskList")
    @ResponseBody
    public Map<String, Object> process(
        @ApiParam(required = true, value = "请求参数：{queryType: 查询类型，代码集:WORKFLOWTYPE，如发文：FW；收文：SW（如果queryType为空查所有类型流程）searchKey: 查询条件 （标题）}")
        @RequestBody Map<String, Object> params,
        HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        try {
            // The request is replaced by a wrapper built from the JSON body, and both the manager
            // and the processor below receive this wrapper rather than the raw servlet request.
            request = new MobileRequestWrapper(request, params);
            DaoQueryListManager manger = new DaoQueryListManager(request,params);
            // An explicit userId in the body takes precedence; without one the handler falls back
            // to ActionHelper.getShareId().
            String userId = manger.paramNotNull("userId")?manger.getParam("userId"): ActionHelper.getShareId();
            String queryType = manger.getParam("queryType");
            String searchKey = manger.getParam("searchKey");
            // SYSTEMID is bound to this config value in the WHERE clause, so only flows whose
            // LC.SSXT equals it are listed.
            String systemId = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId");
            // MAX(BZ.JSSJ) together with the GROUP BY below merges the user's several step rows
            // for one instance into a single row. For example, steps ending at 09:00 and 15:30
            // give one row with BZJSSJ 15:30.
            manger.appendSql(" SELECT U_POWER.P_TO_CHAR(MAX(BZ.JSSJ),'yyyy-MM-dd HH24:mi:ss') AS BZJSSJ,SL.LCLXBH,BZ.LCSLBH,SL.YWXTBH AS XH,LC.LCMC,LXDM,LCJC,XQYMLJ,YSZ,SL.B_DWMC AS BT,U_POWER.P_TO_CHAR(SL.BJSJ,'yyyy-MM-dd HH24:mi') AS LCBJSJ,\n");
            // ZT is '已结束' as soon as the instance has an end time SL.BJSJ, whatever the user's own
            // step state is.
            manger.appendSql("    (CASE WHEN SL.BJSJ IS NOT NULL THEN '已结束' ELSE '未结束' END) AS ZT, \n");
            manger.appendSql("    YH.YHMC AS LCFQR,U_POWER.P_TO_CHAR(SL.KSSJ,'yyyy-MM-dd HH24:mi') AS LCKSSJ,LC.SFZYLC \n");
            manger.appendSql("  FROM V_WORKFLOW_BZXX BZ  \n");
            manger.appendSql("    INNER JOIN T_WORKFLOW_GZLCSL SL ON BZ.LCSLBH = SL.BH \n");
            manger.appendSql("    INNER JOIN V_WORKFLOW_YWLCDY LC ON LC.LCBH = SL.LCLXBH  \n");
            // The inner join on PZ with SFYX='1' drops every flow type that has no active
            // T_EMOP_LCYSPZ entry. The entry also supplies LXDM, which the queryType filter uses.
            manger.appendSql("    INNER JOIN T_EMOP_LCYSPZ PZ ON PZ.LCLX=LC.LCBH AND PZ.SFYX='1' \n");
            manger.appendSql("    LEFT JOIN T_ADMIN_RMS_YH YH ON YH.YHID=SL.SLR \n");
            manger.appendSql(" WHERE (BZ.DQZT='Finished' OR BZ.DQZT='Wait')  \n");
            // The placeholders are filled by the bindParameter calls that follow. They are never
            // concatenated into the text.
            manger.appendSql("  AND LC.SSXT = #SYSTEMID# AND BZ.CLR = #USERID#  \n");
            manger.bindParameter("USERID", Types.VARCHAR, userId);
            manger.bindParameter("SYSTEMID", Types.VARCHAR, systemId);
            // When queryType is empty the LXDM condition is left out, so all flow types of the
            // system are returned.
            if(StringUtils.isNotEmpty(queryType)){
                manger.appendSql(" AND PZ.LXDM = #LXDM# ");
                manger.bindParameter("LXDM", Types.VARCHAR, queryType);
            }
            if (StringUtils.isNotEmpty(searchKey)) {
                manger.appendSql(" AND SL.B_DWMC LIKE #DWMC#");
                // The search is a substring match on the title. For example, searchKey "报告" is
                // bound as "%报告%".
                manger.bindParameter("DWMC", Types.VARCHAR, "%" + searchKey + "%");
            }
            // The GROUP BY is appended after every optional AND clause, because those clauses must
            // stay inside the WHERE part.
            manger.appendSql(" GROUP BY SL.LCLXBH,SL.YWZT,BZ.LCSLBH,SL.YWXTBH,LC.LCMC,PZ.LXDM,LCJC,XQYMLJ,YH.YHMC,YSZ,SL.B_DWMC,SL.KSSJ,SL.BJSJ,SL.CJR,LC.SFZYLC \n");
            // "XH" is the alias given to SL.YWXTBH in the select list. A key passed here has to
            // match one of those aliases.
            manger.setKey("XH");
            // Ordering uses the aggregated alias, so the instance the user touched most recently
            // comes first.
            manger.setOrder("BZJSSJ", "DESC");
            manger.execute();
            // The processor is built only after manager.execute(). Its one link to the manager's
            // work here is the wrapped request it receives.
            NamedQueryProcessor processor = new NamedQueryProcessor(request);
            processor.setQueryListProcesserInfo();
            processor.execute();
            JSONObject jsonObj = processor.returnQueryListProcesserExec();

            // The JSON object is round-tripped through its string form to produce the Map that
            // @ResponseBody serialises.
            return JsonHelper.jsonString2Map(jsonObj.toString());
        } catch (Exception e) {
            // e.getMessage() can be null, for example for a NullPointerException. In that case
            // both the log line and error_msg are null.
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
