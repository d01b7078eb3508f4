/*
 * Serves a form keyed by WRYBH: init loads one matching row into the request attribute "bean",
 * while save stores WRYBH and WRYMC in T_WRY_JBXX, reads the row back into "bean" and sets a
 * "message" attribute.
 */
package com.fenrito.platform.mvc.demo;

import com.fenrito.platform.mvc.ServiceHelper;
import com.fenrito.platform.util.LogicSymbol;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.helper.IDGenerator;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.DynaBean;

/**
 * SubmitFormService 提取表单Bean的服务类
 *
 */
public class SubmitFormService {
	
	public void init(HttpServletRequest request, HttpServletResponse response){
		
		
		String WRYBH = request.getParameter("WRYBH");
		// The query runs only when WRYBH is non-empty; otherwise "bean" stays unset.
		if( !StringUtils.isEmpty(WRYBH) ){
			ServiceHelper serviceHelper = new ServiceHelper(request, response,getClass(),"QUERY_WRY");
			String WHERE = serviceHelper.bindWhere("WRYBH", 12, LogicSymbol.Like);
			// The bound condition fills the #WHERESTRING# placeholder of the QUERY_WRY statement
			// before the row is fetched.
			serviceHelper.replaceSql("#WHERESTRING#", WHERE);
			DynaBean resultBean = serviceHelper.getSingleRow(null);
			request.setAttribute("bean", resultBean);
		}
		
	}
	
	/**
	 * 保存
	 * @param request
	 * @param response
	 */
	public void save(HttpServletRequest request, HttpServletResponse response){
		
		FormBeanDAO dao = new FormBeanDAO();
		Map<String,Object> data = new HashMap<String, Object>();
		
		String WRYBH = request.getParameter("WRYBH");
		// A blank WRYBH gets a freshly generated key, so the row is never saved under an empty
		// key.
		if(StringUtils.isEmpty(WRYBH)){
			WRYBH = IDGenerator.getInstance().generate();
		}
		
		data.put("WRYBH", WRYBH);
		data.put("WRYMC", request.getParameter("WRYMC"));
		dao.save(null, "T_WRY_JBXX", data);
		
		// The same map serves as lookup criteria, so the stored row is read back.
		DynaBean bean = dao.select(null, "T_WRY_JBXX", data);
		request.setAttribute("bean", bean);
		request.setAttribute("message", "保存成功");
	}
	
      
}
