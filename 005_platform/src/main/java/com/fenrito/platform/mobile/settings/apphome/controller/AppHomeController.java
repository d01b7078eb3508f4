/*
 * Spring MVC controller under /platform/mobile/settings/apphomecontroller that serves the app home
 * settings pages. Most handlers copy request parameters into the model with
 * RequestUtils.fillParams and return a view path. apphomeManage also adds app types parsed from a
 * JSON config value. getcount writes a JSON object with the number of default home apps and the
 * allowed customization count. apptypeEdit inserts the "index" category row into T_EMOP_YYFLPZ
 * when it is missing, before showing the edit page.
 */
package com.fenrito.platform.mobile.settings.apphome.controller;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.mobile.exception.MobileServiceException;
import com.fenrito.platform.mobile.util.RequestUtils;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.NamedQueryHelper;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.DynaBean;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/platform/mobile/settings/apphomecontroller")
public class AppHomeController extends BaseController {
	
	/**
	 * This config key holds a JSON array string of app types, which the manage page receives as a
	 * list of maps.
	 */
	private static final String APP_TYPE_KEY = "bd.sys.config.mobile.base.apptypes";

    @RequestMapping("/apphomemanage")
    public String apphomeManage(ModelMap modelMap) throws MobileServiceException {
    	RequestUtils.fillParams(getRequest(), modelMap);
    
    	String appTypesStr = Toolkit.getConfigValue(APP_TYPE_KEY);
    	// When the config value is empty, appTypes is simply absent from the model.
    	if (StringUtils.isNotEmpty(appTypesStr)) {
			List<Map<String, Object>> appTypes = JsonHelper.jsonArrayString2List(appTypesStr);
	    	modelMap.addAttribute("appTypes", appTypes);
    	}
    
        return "/platform/mobile/settings/apphome/apphomemanage";
    }
    
    /**
     * The return type is void, so the JSON is written straight to the response writer rather than
     * returned.
     */
    @RequestMapping("/getcount")
    @ResponseBody
    public void getcount(HttpServletRequest request, HttpServletResponse response) throws SQLException, IOException {
    	JSONObject json = new JSONObject();
    	JdbcDAO dao = new JdbcDAO();
    	// Counts the apps where both SFMRXSZSY and SFYX are "1".
    	NamedQueryHelper queryHelper = new NamedQueryHelper("SELECT COUNT(0) NUM FROM T_EMOP_YYGL WHERE SFMRXSZSY='1' AND SFYX='1'");
    	DynaBean result = dao.getSingleRow(null, queryHelper);
    	// A COUNT query normally returns one row; the null branch still reports 0.
    	if (result != null) {
    		json.put("count", BeanUtils.getInteger(result, "NUM"));
    	} else {
    		json.put("count", 0);
    	}
    	
    	// The same helper is reused with new SQL to read YXDZSL of the "index" category; if there
    	// is no such row, dzCount is 0.
    	queryHelper.setUsql("SELECT YXDZSL FROM T_EMOP_YYFLPZ WHERE XH='index'");
    	result = dao.getSingleRow(null, queryHelper);
    	if (result != null) {
    		json.put("dzCount", BeanUtils.getInteger(result, "YXDZSL"));
    	} else {
    		json.put("dzCount", 0);
    	}
    	
    	// The output looks like {"count":3,"dzCount":5}.
    	response.getWriter().write(json.toString());
    }

    @RequestMapping("/apphomeedit")
    public String apphomeEdit(ModelMap modelMap) throws MobileServiceException {
        RequestUtils.fillParams(getRequest(), modelMap);
        return "/platform/mobile/settings/apphome/apphomeedit";
    }

    /**
     * This is the only handler that does not copy request parameters into the model.
     */
    @RequestMapping("/appconfigsm")
    public String appconfigsm(ModelMap modelMap) throws MobileServiceException {
        return "/platform/mobile/settings/apphome/appconfigsm";
    }
    
    @RequestMapping("/apptypemanage")
    public String apptypeManage(ModelMap modelMap) throws MobileServiceException {
    	RequestUtils.fillParams(getRequest(), modelMap);
        return "/platform/mobile/settings/apphome/apptypemanage";
    }
    
    @RequestMapping("/apptypeedit")
    public String apptypeEdit(ModelMap modelMap) throws MobileServiceException {
    	RequestUtils.fillParams(getRequest(), modelMap);
    	
    	// XH comes from the request parameters filled in above; only "index" triggers the check
    	// for the seed row.
    	String xh = (String)modelMap.get("XH");
    	if ("index".equals(xh)) {
	    	JdbcDAO dao = new JdbcDAO();
	    	NamedQueryHelper queryHelper = new NamedQueryHelper();
	    	queryHelper.setUsql("SELECT * FROM T_EMOP_YYFLPZ WHERE XH='index'");
	    	DynaBean result = dao.getSingleRow(null, queryHelper);
	    	// The first edit of "index" seeds the row with fixed defaults, so the edit page has a
	    	// row to load.
	    	if (result == null) {
	    		String orgid = ActionHelper.getShareOrgId();
	    		// #ORGID# and #DATE# are named placeholders bound below; the same DATE value fills
	    		// both the creation time and the modification time.
	    		String insertSql = "INSERT INTO T_EMOP_YYFLPZ (XH, FLMC, YYHS, MHYYGS, SFYXDZ, SFXSBT, SFXSBTFGX, SFXSFY, SFXSMKFGT, PXH, SZJBCXFW, ORGID, CJR, CJSJ, XGR, XGSJ) VALUES ('index','首页应用', 2, 4, '1', '0', '0', '1', '1', 0,'INDEX_COUNT_INIT',#ORGID#,'管理员',#DATE#,'管理员',#DATE#)";
	    		queryHelper.setUsql(insertSql);
	    		queryHelper.bindParameter("ORGID", Types.VARCHAR, orgid);
	    		queryHelper.bindParameter("DATE", Types.DATE, new Date());
	    		dao.executeSQL(queryHelper);
	    	}
    	}
        return "/platform/mobile/settings/apphome/apptypeedit";
    }
    
    @RequestMapping("/muiiconselect")
    public String muiIconSelect(ModelMap modelMap) throws MobileServiceException {
    	RequestUtils.fillParams(getRequest(), modelMap);
        return "/platform/mobile/settings/apphome/muiiconselect";
    }
    
    @RequestMapping("/sysiconselect")
    public String sysIconSelect(ModelMap modelMap) throws MobileServiceException {
    	RequestUtils.fillParams(getRequest(), modelMap);
        return "/platform/mobile/settings/apphome/sysiconselect";
    }
    
    @RequestMapping("/apptoroles")
    public String appToRoles(ModelMap modelMap) throws MobileServiceException {
        RequestUtils.fillParams(getRequest(), modelMap);
        return "/platform/mobile/settings/apphome/apptoroles";
    }
}
