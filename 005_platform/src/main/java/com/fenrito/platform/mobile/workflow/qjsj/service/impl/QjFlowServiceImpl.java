/*
 * Builds the JSON responses for a leave request's detail and for the leave list. The detail reads
 * one T_DEMO_QJLC row by XH, filtered by the fragment from SqlUtils.sjqkUtilString with the
 * current user id bound. It then adds attachments, related business and handling steps, the steps
 * looked up by the row's BWBH. The list builds SQL joining leave rows to workflow instance and
 * flow config tables, adds optional keyword and date filters, and runs it through
 * DaoQueryListManager and NamedQueryProcessor. Both methods turn any exception into status_code -1
 * with the message instead of throwing.
 */
package com.fenrito.platform.mobile.workflow.qjsj.service.impl;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.mobile.util.dao.DaoQueryListManager;
import com.fenrito.platform.mobile.util.flow.FlowUtils;
import com.fenrito.platform.mobile.util.json.JsonBaseConfig;
import com.fenrito.platform.mobile.util.tagprocesser.MobileRequestWrapper;
import com.fenrito.platform.mobile.util.tagprocesser.NamedQueryProcessor;
import com.fenrito.platform.mobile.workflow.qjsj.service.IQjFlowService;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.SqlUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.NamedQueryHelper;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.collections.MapUtils;
import org.springframework.stereotype.Service;

@Service
public class QjFlowServiceImpl extends BaseService implements IQjFlowService{

	@Override
	public Map<String, Object> qjsqDetail(Map<String, Object> params,HttpServletRequest request, HttpServletResponse response) {
		try {
    		// The key is read from lower-case "xh", unlike the upper-case XH keys used in the
    		// controller.
    		String key = MapUtils.getString(params, "xh");
    		//详情基本信息
    		JSONObject jbxxObject = null;
    		//详情查询sql模板
    		NamedQueryHelper queryHelper = new NamedQueryHelper();
    		// TZLXDM and TZCXJB are renamed QJLX and QJYY in the output. The appended filter
    		// fragment refers to the alias T.
    		String detailSql = new StringBuffer().append(" SELECT XH,BWBH,QJR,TZLXDM AS QJLX,QJSJKS,QJSJJS, \n")
	    			  .append(" TZCXJB AS QJYY,BZ,ORGID,CJR,XGR \n")
	    			  .append(" FROM T_DEMO_QJLC T WHERE XH=#XH# "+SqlUtils.sjqkUtilString("T")+" \n").toString();
    		queryHelper.setUsql(detailSql);
    		queryHelper.bindParameter("XH", Types.VARCHAR, key);
    		// The literal SQL names only #XH#, so USERID is bound for the appended sjqkUtilString
    		// fragment.
    		queryHelper.bindParameter("USERID", Types.VARCHAR, ActionHelper.getShareId());
    		JdbcDAO dao = new JdbcDAO();
    		DynaBean detail = dao.getSingleRow(null, queryHelper);
    		// A row that is missing or filtered out gives status -1 before any FlowUtils lookup
    		// runs.
    		if (detail == null) {
    			Map<String, Object> map = new HashMap<>();
    			map.put("status_code", "-1");
    			map.put("error_msg", "记录不存在或无权查看");
    			return map;
    		}
    		jbxxObject = JSONObject.fromObject(detail, JsonBaseConfig.getConfig());
            //附件信息
    		JSONArray attachmentArray = FlowUtils.queryFjxx(key, null);
            
    		//业务关联
    		JSONArray ywglArray = FlowUtils.queryYwgl(key);
    		
    		//办理过程
            String lcslbh = BeanUtils.getString(detail, "BWBH");
            JSONArray processStepArray = FlowUtils.queryFlowBlgc(lcslbh);
            
            //各项组合
            JSONObject result = new JSONObject();
            // data_json has four keys: JBXX for the row, FJXX for attachments, YWGL for related
            // business, and BLGC for handling steps.
            result.put("JBXX", jbxxObject);
            result.put("FJXX", attachmentArray);
            result.put("YWGL", ywglArray);
            result.put("BLGC", processStepArray);
            
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("status_code", "0");
            resultMap.put("data_json", result);
			return resultMap;
		} catch (Exception e) {
			String message = e.getMessage();
            SysLog.error(this.getClass(), message);
            Map<String, Object> map = new HashMap<>();
            map.put("status_code", "-1");
            map.put("error_msg", message);
            return map;
		}
	}

	@Override
	public Map<String, Object> qjsqQueryList(Map<String, Object> params,HttpServletRequest request, HttpServletResponse response) {
		try {
			// The request is wrapped with the body params, and the list manager and the processor
			// below both receive this wrapped request.
			request = new MobileRequestWrapper(request, params);
			DaoQueryListManager manger = new DaoQueryListManager(request, params);
			//搜索关键词
            String searchKey = manger.getParam("searchKey");
            //创建时间
            String queryDate = manger.getParam("queryDate");
            
            //基本信息
            manger.appendSql("SELECT * FROM (  \n");
            // The join sits inside a subquery aliased T, so the filter fragment and the later
            // conditions can use output names such as BT and CJSJ.
            manger.appendSql(" SELECT JBXX.XH,SL.B_DWMC BT,TZLXDM AS QJLX,TZCXJB,U_POWER.P_TO_CHAR(JBXX.CJSJ,'yyyy-MM-dd') AS SQSJ,  \n");
            manger.appendSql("   JBXX.ORGID,JBXX.CJR,JBXX.CJSJ,  \n");
            manger.appendSql("   PZ.LXDM,PZ.LCJC,PZ.XQYMLJ,PZ.YSZ,  \n");
            // Any status other than 'Finished' shows as 办理中. This includes null, when the LEFT
            // JOIN finds no instance row.
            manger.appendSql("   SL.LCLXBH,SL.RWQX,(CASE WHEN SL.YWZT='Finished' THEN '已办结' ELSE '办理中' END) AS YWZT \n");
            manger.appendSql(" FROM T_DEMO_QJLC JBXX  \n");
            manger.appendSql("   LEFT JOIN T_WORKFLOW_GZLCSL SL ON SL.BH=JBXX.BWBH  \n");
            // Only config rows with SFYX='1' join. A flow type without one still lists, with empty
            // PZ columns.
            manger.appendSql("   LEFT JOIN T_EMOP_LCYSPZ PZ ON PZ.LCLX=SL.LCLXBH AND PZ.SFYX='1' \n");
            manger.appendSql(") T  WHERE 1 = 1  "+SqlUtils.sjqkUtilString("T")+" \n");
            manger.bindParameter("USERID", Types.VARCHAR, ActionHelper.getShareId());
            //查询字段
            if (StringUtils.isNotEmpty(searchKey)) {
                // The keyword is wrapped in % on both sides and matched against BT or TZCXJB. For
                // example, "abc" becomes "%abc%".
                manger.appendSql(" AND (BT LIKE #searchKey# OR TZCXJB LIKE #searchKey#)");
                manger.bindParameter("searchKey", Types.VARCHAR, "%" + searchKey + "%");
            }
            //查询日期
            if (StringUtils.isNotEmpty(queryDate)) {
                manger.appendSql(" AND CJSJ <= U_POWER.P_TO_DATE(#queryDate#,'yyyy-MM-dd HH24:mi:ss')");
                // A date-only value gets " 23:59:59" appended, so rows created at any time on that
                // day still match. For example, "YYYY-MM-DD" becomes "YYYY-MM-DD 23:59:59".
                manger.bindParameter("queryDate", Types.VARCHAR, queryDate+" 23:59:59");
            }
            
            //执行查询
            manger.setKey("XH");
            // Rows are keyed by XH and sorted newest first by creation time.
            manger.setOrder("CJSJ", "DESC");
            manger.execute();
            
            // Runs after manger.execute() on the same wrapped request. Its JSON result is
            // converted to a plain Map for the response.
            NamedQueryProcessor processor = new NamedQueryProcessor(request);
            processor.setQueryListProcesserInfo();
	        processor.execute();
	        JSONObject jsonObj = processor.returnQueryListProcesserExec();
	        return JsonHelper.jsonString2Map(jsonObj.toString());
		} catch (Exception e) {
			String message = e.getMessage();
            SysLog.error(this.getClass(), message);
            Map<String, Object> map = new HashMap<>();
            map.put("status_code", "-1");
            map.put("error_msg", message);
            return map;
		}
	}

}
