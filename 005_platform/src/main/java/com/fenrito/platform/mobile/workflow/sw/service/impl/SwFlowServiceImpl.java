/*
 * Serves the mobile list and detail views of incoming-document records by building SQL over
 * T_DEMO_SWGL, running it through the platform query helpers and returning the result as a map.
 * Both methods bind USERID to ActionHelper.getShareId() next to the fragment from
 * SqlUtils.sjqkUtilString. On any exception they return status_code "-1" with the exception
 * message as error_msg. The detail call marks success with status_code "0" and puts its payload
 * under data_json.
 */
package com.fenrito.platform.mobile.workflow.sw.service.impl;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.mobile.util.dao.DaoQueryListManager;
import com.fenrito.platform.mobile.util.flow.FlowUtils;
import com.fenrito.platform.mobile.util.json.JsonBaseConfig;
import com.fenrito.platform.mobile.util.tagprocesser.MobileRequestWrapper;
import com.fenrito.platform.mobile.util.tagprocesser.NamedQueryProcessor;
import com.fenrito.platform.mobile.workflow.sw.service.ISwFlowService;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.SqlUtils;
import com.fenrito.platform.util.StringUtils;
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
import org.springframework.stereotype.Service;

@Service
public class SwFlowServiceImpl extends BaseService implements ISwFlowService {
	
	/**
	 * 送文查询列表
	 */
	@Override
	public Map<String, Object> swQueryList(Map<String, Object> paramMap, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			// The wrapped request is passed to both the DaoQueryListManager and the
			// NamedQueryProcessor below, so both work from the same request with paramMap
			// attached.
			request = new MobileRequestWrapper(request, paramMap);
			DaoQueryListManager manger = new DaoQueryListManager(request, paramMap);
			String searchKey = manger.getParam("searchKey");//搜索关键字
			String queryDate = manger.getParam("queryDate");//查询日期
			// The join is nested as alias T so the outer WHERE, the optional filters and the CJSJ
			// ordering can use unqualified and computed column names such as SWRQ and YWZT.
			manger.appendSql("SELECT * FROM ("+"  \n");
			manger.appendSql(" SELECT JBXX.XH,BWBH,LWBT,LWWH,LWDW,U_POWER.P_TO_CHAR(SWRQ,'yyyy-MM-dd') AS SWRQ,JJCD,  \n");
			manger.appendSql("   JBXX.ORGID,JBXX.CJR,JBXX.CJSJ,  \n");
			manger.appendSql("   PZ.LXDM,PZ.LCJC,PZ.XQYMLJ,PZ.YSZ,  \n");
			// YWZT becomes 已办结 only when the instance status is exactly 'Finished'; any other
			// value, including null from an unmatched LEFT JOIN, shows as 办理中.
			manger.appendSql("   SL.LCLXBH,U_POWER.P_TO_CHAR(SL.RWQX,'yyyy-MM-dd HH24:mi') AS RWQX,(CASE WHEN SL.YWZT='Finished' THEN '已办结' ELSE '办理中' END) AS YWZT" + " \n");
			manger.appendSql(" FROM T_DEMO_SWGL JBXX "+" \n");//业务申请
			manger.appendSql("   LEFT JOIN T_WORKFLOW_GZLCSL SL ON SL.BH=JBXX.BWBH"+"  \n");//流程实例表
			// Only template rows with SFYX='1' join; if none match, the PZ columns are null but
			// the record still appears in the list.
			manger.appendSql("   LEFT JOIN T_EMOP_LCYSPZ PZ ON PZ.LCLX=SL.LCLXBH AND PZ.SFYX='1'"+" \n");//流程模板
			manger.appendSql(") T "+" WHERE 1 = 1 "+" "+SqlUtils.sjqkUtilString("T")+" \n");
			manger.bindParameter("USERID", Types.VARCHAR, ActionHelper.getShareId());
			
			if (StringUtils.isNotEmpty(searchKey)) {// 搜索关键字
				// One bound value serves all three LIKE tests; wrapping it in % means a keyword
				// matches anywhere in the title, sender unit or document number.
				manger.appendSql(" AND (LWBT LIKE #searchKey# OR LWDW LIKE #searchKey# OR LWWH LIKE #searchKey# )");
				manger.bindParameter("searchKey", Types.VARCHAR, "%" + searchKey + "%");
			}
			if (StringUtils.isNotEmpty(queryDate)) {
				// 查询日期
				manger.appendSql(" AND CJSJ <= U_POWER.P_TO_DATE(#queryDate#,'yyyy-MM-dd HH24:mi:ss')");
				// A date D is bound as "D 23:59:59", so records created at any time on day D still
				// pass the <= test.
				manger.bindParameter("queryDate", Types.VARCHAR, queryDate+ " 23:59:59");
			}
			
			manger.setKey("XH");
			// Sorting by CJSJ descending lists the newest records first.
			manger.setOrder("CJSJ", "DESC");
			manger.execute();
			
			NamedQueryProcessor processor = new NamedQueryProcessor(request);
			processor.setQueryListProcesserInfo(); // 初始化
			processor.execute(); // 执行
			JSONObject jsonObj = processor.returnQueryListProcesserExec();
			// Serialising to a string and parsing it back turns the JSONObject into a plain Map
			// for the caller.
			return JsonHelper.jsonString2Map(jsonObj.toString());
		} catch (Exception e) {
			// getMessage() can be null, in which case error_msg is null too.
			String message = e.getMessage();
			SysLog.error(this.getClass(), message);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("status_code", "-1");
			map.put("error_msg", message);
			return map;
		}
	}

	/**
	 * 获取送文详情
	 * @return
	 * ---JBXX   Type: Object  Des: 基本信息
	 * ---FJXX   Type: Array   Des: 附件列表
	 * ---YWGL   Type: Array   Des: 业务关联
	 * ---BLGC   Type: Array   Des: 办理过程
	 * ---YJLX   Type: Array   Des: 意见列表
	 */
	@Override
	public Map<String, Object> swDetail(Map<String, Object> paramMap, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			
			// This key drives the detail row, the attachments and the business links; the process
			// steps and opinions are looked up by BWBH instead.
			String key = MapUtils.getString(paramMap, "xh");
			
			JSONObject jbxxObject = null;
			
			NamedQueryHelper queryHelper = new NamedQueryHelper();
			String detailSql = new StringBuffer()
				.append(" SELECT JBXX.XH,BWBH,SWXH,LWDW,LWWH,LWBT,NBYJ,YH.YHMC AS SWDJR, \n")
				.append("   U_POWER.P_TO_CHAR(SWRQ,'yyyy-MM-dd') AS SWRQ,U_POWER.P_TO_CHAR(BJQX,'yyyy-MM-dd HH24:mi') AS BJQX, \n")
				.append("   LWLX,XTXH AS LWWZ,MJ,JJCD, \n")
				.append("   BZ,JBXX.ORGID,JBXX.CJR,JBXX.XGR \n")
				.append(" FROM T_DEMO_SWGL JBXX \n")
				.append(" LEFT JOIN T_ADMIN_RMS_YH YH ON YH.YHID=JBXX.SWDJR \n")
				.append("  WHERE JBXX.XH=#XH# "+SqlUtils.sjqkUtilString("JBXX")+" \n")
				.toString();
			queryHelper.setUsql(detailSql);
			queryHelper.bindParameter("XH", Types.VARCHAR, key);
			queryHelper.bindParameter("USERID", Types.VARCHAR, ActionHelper.getShareId());
			
			JdbcDAO dao = new JdbcDAO();
			DynaBean detail = dao.getSingleRow(null, queryHelper);
			// A missing row gives the same "-1" status as a failure, but with a fixed message
			// rather than an exception text.
			if (detail == null) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("status_code", "-1");
				map.put("error_msg", "记录不存在或无权查看");
				return map;
			}
			jbxxObject = JSONObject.fromObject(detail, JsonBaseConfig.getConfig());
			
			
			
			JSONArray attachmentArray = FlowUtils.queryFjxx(key, null); // 获取附件列表
			JSONArray ywglArray = FlowUtils.queryYwgl(key); // 获取业务关联
			// BWBH is the value the list query joins to the workflow instance number SL.BH, so
			// process steps and opinions are fetched by it and not by XH.
			String lcslbh = BeanUtils.getString(detail,"BWBH");
			JSONArray processStepArray = FlowUtils.queryFlowBlgc(lcslbh);
			JSONArray yjlxArray = FlowUtils.getYjlx(lcslbh); // 获取意见列表
			
			JSONObject result = new JSONObject();
			result.put("JBXX", jbxxObject);
			result.put("FJXX", attachmentArray);
			result.put("YWGL", ywglArray);
			result.put("YJLX", yjlxArray);
			result.put("BLGC", processStepArray);
			Map<String, Object> resultMap = new HashMap<String, Object>();
			// "0" marks success, as opposed to the "-1" returned on errors.
			resultMap.put("status_code", "0");
			resultMap.put("data_json", result);
			return resultMap;
		} catch (Exception e) {

			String message = e.getMessage();
			SysLog.error(this.getClass(), message);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("status_code", "-1");
			map.put("error_msg", message);
			return map;
		}
	}

	
	

	

	
	
}
