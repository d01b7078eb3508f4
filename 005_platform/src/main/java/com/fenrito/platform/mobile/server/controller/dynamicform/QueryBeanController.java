/*
 * Reads one record of a dynamic-form table for a mobile client, together with optional related
 * data. The record key xh comes from "XH" in the body. If XH is empty but businessId and bbxh are
 * both given, xh is taken from the RECORDERID of the first table row whose YWXTBH equals
 * businessId. The record is then selected by {primaryKey: xh}. Optional parts are added as
 * follows: child rows of groupTable linked by RECORDERID, a filtered list when no key is available
 * but queryParams is, and attachment info for xh. The whole result map is serialized through
 * json-lib and parsed back into a Map before it is returned. Failures become status_code "-1".
 */
package com.fenrito.platform.mobile.server.controller.dynamicform;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicform.viewresolver.dao.ViewResolverDAO;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.mobile.util.MobileUtils;
import com.fenrito.platform.mobile.util.json.JsonClobValueProcessor;
import com.fenrito.platform.mobile.util.json.JsonDateValueProcessor;
import com.fenrito.platform.util.dao.FormBeanDAO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

import oracle.sql.CLOB;

import org.apache.commons.beanutils.DynaBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>
 * 功能描述：记录查询
 *
 */
@Api(value = "表单定制：记录查询", tags = "表单定制：记录查询")
@Controller("DYNAMICFORM_QUERY")
public class QueryBeanController extends BaseController implements IServerController {
	/**
	 * Used only for the raw SQL lookup of RECORDERID by business id; all other reads go through
	 * FormBeanDAO.
	 */
	@Autowired
	private ViewResolverDAO viewResolverDAO;

    @Override
    @ApiOperation(value = "记录查询", httpMethod = "POST", produces = "application/json")
    @RequestMapping(value={"/mobile/dynamicform/dynamicformquery"})
    @ResponseBody
    public Object process(
            @ApiParam(required = true, value = "请求参数：{'table':'表名','primaryKey':'主键名','XH':'主键值'}") @RequestBody Map<String, Object> params,
            HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            /***************入参*************/
            String table = MapUtils.getString(params, "table");
            String primaryKey = MapUtils.getString(params, "primaryKey"); //主键名
            String xh = MapUtils.getString(params, "XH");

            // bbxh is only checked for presence as a precondition for the business-id lookup; its
            // value is not used anywhere else.
            String bbxh = MapUtils.getString(params, "bbxh");
            String businessId = MapUtils.getString(params, "businessId");
            //版本序号和业务ID都存在，数据主键不存在，则从业务表中查询出主键
            if(StringUtils.isNotEmpty(businessId) && StringUtils.isEmpty(xh) && StringUtils.isNotEmpty(bbxh)){

                // 转义单引号，防止SQL注入
                if (table == null || !table.matches("[A-Za-z_][A-Za-z0-9_$#]*(\\.[A-Za-z_][A-Za-z0-9_$#]*)?")) {
                    throw new IllegalArgumentException("table");
                }
                // Each single quote in businessId is doubled so the value stays inside the string
                // literal: A'B becomes WHERE YWXTBH ='A''B'.
                String exculSql="SELECT RECORDERID FROM "+table+" WHERE YWXTBH ='"+businessId.replace("'", "''")+"'";
                LoggerUtil.info(this.getClass() ,"执行查询recordIds的SQL"+ exculSql);
                List<Map<String,Object>> businessInfos =viewResolverDAO.findDataBySQL(exculSql);
                List<String> recordIds = new ArrayList<>();
                // Only the first returned row is used; other rows with the same YWXTBH are
                // ignored. When there is no row, xh keeps its empty value.
                if(CollectionUtils.isNotEmpty(businessInfos)){
                    Map<String,Object> businessInfo = businessInfos.get(0);
                    xh = MapUtils.getString(businessInfo,"RECORDERID");
                }
                if(CollectionUtils.isNotEmpty(recordIds)){
                    xh = recordIds.get(0);
                }
            }

            String queryParams = MapUtils.getString(params, "queryParams");
            String groupTable = MapUtils.getString(params, "groupTable");
            
            FormBeanDAO formBeanDAO = new FormBeanDAO();
            Map<String, Object> map = new HashMap<String, Object>();
            // The key filter is built even when xh is still empty, so the select runs with
            // whatever primaryKey and xh hold at this point.
            map.put(primaryKey, xh);
            DynaBean bean = formBeanDAO.select(null, table, map);

            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("status_code", "0");
            // The DynaBean is stored as is and turned into JSON only at the end, through the
            // shared JsonConfig.
            resultMap.put("data_json", bean);

            if (StringUtils.isNotEmpty(groupTable)) {
                Map<String, Object> querymap = new HashMap<>();
                // Child rows are linked by RECORDERID = xh, whatever the main table's primary key
                // column is called.
                querymap.put("RECORDERID", xh);
                List<DynaBean> groupList = formBeanDAO.getListValue(null, groupTable, querymap);
                resultMap.put("data_groups", groupList);
            }
            // The list query runs only when no usable key exists. queryParams must be a JSON
            // object string; net.sf.json.JSONObject implements Map, so the parsed object serves
            // directly as the filter map. Text that is not a JSON object throws, and the catch
            // returns "-1".
            if ((StringUtils.isEmpty(primaryKey) || StringUtils.isEmpty(xh)) && StringUtils.isNotEmpty(queryParams)) {
                Map<String, Object> querymap = new HashMap<>();
                JSONObject jsonObject = JSONObject.fromObject(queryParams);
                querymap = jsonObject;
                List<DynaBean> dataList = formBeanDAO.getListValue(null, table, querymap);
                resultMap.put("datas_json", dataList);
            }
            // Attachment info is always queried, even when xh is empty.
            resultMap.put("data_fjxx", MobileUtils.queryFjxx(xh, null));

            // Both java.sql.Date and Timestamp are registered because json-lib looks processors up
            // by the exact value class, and a table can hold either type; CLOB columns are
            // converted as well.
            JsonConfig jsonConfig = new JsonConfig();
            jsonConfig.registerJsonValueProcessor(Timestamp.class, new JsonDateValueProcessor());
            jsonConfig.registerJsonValueProcessor(Date.class, new JsonDateValueProcessor());
            jsonConfig.registerJsonValueProcessor(CLOB.class, new JsonClobValueProcessor());
            JSONObject jsonObj = JSONObject.fromObject(resultMap, jsonConfig);
            // Converting to a JSON string and back into a Map hands the response writer plain maps
            // and lists whose dates and CLOBs are already converted, instead of DynaBeans.
            return JsonHelper.jsonString2Map(jsonObj.toString());
        } catch (Exception e) {
            String message = e.getMessage();
            SysLog.error(getClass(), message);
            Map<String, Object> map = new HashMap<String, Object>();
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
