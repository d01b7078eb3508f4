/*
 * Serves POST /getDictByName: it reads DICT_KEY from the JSON body and returns dictionary rows as
 * maps through IDictService. A key ending in an asterisk gets the fuzzy lookup and any other key
 * gets the exact one.
 */
package com.fenrito.platform.common.component.dict.controller;

import org.springframework.stereotype.Controller;
import com.fenrito.platform.common.component.dict.service.IDictService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 字典项通用服务类 CommonDictController.java
 */
@Controller
public class CommonDictController {

	@Autowired
	private IDictService dictService;

	/**
	 * 根据DICT_KEY查询字典项，DICT_KEY以*结尾时按前缀模糊查询
	 * 
	 * @param data
	 * @return List<Map<String, Object>>
	 * @throws Exception
	 */
	@RequestMapping(value = "/getDictByName", method = RequestMethod.POST)
	public @ResponseBody List<Map<String, Object>> getDictByName(@RequestBody Map<String, Object> data) throws Exception {
		List<Map<String, Object>> result = null;
		// DICT_KEY must be present in the body, or toString throws a NullPointerException before
		// any lookup runs.
		if (data.get("DICT_KEY").toString().endsWith("*")) {
			// The request map is changed in place, so "SEX*" (length 4) is cut to its first 3
			// characters, "SEX", before the fuzzy query.
			data.put("DICT_KEY", data.get("DICT_KEY").toString().substring(0, data.get("DICT_KEY").toString().length() - 1));
			result = this.dictService.getDictByFKey(data);
		} else {
			result = this.dictService.getDictByKey(data);
		}
		return result;
	}

}
