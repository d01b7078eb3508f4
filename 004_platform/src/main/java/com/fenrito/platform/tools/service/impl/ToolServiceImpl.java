/*
 * Converts names to pinyin through PinYinHelper and checks column uniqueness by validating table
 * and column names, choosing a ToolDao bean from the optional dataSource entry and turning the
 * returned NUM count into an isUnique flag. Every failure, including its own validation errors, is
 * logged and rethrown as a ToolException wrapping the cause.
 */
package com.fenrito.platform.tools.service.impl;

import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.NumberUtils;
import com.fenrito.platform.common.utils.PinYinHelper;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.tools.dao.ToolDao;
import com.fenrito.platform.tools.exception.ToolException;
import com.fenrito.platform.tools.service.IToolService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("tooslService")
public class ToolServiceImpl extends BaseService implements IToolService {

	@Override
	public Map<String, Object> getNamePinyin(String name, boolean isSimple) throws ToolException {
		try {
			Map<String, Object> result = new HashMap<String, Object>();

			// Names containing ':' are rejected; this exception is caught below and rewrapped, so
			// callers see the generic message with this one as its cause.
			if (StringUtils.isNotEmpty(name)
					&& (name.contains(":"))) {
				throw new ToolException("名称含有异常特殊字符，无法获取, name : " + name + ", isSimple : " + isSimple);
			}

			if (isSimple) {
				result.put("PinYin", PinYinHelper.getFIRSTLETTER(name));
			} else {
				result.put("PinYin", PinYinHelper.getFullLetter(name));
			}
			return result;
		} catch (Exception e) {
			LoggerUtil.error(ToolServiceImpl.class, "获取名称的拼音简写异常, name : " + name + ", isSimple : " + isSimple, e);
			throw new ToolException("获取名称的拼音简写异常, name : " + name + ", isSimple : " + isSimple, e);
		}
	}

	@Override
	public Map<String, Object> checkIsUnique(Map<String, Object> tableInfo) throws ToolException {
		try {

			String tableName = tableInfo.get("TABLENAME") == null ? "" : tableInfo.get("TABLENAME").toString();
			// Table and column names must pass validInput, such as T_USER or schema.T_USER;
			// anything else fails before any query runs.
			if (!this.validInput(tableName)) {
				throw new ToolException("无效的表名");
			}

			String columnName = tableInfo.get("COLUMNNAME") == null ? "" : tableInfo.get("COLUMNNAME").toString();
			if (!this.validInput(columnName)) {
				throw new ToolException("无效的列名");
			}

			if (tableInfo.get("VALUE") == null) {
				throw new ToolException("列值为空");
			}

			Map<String, Object> result = new HashMap<String, Object>();
			// The whole input map, including any dataSource entry, both selects the DAO and is
			// passed to the query.
			Map<String, Object> data = getToolDao(tableInfo).checkIsUnique(tableInfo);
			// An empty row means no match; otherwise NUM is the count, so NUM 0 gives isUnique
			// true and NUM 3 gives false.
			if (CollectionUtils.isEmpty(data)) {
				result.put("isUnique", true);
			} else {
				int num = NumberUtils.toInt(data.get("NUM") == null ? "" : data.get("NUM").toString());
				if (num <= 0) {
					result.put("isUnique", true);
				} else {
					result.put("isUnique", false);
				}
			}
			return result;
		} catch (Exception e) {
			LoggerUtil.error(ToolServiceImpl.class, "根据列值查询该数据在表中是否唯一异常, tableInfo : " + tableInfo, e);
			throw new ToolException("根据列值查询该数据在表中是否唯一异常, tableInfo : " + tableInfo, e);
		}
	}

	/**
	 * 校验输入：不能为空，只能由字母、数字、下划线、$、#及用于分隔模式名的点组成
	 */
	private boolean validInput(String input) {
		if (StringUtils.isEmpty(input))
			return false;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Character.isLetterOrDigit accepts any Unicode letter or digit, not only ASCII, so
			// 用户表 passes while a space or quote fails.
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#' && c != '.')
				return false;
		}

		return true;
	}

	/**
	 * 按参数中的 dataSource 取对应数据源的 DAO，未指定或取不到时用默认数据源
	 */
	private ToolDao getToolDao(Map<String, Object> param) {
		String basePackage = "com.fenrito.platform.tools.dao.ToolDao/";
		ToolDao toolDao = null;
		if (param != null) {
			String realDataSourceName = MapUtils.getString(param, "dataSource");
			if (StringUtils.isNotEmpty(realDataSourceName)) {
				// The bean name is the fixed prefix plus the dataSource value, so jdbc/report
				// gives com.fenrito.platform.tools.dao.ToolDao/jdbc/report.
				toolDao = (ToolDao) Toolkit.getSpringBean(basePackage + realDataSourceName);
			}
		}
		// With no dataSource, or when that lookup yields null, the jdbc/default bean is used.
		if (toolDao == null) {
			toolDao = (ToolDao) Toolkit.getSpringBean(basePackage + "jdbc/default");
		}
		return toolDao;
	}

}
