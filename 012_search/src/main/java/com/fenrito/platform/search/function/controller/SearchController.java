/*
 * Serves the search page and its JSON query endpoint. query turns the request map into arguments
 * for the 14-argument searchService.query overload: a sort order from "pxfs", module codes from
 * "mkfl" and "mklx", and paging from "pageIndex" and "pageSize", where a non-numeric value makes
 * Integer.valueOf throw NumberFormatException. It also passes the default core name, a fixed
 * spatial type, and empty strings for source, category and the extra query.
 */
package com.fenrito.platform.search.function.controller;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.search.function.entity.Page;
import com.fenrito.platform.search.function.exception.SearchException;
import com.fenrito.platform.search.function.services.ISearchService;
import com.fenrito.platform.search.function.utils.SearchTool;

import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/platform/search/searchcontroller")
public class SearchController extends BaseController {

	@Resource(name = "searchService")
	private ISearchService searchService;

	/**
	 * 转到默认列表页.
	 * 
	 * @param model
	 * @return
	 * @throws SearchException
	 */
	@RequestMapping("/list")
	public String listPage(ModelMap model) throws SearchException {
		this.setToken();

		return "/platform/search/function/searchlist";
	}

	/**
	 * 查询
	 * 
	 * @param param
	 * @return
	 * @throws SearchException
	 */
	@RequestMapping(value = "/query", method = { RequestMethod.POST })
	@ResponseBody
	public Page<Map<String, Object>> query(@RequestBody Map<String, Object> param) throws SearchException {
		String orderbyfield = "";
		String orderbyway = "";
		// An empty field and direction leave the sort order unset here. For example, pxfs "1"
		// gives createdate DESC, "2" gives createdate ASC, and any other or absent value leaves
		// both empty.
		if ("1".equals(MapUtils.getString(param, "pxfs"))) {
			orderbyfield = "createdate";
			orderbyway = "DESC";
		} else if ("2".equals(MapUtils.getString(param, "pxfs"))) {
			orderbyfield = "createdate";
			orderbyway = "ASC";
		}
		// 检索模块 mklx--值集子项   mkfl--值集主项      检索模块和渠道page页面左侧树的值集名称需要一键到底
		String mklx=MapUtils.getString(param, "mklx");
		String mkfl=MapUtils.getString(param, "mkfl");
		// isEmpty is true for both null and "", so a request with only mkfl "A" sends "A" as both
		// moduleCode and moduleType.
		if(StringUtils.isEmpty(mklx))
		{
			mklx=mkfl;
		}
		// source和category现在不需要传，传空字符串
		return searchService.query(MapUtils.getString(param, "wd"), MapUtils.getString(param, "conditionType"),
				MapUtils.getString(param, "dateType"), "", "", mkfl, mklx, "440000000000",
				Integer.valueOf(MapUtils.getString(param, "pageIndex")), Integer.valueOf(MapUtils.getString(param, "pageSize")), orderbyfield, orderbyway, SearchTool.getDefaultCoreName(), "");
	}
}
