/*
 * Turns the JSON text found in a template table's config cell into a ContentTemplate: the cttype,
 * ds, config and copyindex keys fill its fields, and the caller's index is stored as the content
 * index. Any parse failure yields null, which callers treat as a table without config.
 */
package com.fenrito.platform.wordreport.engine.generator.poi.parser;

import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.wordreport.common.utils.MapUtils;
import com.fenrito.platform.wordreport.common.utils.NumberUtils;
import com.fenrito.platform.wordreport.common.utils.StringUtils;
import com.fenrito.platform.wordreport.engine.domain.poi.ContentTemplate;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 默认Poi解析器(解析模板内表格样式配置)
 */
public class DefaultReportParser implements IParser {

	@Override
	public ContentTemplate parseContentConfig(String text, int index) {
		ContentTemplate content = null;
		try {
			// JsonHelper gives an empty map for blank text, which is no JSON config either.
			if (null == text || text.trim().length() == 0) {
				return null;
			}
			Map<String,Object> map = JsonHelper.jsonString2Map(text);
			content = new ContentTemplate();
			content.setContentType(MapUtils.getString(map, "cttype"));
			content.setContentIndex(index);
			String dsKeyStr = MapUtils.getString(map, "ds");
			content.setDataset(splitStr(dsKeyStr));
			content.setContentConfig(JsonHelper.parseObject(map.get("config")));
			// A missing or non-numeric copyindex falls back to 0.
			content.setCopyIndex(NumberUtils.toInt(MapUtils.getString(map, "copyindex"), 0));
		} catch (Exception e) {
			// Errors are printed rather than thrown, so one bad config cell only drops that table
			// instead of aborting the caller's loop over tables.
			content = null;
			System.err.println(e.getMessage());
		}
		return content;
	}

	/**
	 * @description	分割与其相关的数据集Map的标识符，用英文逗号隔开的字符串
	 * @param str
	 * @return Set<String>
	 */
	private Set<String> splitStr(String str) {
		return splitStr(str,",");
	}
	
	/**
	 * @description 按分隔符分割字符串并去除各项首尾空白
	 * @param str
	 * @param separator
	 * @return Set<String>
	 */
	private Set<String> splitStr(String str,String separator) {
		// Blank input gives null, not an empty set.
		if(StringUtils.isEmpty(str)){
			return null;
		}
		if(StringUtils.isEmpty(separator)){
			separator = ",";
		}
		// split takes a regular expression, and the set drops duplicates after trimming: "a, b ,a"
		// gives {a, b}.
		String[] dsKeys = str.split(separator);
		Set<String> result = new HashSet<String>();
		for (int i = 0; i < dsKeys.length; i++) {
			result.add(dsKeys[i].trim());
		}
		return result;
	}

}
