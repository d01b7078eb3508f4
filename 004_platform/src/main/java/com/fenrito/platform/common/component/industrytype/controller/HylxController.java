/*
 * Serves the industry type pages and their JSON endpoints, and hands each query or change to
 * IHylxService. Page handlers call setToken before rendering. The add, update and delete handlers
 * check validToken and return the fail map when the check does not pass. Update also refuses to
 * change a record to a code that another record already uses. The two isCan checks turn service
 * results into a flag or state, together with a message for the page.
 */
package com.fenrito.platform.common.component.industrytype.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.component.industrytype.exception.HylxException;
import com.fenrito.platform.common.component.industrytype.service.IHylxService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.tools.exception.ToolException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 
 * <p>
 * 功能：行业类型Controller类
 * </p>
 * 
 */
@Controller
@RequestMapping("/platfrom/common/component/hylx/hylxcontroller")
public class HylxController extends BaseController {

	@Autowired
	private IHylxService hylxService;

	@RequestMapping("/hylxtree/{isMulti}")
	public String toHylxTree(@PathVariable String isMulti, ModelMap model) throws ToolException {
		// isMulti is passed to the tree view unchanged, as a string from the path.
		model.addAttribute("isMulti", isMulti);
		return "/platform/common/component/hylxtree/hylxtree";
	}

	/**
	 * 
	 * <p>
	 * 功能：查询行业类型列表
	 * </p>
	 * 
	 * @param searchInfo
	 * @return 返回结果集
	 * @throws ToolException
	 *             抛出的异常
	 */
	@RequestMapping(value = "/queryhylxs", method = RequestMethod.POST)
	@ResponseBody
	public List<Map<String, Object>> queryHylxs(@RequestBody Map<String, Object> searchInfo) throws ToolException {
		// searchInfo is the JSON request body and goes to the service unchanged.
		return hylxService.queryHylxs(searchInfo);

	}

	@RequestMapping("/toHylx")
	public String toHylx() throws HylxException {
		// Sets the token before the page renders; add, update and delete later check it with
		// validToken.
		setToken();
		return "/platform/common/component/hylx/hylx";
	}

	@RequestMapping(value = "getHylxByName", method = RequestMethod.POST)
	@ResponseBody
	public List<Map<String, Object>> getHylxByName(@RequestBody Map<String, Object> param) throws HylxException {
		// A blank or missing name returns an empty list without calling the service.
		if (StringUtils.isEmpty(MapUtils.getString(param, "name"))) {
			return new ArrayList<Map<String, Object>>();
		}
		return hylxService.getHylxByName(param);
	}

	@RequestMapping("toGetHylx")
	public String toGetHylx(String hylxdm, String type, Model model) throws HylxException {
		setToken();
		model.addAttribute("HYLXDM", hylxdm);
		model.addAttribute("type", type);
		// Only type "show" opens the read-only page; any other value, null included, opens the
		// detail page.
		if ("show".equals(type)) {
			return "/platform/common/component/hylx/showhylx";
		}else {
			return "/platform/common/component/hylx/hylxdetail";
		}
	}

	@RequestMapping(value = "getHylxByDm", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> getHylxByDm(@RequestBody Map<String, Object> param) throws HylxException {
		// A blank or missing hylxdm returns an empty map instead of querying.
		if (StringUtils.isEmpty(MapUtils.getString(param, "hylxdm"))) {
			return new HashMap<String, Object>();
		}
		return hylxService.getHylxByDm(MapUtils.getString(param, "hylxdm"));
	}

	@RequestMapping(value = "getChildListByFmd", method = RequestMethod.POST)
	@ResponseBody
	public PageInfo<Map<String, Object>> getChildListByFDM(@RequestBody Map<String, Object> param) throws HylxException {
		// pageNum and pageSize are cast straight to Integer, so the body must carry them as JSON
		// integers; absent keys pass null to the service.
		return hylxService.getChildListByFdm(param, (Integer) param.get("pageNum"),
				(Integer) param.get("pageSize"));
	}

	@RequestMapping(value = "addHylx", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> addHylx(@RequestBody Map<String, Object> param) throws HylxException {
		if (!validToken(param)) {
			return getFailMap();
		}
		// The service returns a count, and getResultMap turns that count into the response map.
		int count = hylxService.addHylx(param);
		return getResultMap(count);
	}

	@RequestMapping(value = "updateHylx", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> updateHylx(@RequestBody Map<String, Object> param) throws HylxException {
		if (!validToken(param)) {
			return getFailMap();
		}
		// OLDHYLXDM is the code before editing and HYLXDM the code after; the two differ only when
		// the code itself is being changed.
		String oldHylxBm = MapUtils.getString(param, "OLDHYLXDM");
		String hylxDm = MapUtils.getString(param, "HYLXDM");
		// 验证新行业编码是否存在
		if (!oldHylxBm.equals(hylxDm)) {
			Map<String, Object> map = hylxService.getHylxByDm(hylxDm);
			if (CollectionUtils.isNotEmpty(map)) {
				// Builds the same response as a zero count, then adds the message that the code
				// already exists.
				Map<String, Object> result = getResultMap(0);
				result.put("fail", "该行业类型代码已经存在");
				return result;
			}
		}

		int count = hylxService.updateHylx(param);
		return getResultMap(count);
	}

	@RequestMapping(value = "delHylx", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> delHylx(@RequestBody Map<String, Object> param) throws HylxException {
		if (!validToken(param)) {
			return getFailMap();
		}
		int count = hylxService.delHylx(param);
		return getResultMap(count);
	}
	
	@RequestMapping("/isCanSetInvalid")
	@ResponseBody
	public Map<String, Object> isCanSetInvalid(@RequestBody Map<String, Object> param) throws HylxException {
		Map<String, Object> result = new HashMap<String, Object>();
		// A state of 0 allows the change and a positive state means valid child types exist; a
		// negative state gets no message, only the state.
		int state = hylxService.isCanSetInvalid(MapUtils.getString(param, "HYLXDM"));
		result.put("state", state);
		if (0 == state) {
			result.put("message", "该行业类型允许设置为无效");
		} else if (state > 0) {
			result.put("message", "该行业类型下存在有效的子行业类型，不允许设置为无效");
		} 
		return result;
	}
	
	@RequestMapping("/isCanDel")
	@ResponseBody
	public Map<String, Object> isCanDel(@RequestBody Map<String, Object> param) throws HylxException {
		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, Object> data = hylxService.isCanDel(param);
		// An empty result means nothing blocks the delete; otherwise the HYLX value from the
		// result is named in the refusal message.
		if (CollectionUtils.isEmpty(data)) {
			result.put("isDel", true);
			result.put("message", "该行业类型允许被删除");
		} else {
			result.put("isDel", false);
			result.put("message", data.get("HYLX") + "行业类型下存在有效的子行业类型，不允许被删除");
		}
		return result;
	}
}
