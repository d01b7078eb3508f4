/*
 * Returns the stored JSON model of a dynamic form for a mobile client, looked up by version
 * number. The handler first imitates a web login: it takes the user id from
 * ActionHelper.getShareId, loads that user through userService and stores the converted VO in the
 * session under SESSION_USER. When a flow instance id (lcslbh) is supplied, the flow's handling
 * history is added as flow_process. The lookup map combines businessId and bbxh from the JSON body
 * with five values read from request parameters. It is passed to
 * viewResolverService.findModelByBBXH, and the MODELJSON field of the result is returned under
 * "datas". Any exception yields status_code "-1" with error_msg.
 */
package com.fenrito.platform.mobile.server.controller.dynamicform;

import com.fenrito.dynamicform.viewresolver.service.IViewResolverService;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.mobile.util.flow.FlowUtils;
import com.fenrito.platform.rms.user.service.IUserService;
import com.fenrito.platform.rms.user.utils.UserUtil;
import com.fenrito.platform.util.helper.ActionHelper;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>
 * 功能描述：获取动态表单模型
 *
 */
@Api(value = "表单定制： 动态表单模型", tags = "表单定制：动态表单模型")
@Controller("GET_DYNAMICFORM_MODEL")
public class GetDynamicFormModelController extends BaseController implements IServerController {
	
    @Autowired
    public IViewResolverService viewResolverService;
    
    @Autowired
	private IUserService userService;

    @Override
    @ApiOperation(value = "动态表单模型", httpMethod = "POST", produces = "application/json")
    @RequestMapping(value={"/mobile/base/getDynamicFormModel"})
    @ResponseBody
    public Map<String, Object> process(
            @ApiParam(required = true, value = "请求参数：{'bbxh':'版本序号','businessId':'业务ID'}") @RequestBody Map<String, Object> params,
            HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Map<String, Object> result = new HashMap<>();

        try {
            /********************入参定义**********************/
            String bbxh = MapUtils.getString(params,"bbxh");//版本号
            // The user id comes from ActionHelper.getShareId, not from the request body, so the
            // client cannot choose which user the request runs as.
            String userId = ActionHelper.getShareId();
            
			// 模拟web中登陆:写入用户信息到session中
			Map<String, Object> user = new HashMap<>();// 用户信息
			user.put("XTZH", userId);
			user = userService.findUserById(userId);
			// The session attribute is rewritten on every call and replaces whatever SESSION_USER
			// held before. It is set before the model lookup, so any later code in this request
			// that reads it sees this user.
			this.getSession().setAttribute("SESSION_USER",
					new UserUtil().map2UserVO(user));
            /**************************************************/
            Map<String, Object> model=null;
            String businessId = MapUtils.getString(params,"businessId");//业务ID
            String lcslbh = MapUtils.getString(params, "lcslbh");//流程实例ID
            // flow_process appears only when lcslbh is non-empty, and its value is the history
            // array as JSON text.
            if (StringUtils.isNotEmpty(lcslbh)) {
            	//查询流程办理过程
            	JSONArray processStepArray = FlowUtils.queryFlowBlgc(lcslbh);
            	result.put("flow_process", processStepArray.toString());
            }
            // These five values are read from request parameters (query string or form fields),
            // not from the JSON body. A missing parameter is null and is still put into the lookup
            // map under its key.
            String isView = getRequest().getParameter("isView");
        	String authritySettingPK=getRequest().getParameter("AuthritySettingPK");
        	String LCDYBH=getRequest().getParameter("LCDYBH");
        	String LCBZBH=getRequest().getParameter("LCBZBH");
        	String DZBH=getRequest().getParameter("DZBH");
            
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("businessId", businessId);
            param.put("bbxh", bbxh);
            param.put("isView",isView);
            param.put("AuthritySettingPK", authritySettingPK);
            param.put("LCDYBH", LCDYBH);
            param.put("LCBZBH", LCBZBH);
            param.put("DZBH", DZBH);
            
            // The model's JSON is passed through as the stored string without being parsed, so
            // "datas" is JSON text the client must parse.
            model = viewResolverService.findModelByBBXH(param);
            String modelJson = MapUtils.getString(model, "MODELJSON");
            result.put("datas", modelJson);
            result.put("status_code", "0");
        } catch (Exception ex) {
            // Every failure path, including the user lookup and the flow query, ends here, so a
            // response with status_code "-1" never contains partial data.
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
