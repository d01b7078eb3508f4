/*
 * Spring MVC controller that hands the work for a list configuration, identified by its number XH,
 * to IAnalysisService. getViewHtml returns the HTML fragment built for XH. showView gathers the
 * query-string parameters and turns three flags into booleans. It then renders the query page with
 * the analysed config and the parameters as JSON. query accepts a JSON body and returns one page
 * of rows.
 */
package com.fenrito.platform.common.component.queryservice.analysis.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.component.log.cmommon.utils.JsonHelper;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.component.queryservice.analysis.exception.AnalysisException;
import com.fenrito.platform.common.component.queryservice.analysis.service.IAnalysisService;
import com.fenrito.platform.rms.user.exception.UserException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 解析控制器<br>
 */
@Controller
@RequestMapping("/platform/component/queryservice/analysis/analysiscontroller")
public class AnalysisController extends BaseController {

	@Autowired
	private IAnalysisService analysisService;

	/**
	 * 获取列表的html代码
	 * @param xh 列表序号
	 * @return
	 */
	@RequestMapping(value = "/getviewhtml/{xh}", produces = "text/html;charset=UTF-8")
	@ResponseBody
	public String getViewHtml(@PathVariable String xh) throws AnalysisException {
		// Only XH is passed, so the analysis here sees none of the URL flags that showView adds.
		Map<String,Object> data = new HashMap<String, Object>();
		data.put("XH", xh);
		return analysisService.anlisy(data).getHtmlContent();
	}

	/**
	 * 显示列表页面
	 * @param mav
	 * @param xh
	 * @return
	 * @throws AnalysisException
	 */
	@RequestMapping("/showview/{xh}")
	public String showView(ModelAndView mav, @PathVariable String xh)
			throws AnalysisException {
		// 获取请求参数
		HttpServletRequest request = this.getRequest();
		// getParameter returns only the first value of a parameter that is repeated.
		Enumeration<String> paramNames = request.getParameterNames();
		Map<String,Object> urlParams = new HashMap<String, Object>();
		// 遍历参数
		while (paramNames.hasMoreElements()) {
			String paramName = paramNames.nextElement();
			String value = request.getParameter(paramName);
			urlParams.put(paramName, value);
		}
		//显示多选按钮
		if (urlParams.containsKey("multi")) {
			// Boolean.valueOf gives true only for "true", ignoring case. So "1" or "yes" turn
			// multi off, while a missing multi defaults to true.
			urlParams.put("multi", Boolean.valueOf(""+urlParams.get("multi")));
		}else{
			urlParams.put("multi", true);
		}
		//额外参数isView设为true时显示查看按钮
		if (urlParams.containsKey("isView")) {
			urlParams.put("isView", Boolean.valueOf(""+urlParams.get("isView")));
		}else{
			// A missing isView is stored as an empty string, not Boolean false, and the page
			// receives it that way.
			urlParams.put("isView", "");
		}
		//是否需要预加载数据
		if (urlParams.containsKey("isImmediatelyQuery")) {
			urlParams.put("isImmediatelyQuery", Boolean.valueOf(""+urlParams.get("isImmediatelyQuery")));
		} else {
			//未指定时默认立即查询
			urlParams.put("isImmediatelyQuery",  true);
		}
		// XH is set after the copy, so the path variable replaces any XH query parameter.
		urlParams.put("XH", xh);
		request.setAttribute("config", analysisService.anlisy(urlParams));
		// The page reads the same map, with its normalised flags, as a JSON string.
		request.setAttribute("urlParams", JsonHelper.parseObject(urlParams));
		return "/platform/common/component/queryservice/analysis/query";
	}

	/**
	 * 进行查询
	 * 
	 * @param urlPrams
	 *            条件Map,key为参数名,value为参数值
	 * @return 数据集(包含行记录单元Map,key为属性名,value为属性值 ;分页信息)
	 * @throws UserException
	 */
	@RequestMapping("/query")
	@ResponseBody
	public PageInfo<Map<String, Object>> query(
			@RequestBody Map<String, Object> urlPrams) throws UserException {
		// The body map goes to the service unchanged.
		return analysisService.query(urlPrams);
	}
	
}
