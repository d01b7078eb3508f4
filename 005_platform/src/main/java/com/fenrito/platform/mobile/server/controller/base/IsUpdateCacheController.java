/*
 * Answers whether a mobile client's cached base data has changed by computing one
 * change-fingerprint string per data set. Each fingerprint is built in SQL from a row count joined
 * with the latest XGSJ value, and for public codes also the highest and lowest ORGID, so adding,
 * removing or re-stamping rows yields a different string. The application, department, user and
 * public-code fingerprints are always queried; the industry-type and region fingerprints only when
 * the request asks for them. One JdbcDAO and one NamedQueryHelper are reused across every query,
 * and the six strings are returned together under data_json.
 */
package com.fenrito.platform.mobile.server.controller.base;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.mobile.util.dao.DAOAssistUtil;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.DatabaseType;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.NamedQueryHelper;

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

import org.apache.commons.beanutils.DynaBean;
import org.json.JSONObject;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Registered as bean IS_UPDATE_CACHE; the same handler serves the Spring mapping and the
 * IServerController contract.
 */
@Api(value = "基础：是否需要更新缓存", tags = { "基础：是否需要更新缓存" })
@Controller("IS_UPDATE_CACHE")
public class IsUpdateCacheController extends BaseController implements IServerController
{

    @Override
    @ApiOperation(value = "是否需要更新缓存", httpMethod = "POST", produces = MediaType.APPLICATION_JSON_VALUE)
    @RequestMapping(value = "/mobile/base/isUpdateCache")
    @ResponseBody
    public Map<String, Object> process(
            @ApiParam(required = true, value = "请求参数：{'isCacheHylx':'','isCacheXzqh':''}") @RequestBody Map<String, Object> map,
            HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        try
        {
            // Only the exact string "true" turns an optional check on; a missing key, null or
            // "TRUE" leaves it off, and its flag then stays empty.
            boolean isCacheHylx = "true".equals(MapUtils.getString(map, "isCacheHylx"));// 是否缓存行业类型
            boolean isCacheXzqh = "true".equals(MapUtils.getString(map, "isCacheXzqh"));// 是否缓存行政区划

            // The user id is used only by the application fingerprint, which mixes per-user rows
            // into the shared ones.
            String userId = ActionHelper.getShareId();
            // Only the first two characters of this configured org id are used, as the prefix in
            // the region query; the default is empty.
            String orgid = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.orgid", "");
            // Each flag starts empty and stays empty when its query is skipped or returns no row,
            // so the response always carries all six keys.
            String yyUpdateFlag = "";// 有-》应用刷新
            String bmUpdateFlag = "";// 有 -》部门刷新
            String yhUpdateFlag = "";// 有-》用户刷新
            String ggdmUpdateFlag = "";// 有-》公共代码刷新
            String hylxUpdateFlag = "";// 有-》行业类型刷新
            String xzqhUpdateFlag = "";// 有 -》行政区划刷新
            JdbcDAO dao = new JdbcDAO();
            String temp = "";
            // temp is what joins the pieces of each fingerprint: on MySQL the pieces sit inside
            // CONCAT, so a comma separates them; on other databases it is the operator string
            // DAOAssistUtil supplies, placed directly between expressions.
            if (dao.getDatabaseType() == DatabaseType.MYSQL) {
            	temp = ",";
            } else {
            	temp = DAOAssistUtil.getStringConcatStr(dao);
            }
            StringBuffer yySql = new StringBuffer();
            if (dao.getDatabaseType() == DatabaseType.MYSQL) {
            	// Five sub-fingerprints are concatenated into one UPDATEFLAG; IFNULL keeps an
            	// empty table from nulling the whole result, e.g. 12 rows with no XGSJ values give
            	// "12" and an empty table gives "0".
            	yySql.append("SELECT CONCAT((SELECT CONCAT(CONVERT(COUNT(0),char),IFNULL(MAX(XGSJ),'')) FROM T_EMOP_YYGL)").append(temp)// 应用记录总数+最后的更新时间
                .append("(SELECT CONCAT(CONVERT(COUNT(0),char),IFNULL(MAX(XGSJ),'')) FROM T_EMOP_YYFLPZ)").append(temp)// 应用分类记录总数+最后的更新时间
                .append("(SELECT CONCAT(CONVERT(COUNT(0),char),IFNULL(MAX(XGSJ),'')) FROM T_EMOP_YHYYDZB WHERE YHID=#USERID#)").append(temp)// 用户应用对应表
                .append("(SELECT CONCAT(CONVERT(COUNT(0),char),IFNULL(MAX(XGSJ),'')) FROM T_EMOP_YYYJSGX)").append(temp)// 应用与角色对应表总数
                .append("(SELECT CONCAT(CONVERT(COUNT(0),char),IFNULL(MAX(XGSJ),'')) FROM T_ADMIN_RMS_YHYJSGXB WHERE YHID=#USERID# )) UPDATEFLAG ")// 用户应用基础信息总数
                .append(" FROM T_ADMIN_RMS_YH WHERE YHID=#USERID# ");
            } else {
            	// The same five-part fingerprint for other databases; XGSJ is formatted by
            	// U_POWER.P_TO_CHAR, and the last three subqueries are wrapped in
            	// U_POWER.P_NVL(...,'').
            	yySql.append("SELECT (SELECT CAST(COUNT(0) AS VARCHAR(50))" + temp + "U_POWER.P_TO_CHAR(MAX(XGSJ),'yyyy-MM-dd HH24:mi:ss') FROM T_EMOP_YYGL)").append(temp)// 应用记录总数+最后的更新时间
                .append("(SELECT CAST(COUNT(0) AS VARCHAR(50))" + temp + "U_POWER.P_TO_CHAR(MAX(XGSJ),'yyyy-MM-dd HH24:mi:ss') FROM T_EMOP_YYFLPZ)").append(temp)// 应用分类记录总数+最后的更新时间
                .append("U_POWER.P_NVL((SELECT CAST(COUNT(0) AS VARCHAR(50))" + temp + "U_POWER.P_TO_CHAR(MAX(XGSJ),'yyyy-MM-dd HH24:mi:ss') FROM T_EMOP_YHYYDZB WHERE YHID=#USERID#),'')").append(temp)// 用户应用对应表
                .append("U_POWER.P_NVL((SELECT CAST(COUNT(0) AS VARCHAR(50))" + temp + "U_POWER.P_TO_CHAR(MAX(XGSJ),'yyyy-MM-dd HH24:mi:ss') FROM T_EMOP_YYYJSGX),'')").append(temp)// 应用与角色对应表总数
                .append("U_POWER.P_NVL((SELECT CAST(COUNT(0) AS VARCHAR(50))" + temp + "U_POWER.P_TO_CHAR(MAX(XGSJ),'yyyy-MM-dd HH24:mi:ss') FROM T_ADMIN_RMS_YHYJSGXB WHERE YHID=#USERID# ),'') UPDATEFLAG ")// 用户应用基础信息总数
                .append(" FROM T_ADMIN_RMS_YH WHERE YHID=#USERID# ");
            }
            NamedQueryHelper queryHelper = new NamedQueryHelper();
            queryHelper.setUsql(yySql.toString());
            // USERID is bound once here and stays on the helper through the department, user,
            // public-code and industry queries, none of which reference it, until it is cleared
            // before the region query.
            queryHelper.bindParameter("USERID", Types.VARCHAR, userId);
            DynaBean yyBean = dao.getSingleRow(null, queryHelper);
            // The outer FROM T_ADMIN_RMS_YH WHERE YHID limits the result to one row, and to none
            // when the user has no row there, which leaves yyUpdateFlag empty.
            if (yyBean != null)
            {
                yyUpdateFlag = BeanUtils.getString(yyBean, "UPDATEFLAG");
            }
            // 部门刷新标志获取
            String bmSql = "SELECT CAST(COUNT(0) AS VARCHAR(50))" + temp
                    + "U_POWER.P_TO_CHAR(MAX(XGSJ),'yyyy-MM-dd HH24:mi:ss') UPDATEFLAG FROM T_ADMIN_RMS_ZZJG WHERE SFYX='1' ";
            // Each later fingerprint is written for other databases first and replaced by a
            // CONCAT/IFNULL form when the database is MySQL.
            if (dao.getDatabaseType() == DatabaseType.MYSQL) {
            	bmSql = "SELECT CONCAT(CONVERT(COUNT(0),char),IFNULL(MAX(XGSJ),'')) UPDATEFLAG FROM T_ADMIN_RMS_ZZJG WHERE SFYX='1' ";
            }
            // Only the SQL text is swapped; this query has no placeholders, so the leftover USERID
            // binding is not used.
            queryHelper.setUsql(bmSql);
            DynaBean bmBean = dao.getSingleRow(null, queryHelper);
            if (bmBean != null)
            {
                bmUpdateFlag = BeanUtils.getString(bmBean, "UPDATEFLAG");
            }
            // 用户刷新标志获取
            String yhSql = "SELECT CAST(COUNT(0) AS VARCHAR(50))" + temp
                    + "U_POWER.P_TO_CHAR(MAX(XGSJ),'yyyy-MM-dd HH24:mi:ss') UPDATEFLAG FROM T_ADMIN_RMS_YH WHERE SFYX='1' ";
            if (dao.getDatabaseType() == DatabaseType.MYSQL) {
            	yhSql = "SELECT CONCAT(CONVERT(COUNT(0),char),IFNULL(MAX(XGSJ),'')) UPDATEFLAG FROM T_ADMIN_RMS_YH WHERE SFYX='1' ";
            }
            queryHelper.setUsql(yhSql);
            DynaBean yhBean = dao.getSingleRow(null, queryHelper);
            if (yhBean != null)
            {
                yhUpdateFlag = BeanUtils.getString(yhBean, "UPDATEFLAG");
            }
            // 公共代码刷新标志获取
            String ggdmSql = "SELECT CAST(COUNT(0) AS VARCHAR(50))" + temp + "MAX(ORGID)" + temp + "MIN(ORGID)" + temp
                    + "U_POWER.P_TO_CHAR(MAX(XGSJ),'yyyy-MM-dd HH24:mi:ss') UPDATEFLAG FROM T_PLATFORM_GGDMZ WHERE SFYX='1' ";
            // The public-code fingerprint also folds in MAX and MIN of ORGID, so a change in the
            // range of organisations changes the flag even when the count and latest XGSJ stay the
            // same.
            if (dao.getDatabaseType() == DatabaseType.MYSQL) {
            	ggdmSql = "SELECT CONCAT(CONVERT(COUNT(0),char),IFNULL(MAX(ORGID),''),IFNULL(MIN(ORGID),''),IFNULL(MAX(XGSJ),'')) UPDATEFLAG FROM T_PLATFORM_GGDMZ WHERE SFYX='1'";
            }
            queryHelper.setUsql(ggdmSql);
            DynaBean ggdmBean = dao.getSingleRow(null, queryHelper);
            if (ggdmBean != null)
            {
                ggdmUpdateFlag = BeanUtils.getString(ggdmBean, "UPDATEFLAG");
            }
            // Industry types are fingerprinted over the whole table, with no SFYX filter, unlike
            // departments, users and public codes.
            if (isCacheHylx)// 需要缓存行业类型
            {
                // 行业类型
                String hylxSql = "SELECT CAST(COUNT(0) AS VARCHAR(50))" + temp
                        + "U_POWER.P_TO_CHAR(MAX(XGSJ),'yyyy-MM-dd HH24:mi:ss') UPDATEFLAG FROM T_PLATFORM_HYLX ";
                if (dao.getDatabaseType() == DatabaseType.MYSQL) {
                	hylxSql = "SELECT CONCAT(CONVERT(COUNT(0),char),IFNULL(MAX(XGSJ),'')) UPDATEFLAG FROM T_PLATFORM_HYLX ";
                }
                queryHelper.setUsql(hylxSql);
                DynaBean hylxBean = dao.getSingleRow(null, queryHelper);
                if (hylxBean != null)
                {
                    hylxUpdateFlag = BeanUtils.getString(hylxBean, "UPDATEFLAG");
                }
            }
            if (isCacheXzqh)
            {
                // 行政区划
                String xzqhSql = "SELECT CAST(COUNT(0) AS VARCHAR(50))" + temp
                        + "U_POWER.P_TO_CHAR(MAX(XGSJ),'yyyy-MM-dd HH24:mi:ss') UPDATEFLAG FROM T_PLATFORM_XZQHDM WHERE XZQHDM LIKE #XZQHDM# ";
                if (dao.getDatabaseType() == DatabaseType.MYSQL) {
                	xzqhSql = "SELECT CONCAT(CONVERT(COUNT(0),char),IFNULL(MAX(XGSJ),'')) UPDATEFLAG FROM T_PLATFORM_XZQHDM WHERE XZQHDM LIKE #XZQHDM# ";
                }
                // Clearing drops the USERID binding left from the first query, so only XZQHDM is
                // bound for this one.
                queryHelper.clearParameters();
                queryHelper.setUsql(xzqhSql);
                // The prefix is the first two characters of orgid plus a wildcard, e.g. "330100"
                // gives "33%"; Math.min keeps a shorter orgid from throwing, and an empty orgid
                // gives "%", which matches every row.
                queryHelper.bindParameter("XZQHDM", Types.VARCHAR, orgid.substring(0, Math.min(2, orgid.length())) + "%");
                DynaBean xzqhBean = dao.getSingleRow(null, queryHelper);
                if (xzqhBean != null)
                {
                    xzqhUpdateFlag = BeanUtils.getString(xzqhBean, "UPDATEFLAG");
                }
            }
            // Keys mirror the local variable names, so skipped or empty checks are sent as "".
            JSONObject result = new JSONObject();
            result.put("yyUpdateFlag", yyUpdateFlag);
            result.put("bmUpdateFlag", bmUpdateFlag);
            result.put("yhUpdateFlag", yhUpdateFlag);
            result.put("ggdmUpdateFlag", ggdmUpdateFlag);
            result.put("hylxUpdateFlag", hylxUpdateFlag);
            result.put("xzqhUpdateFlag", xzqhUpdateFlag);
            // status_code "0" marks success; the flags are nested as a JSONObject under data_json.
            Map<String, Object> resultMap = new HashMap<String, Object>();
            resultMap.put("status_code", "0");
            resultMap.put("data_json", result); 
            return resultMap;

        }
        catch (Exception e)
        {
            // Any failure in configuration, SQL or JSON building lands here; flags gathered so far
            // are discarded and only status_code "-1" with the exception message is returned.
            SysLog.error(this.getClass(), e.getMessage());
            Map<String, Object> map1 = new HashMap<String, Object>();
            map1.put("status_code", "-1");
            map1.put("error_msg", e.getMessage());
            return map1;
        }
    }

    // Fixed MIME type reported through IServerController.
    @Override
    public String getMimeType()
    {
        return "text/json";
    }

    // Fixed interface version 1 reported through IServerController.
    @Override
    public int getVersion()
    {
        return 1;
    }

}
