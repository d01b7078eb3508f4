/*
 * Saves a dynamic-form record sent by a mobile client and can start a business workflow with it.
 * The params map is changed in place: "userid" is set to the id from ActionHelper.getShareId. A
 * SESSION_USER is written into the session the same way a web login would. Then the whole map goes
 * to viewResolverService.saveFormAndStartWorkflow when ywlcdybh is non-empty, and to saveForm
 * otherwise. The reply carries only status_code, plus error_msg when an exception occurs. The
 * private helpers wrap single-row FormBeanDAO checks, updates and inserts, keyed by one
 * primary-key column.
 */
package com.fenrito.platform.mobile.server.controller.dynamicform;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicform.viewresolver.service.IViewResolverService;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.mobile.server.controller.IServerController;
import com.fenrito.platform.rms.user.service.IUserService;
import com.fenrito.platform.rms.user.utils.UserUtil;
import com.fenrito.platform.util.dao.FormBeanDAO;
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

import org.apache.commons.beanutils.DynaBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>
 * 功能描述：保存记录
 *
 */
@Api(value = "表单定制：保存记录", tags = "表单定制：保存记录")
@Controller("DYNAMICFORM_SAVE")
public class SaveBeanController extends BaseController implements IServerController {
	
    @Autowired
    public IViewResolverService viewResolverService;

    @Autowired
	private IUserService userService;
    
    @Override
    @ApiOperation(value = "保存记录", httpMethod = "POST", produces = "application/json")
    @RequestMapping(value={"/mobile/base/dynamicformsave"})
    @ResponseBody
    public Object process(
            @ApiParam(required = true, value = "请求参数：{'record_id':'记录id','template_id':'模板编号','client_type':'客户端类型'}") @RequestBody Map<String, Object> params,
            HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Map<String, Object> resultMap = new HashMap<>();
        try {
            /******************入参定义******************/
            String ywcldybh = (String) params.get("ywlcdybh");//业务流程定义编号
            String userId = ActionHelper.getShareId();
            // Any client-supplied "userid" is overwritten, so the workflow always starts as the
            // user resolved by ActionHelper.getShareId.
            params.put("userid", userId);//流程以登录人启动
            
			// 模拟web中登陆:写入用户信息到session中
			Map<String, Object> user = new HashMap<>();// 用户信息
			user.put("XTZH", userId);
			user = userService.findUserById(userId);
			// The session user has to be stored before either save call, and it replaces any
			// earlier SESSION_USER in this session.
			this.getSession().setAttribute("SESSION_USER",
					new UserUtil().map2UserVO(user));
            /*******************************************/
			if (StringUtils.isNotEmpty(ywcldybh)) {
				this.viewResolverService.saveFormAndStartWorkflow(params);
			}else{
				this.viewResolverService.saveForm(params);
			}
			// "0" is set only after the service call returns without throwing.
			resultMap.put("status_code", "0");
        } catch (Exception e) {
            String message = e.getMessage();
            SysLog.error(getClass(), message);
            resultMap.put("status_code", "-1");
            resultMap.put("error_msg", message);
        }
        return resultMap;
    }

    @Override
    public String getMimeType() {
        return "text/json";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    private void startFlow() {
    	
    }
    
    /**
     * Returns true when a row exists whose primaryKey column equals value; it selects the whole
     * row to find out.
     */
    private boolean exist(String table, String primaryKey,  String value) {
    	FormBeanDAO dao = new FormBeanDAO();
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put(primaryKey, value);
		@SuppressWarnings("deprecation")
		DynaBean bean = dao.select(null, table, map);
		if (bean != null) {
			return true;
		} else {
			return false;
		}
    }
    
    /**
     * Returns the count reported by FormBeanDAO.update for the given table and column map.
     */
    private int update(String table, Map<String, Object> map) {
    	FormBeanDAO dao = new FormBeanDAO();
    	return dao.update(null, table, map);
    }
    
    private int insert(String table, String primaryKey, Map<String, Object> map) {

		FormBeanDAO dao = new FormBeanDAO();
		//当前实体对象无主键值时，自动生成主键
		if(StringUtils.isEmpty(map.get(primaryKey))){
			map.put(primaryKey, Toolkit.getID());
		}
		return dao.insert(null, table, map);
    }
}
