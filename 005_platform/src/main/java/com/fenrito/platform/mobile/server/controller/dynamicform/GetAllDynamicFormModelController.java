/*
 * Returns the form templates for a mobile client as one JSON array string. The request body is
 * ignored: the query always selects the rows of T_YDZF_DTBD_MBB whose SFZXBB column is "1". Those
 * rows are serialized with json-lib, which converts timestamp and Oracle CLOB columns through
 * registered value processors. The array text goes under "datas" with status_code "0". Any
 * exception instead yields status_code "-1" plus the exception message in error_msg. getMimeType
 * and getVersion report "text/json" and 1 to the IServerController contract.
 */
package com.fenrito.platform.mobile.server.controller.dynamicform;

import com.fenrito.dynamicform.viewresolver.service.IViewResolverService;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.mobile.util.json.JsonClobValueProcessor;
import com.fenrito.platform.mobile.util.json.JsonDateValueProcessor;
import com.fenrito.platform.util.dao.FormBeanDAO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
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
 * 功能描述：获取所有动态表单模型
 *
 */
@Api(value = "表单定制： 所有动态表单模型", tags = "表单定制：所有动态表单模型")
@Controller("GET_ALLDYNAMICFORM_MODEL")
public class GetAllDynamicFormModelController extends BaseController implements IServerController {
	
    @Autowired
    public IViewResolverService viewResolverService;

    @Override
    @ApiOperation(value = "所有动态表单模型", httpMethod = "POST", produces = "application/json")
    @RequestMapping(value={"/mobile/base/getAllDynamicFormModel"})
    @ResponseBody
    public Map<String, Object> process(
            @ApiParam(required = false, value = "") @RequestBody Map<String, Object> params,
            HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Map<String, Object> result = new HashMap<>();

        try {
            // The config has to be complete before JSONArray.fromObject runs, because it is read
            // during serialization; Timestamp and CLOB column values go through the project's
            // converters rather than json-lib's default bean handling.
            JsonConfig jsonConfig = new JsonConfig();
            jsonConfig.registerJsonValueProcessor(Timestamp.class, new JsonDateValueProcessor());
            jsonConfig.registerJsonValueProcessor(CLOB.class, new JsonClobValueProcessor());
            //查询所有表单模板信息
            FormBeanDAO formBeanDAO = new FormBeanDAO();
            Map<String, Object> querymap = new HashMap<>();
            // The filter value is the string "1", not a number, so only rows whose SFZXBB equals
            // "1" are returned.
            querymap.put("SFZXBB",  "1");
            List<DynaBean> groupList = formBeanDAO.getListValue(null, "T_YDZF_DTBD_MBB", querymap);
            // "datas" carries JSON text, not a structured list, so the client receives a string
            // inside the JSON response and has to parse it a second time.
            result.put("datas", JSONArray.fromObject(groupList, jsonConfig).toString());
            result.put("status_code", "0");
        } catch (Exception ex) {
            // Only the message is logged, not the stack trace, and the same message is sent back
            // to the caller; an exception without a message produces a null error_msg.
            LoggerUtil.error(getClass(), "获取表单信息数据异常:" + ex.getMessage());
            result.put("status_code", "-1");
            result.put("error_msg", ex.getMessage());
        }
        return result;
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
