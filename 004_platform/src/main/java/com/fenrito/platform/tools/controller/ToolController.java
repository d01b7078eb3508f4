/*
 * Exposes helper endpoints for Chinese-to-pinyin initials, a check of whether a value already
 * exists in a table column, and configuration reads. Pinyin and uniqueness go through the injected
 * IToolService, while configuration reads call Toolkit directly. The two uniqueness endpoints
 * differ only in parsing a JSON map versus a form-encoded string.
 */
package com.fenrito.platform.tools.controller;

import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.utils.BaseToolkit;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.tools.exception.ToolException;
import com.fenrito.platform.tools.service.IToolService;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 辅助工具类请求类
 *
 *
 */
@Controller()
@RequestMapping("/platform/tools/toolcontroller")
public class ToolController extends BaseController {

	@Autowired
	private IToolService toolService;

	/**
	 * 获取中文的拼音（简拼）
	 *
	 * @param param
	 *            chinese : 中文名称
	 * @return 拼音
	 * @postadata { "chinese" : "中国" }
	 */
	@RequestMapping(value = "/getpinyin")
	public @ResponseBody
	Map<String, Object> getPinyin(@RequestBody Map<String, Object> param) throws ToolException {
		// A missing chinese entry becomes an empty string, and true asks the service for initials
		// only, returned under the PinYin key.
		String name = param.get("chinese") == null ? "" : param.get("chinese").toString();
		return toolService.getNamePinyin(name, true);
	}

	/**
	 * 根据指定列检查该值在表中是否唯一
	 *
	 * @param param
	 *            TABLENAME : 表名 COLUMNNAME : 列名 VALUE : 列值
	 * @postdata { "TABLENAME" : "ddd", "COLUMNNAME" : "sss", "VALUE" : "fff" }
	 */
	@RequestMapping(value = "/checkisunique")
	public @ResponseBody
	Map<String, Object> checkIsUnique(@RequestBody Map<String, Object> param) throws ToolException {
		// Runs before the service call, so the tenant is set by the time the service picks a DAO
		// and queries.
		BaseToolkit.setCurrentTenant(getRequest());
		return toolService.checkIsUnique(param);
	}

	/**
	 * 根据指定列检查该值在表中是否唯一
	 *
	 * @param data
	 *            TABLENAME : 表名 COLUMNNAME : 列名 VALUE : 列值
	 * @postdata tablename=ddd&columnname=sss&value=fff
	 */
	@RequestMapping(value = "/checkisunique4ajax", method = RequestMethod.POST)
	public @ResponseBody
	Map<String, Object> checkIsUnique4ajax(@RequestBody String data) throws ToolException {
		BaseToolkit.setCurrentTenant(getRequest());
		Map<String, Object> param = new HashMap<String, Object>();
		// Segments are read by position: the first three become TABLENAME, COLUMNNAME and VALUE
		// whatever their keys, and fewer than three ends in ArrayIndexOutOfBoundsException.
		String[] datas = data.split("&");
		// Each value is the text after the first '=', URL-decoded as UTF-8, so value=a%20b gives
		// "a b"; a segment without '=' is used whole because indexOf returns -1.
		param.put("TABLENAME", URLDecoder.decode(datas[0].substring(datas[0].indexOf('=') + 1, datas[0].length()), StandardCharsets.UTF_8));
		param.put("COLUMNNAME", URLDecoder.decode(datas[1].substring(datas[1].indexOf('=') + 1, datas[1].length()), StandardCharsets.UTF_8));
		param.put("VALUE", URLDecoder.decode(datas[2].substring(datas[2].indexOf('=') + 1, datas[2].length()), StandardCharsets.UTF_8));
		return toolService.checkIsUnique(param);
	}

	/**
	 * 获取配置项内容
	 * 
	 * @param param
	 * @postdata { "configKey" : "abc" }
	 * @return 配置项内容
	 * @throws ToolException
	 */
	@RequestMapping(value = "/getconfigvalue")
	public @ResponseBody
	String getConfigValue(@RequestBody Map<String, Object> param) throws ToolException {
		// A missing configKey makes toString throw NullPointerException rather than ToolException.
		return Toolkit.getConfigValue(param.get("configKey").toString());
	}

	/**
	 * 获取配置项(Json格式)内容
	 * 
	 * @param param
	 * @postdata { "configKey" : "abc" }
	 * @return 配置项(Json格式)内容
	 * @throws ToolException
	 */
	@RequestMapping(value = "/getconfigjsonvalue")
	public @ResponseBody
	Map<String, String> getConfigJsonValue(@RequestBody Map<String, Object> param) throws ToolException {
		Map<String, String> map = new HashMap<String, String>();
		// Wraps the configuration value under jsonData so the response is a JSON object.
		map.put("jsonData", Toolkit.getConfigValue(param.get("configKey").toString()));
		return map;
	}

}
