/*
 * Builds the app launcher data for one user from three queries. They run in order on one JdbcDAO
 * and one shared NamedQueryHelper: the category layout, the apps the user may use, and the apps
 * the user has customised. Before each query the helper's SQL is replaced with setUsql, and each
 * of the two user queries binds USERID. The three result lists are returned side by side under
 * their own keys with status 0. Any exception returns status -1 and its message instead.
 */
package com.fenrito.platform.mobile.server.controller.base;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.util.dao.JdbcDAO;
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

import net.sf.json.JSONArray;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 查询终端应用
 *
 */
@Api(value = "基础：查询终端应用", tags = "基础：查询终端应用")
@Controller("SEARCH_INDEXAPP")
public class SearchIndexappController extends BaseController implements IServerController {

    @Override
    @ApiOperation(value = "查询终端应用", httpMethod = "POST", produces = MediaType.APPLICATION_JSON_VALUE)
    @RequestMapping("/mobile/base/searchIndexapp")
    @ResponseBody
    public Map<String, Object> process(@ApiParam(required = true, value = "请求参数：{'userid':''}") @RequestBody Map<String, Object> params, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try{
            // userid from the request body is the only input. It is bound as a VARCHAR into both
            // user queries.
            String userId = MapUtils.getString(params, "userid");
            JdbcDAO dao = new JdbcDAO();
            NamedQueryHelper queryHelper = new NamedQueryHelper();

            //查找应用配置
            JSONArray configArray = new JSONArray();
            // Category configuration comes from every row of T_EMOP_YYFLPZ, ordered by PXH, with
            // no user filter. This query binds no parameters.
            String configSql = new StringBuffer()
                    .append(" SELECT XH,FLMC,YYHS,MHYYGS,SFYXDZ,YXDZSL,SFXSBT,SFXSBTFGX,SFXSFY,SFXSMKFGT,SZJBCXFW,PXH FROM T_EMOP_YYFLPZ ORDER BY PXH ASC")
                    .toString();
            queryHelper.setUsql(configSql);
            configArray = JSONArray.fromObject(dao.getListValue(null, queryHelper));

            //查询所有应用
            JSONArray myAppsArray = new JSONArray();
            // An app qualifies when SFYX is '1' and either YYSQ is 'ALL', or YYSQ is 'JS' and the
            // app is linked to a role held by the user whose XTZH matches userid. Rows sort by
            // SFMRXSZSY descending, then by PXH ascending.
            String myAppSql = new StringBuffer()
                    .append(" SELECT XH,YYMC,TBLX,TBYSHLJ,MUITBYS,YYLX,FWDZ,ZJCS,VID,SLJBBL,GBHSFSXSY,SSFLXH,SFMRXSZSY,PXH,ANDROID_BM,ANDROID_XZDZ,IOS_XZDZ FROM T_EMOP_YYGL WHERE SFYX='1' AND (YYSQ='ALL' OR \n")
                    .append(" (YYSQ='JS' AND XH IN ( SELECT DISTINCT(YYXH) FROM T_EMOP_YYYJSGX YYGX ")
                    .append(" INNER JOIN T_ADMIN_RMS_YHYJSGXB YHJSGX ON YYGX.JSXH=YHJSGX.JSBH ")
                    .append(" INNER JOIN T_ADMIN_RMS_YH YH ON YHJSGX.YHID=YH.YHID AND YH.XTZH=#USERID#")
                    .append(" ))) ORDER BY SFMRXSZSY DESC,PXH ASC ")
                    .toString();
            queryHelper.setUsql(myAppSql);
            // #USERID# in the SQL is a named placeholder filled here, so the id goes to the query
            // as a bound value and is not pasted into the SQL text.
            queryHelper.bindParameter("USERID", Types.VARCHAR, userId);
            myAppsArray = JSONArray.fromObject(dao.getListValue(null, queryHelper));

            //查询按当前用户查询到定制的应用
            JSONArray myDzAppsArray = new JSONArray();
            // Starts from the user's own rows in T_EMOP_YHYYDZB, matched by YHID, and applies the
            // same SFYX and role checks as the previous query. Because those checks sit in WHERE,
            // a customisation row whose app is missing is dropped despite the LEFT JOIN. PXH is
            // taken from DZ, so the order follows the user's customisation.
            String sql = new StringBuffer()
                    .append(" SELECT YY.XH,YYMC,TBLX,TBYSHLJ,MUITBYS,YYLX,FWDZ,ZJCS,VID,SLJBBL,GBHSFSXSY,SSFLXH,SFMRXSZSY,DZ.PXH,ANDROID_BM,ANDROID_XZDZ,IOS_XZDZ  \n")
                    .append(" FROM T_EMOP_YHYYDZB DZ LEFT JOIN T_EMOP_YYGL YY ON YY.XH=DZ.YYXH WHERE DZ.YHID=#USERID# AND SFYX='1' AND (YYSQ='ALL' OR")
                    .append(" (YYSQ='JS' AND YYXH IN ( SELECT DISTINCT(YYXH) FROM T_EMOP_YYYJSGX YYGX ")
                    .append(" INNER JOIN T_ADMIN_RMS_YHYJSGXB YHJSGX ON YYGX.JSXH=YHJSGX.JSBH ")
                    .append(" INNER JOIN T_ADMIN_RMS_YH YH ON YHJSGX.YHID=YH.YHID AND YH.XTZH=#USERID#")
                    .append(" ))) ORDER BY DZ.PXH ASC ")
                    .toString();
            queryHelper.setUsql(sql);
            // USERID is bound again after setUsql so the third query has its value. Here the same
            // value is compared with both DZ.YHID and YH.XTZH.
            queryHelper.bindParameter("USERID", Types.VARCHAR, userId);
            myDzAppsArray = JSONArray.fromObject(dao.getListValue(null, queryHelper));

            // The arrays go into the map as JSONArray objects directly, with no JSON text round
            // trip as in the code-value handlers.
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("status_code", "0");
            resultMap.put("config_array", configArray);
            resultMap.put("myApps_array", myAppsArray);
            resultMap.put("myDzApps_array", myDzAppsArray);
            return resultMap;
        }catch (Exception e){
            // Whichever of the three queries fails, earlier results are discarded and only status
            // -1 with the message is returned.
            String  message = e.getMessage();
            SysLog.error(getClass(), message);
            Map<String, Object> map = new HashMap<>();
            map.put("status_code", "-1");
            map.put("error_msg", message);
            return map;
        }
    }

    /**
     * Fixed IServerController answers: text/json and version 1.
     */
    @Override
    public String getMimeType() {
        return "text/json";
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
