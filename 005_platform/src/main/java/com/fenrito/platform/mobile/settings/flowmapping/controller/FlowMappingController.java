/*
 * Renders the flow-mapping list page with a list of flow types taken from the database. After the
 * request parameters go into the model, setFlowTypeInfo queries V_WORKFLOW_YWLCDY for rows with
 * SFYX='1', reading only LCBH and LCMC. It copies each returned DynaBean into a plain map and adds
 * the list to the model as "LclxList" for the page to read.
 */
package com.fenrito.platform.mobile.settings.flowmapping.controller;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.mobile.exception.MobileServiceException;
import com.fenrito.platform.mobile.util.RequestUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Description: 流程映射配置控制器<br>
 */
@Controller
@RequestMapping("/platform/mobile/settings/flowmappincontroller")
public class FlowMappingController extends BaseController {
	/**
	 * 流程映射配置列表页面渲染<br>
	 * 
	 * @param model
	 * @return
	 * @throws MobileServiceException
	 */
	@RequestMapping("/flowmappingmanage")
	public String flowmappingManage(ModelMap model) throws MobileServiceException {
		RequestUtils.fillParams(getRequest(), model);
		setFlowTypeInfo(model);
		return "/platform/mobile/settings/flowmapping/flowmappingmanage";
	}
	
	/**
	 * When the query returns no rows, no "LclxList" attribute is added at all, so the page has to
	 * cope with a missing attribute rather than an empty list.
	 */
	private void setFlowTypeInfo(ModelMap model){
		//取流程类型数据
		QueryHelper qHelper  = new QueryHelper("SELECT LCBH,LCMC FROM V_WORKFLOW_YWLCDY WHERE SFYX='1'");
		List<DynaBean> lclxBeanList = new JdbcDAO().getListValue(null,qHelper);
		//把流程类型数据转为List<Map>便于前台使用
		if(CollectionUtils.isNotEmpty(lclxBeanList)){
			// The list is built only inside the non-empty branch, so it never holds fewer than one
			// entry.
			List<Map<String,Object>> lclxList = new ArrayList<Map<String,Object>>();
			for (int i = 0; i < lclxBeanList.size(); i++) {
				// Each row gets its own map holding only the two selected columns, so entries
				// share no state and carry no other bean properties.
				Map<String,Object> lclx = new HashMap<String,Object>();
				lclx.put("LCBH", lclxBeanList.get(i).get("LCBH"));
				lclx.put("LCMC", lclxBeanList.get(i).get("LCMC"));
				lclxList.add(lclx);
			}
			//流程类型数据
			model.addAttribute("LclxList", lclxList);
		}
	}
	
}
