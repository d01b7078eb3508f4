/*
 * Runs a sql-type data item by finding each #name# placeholder in SJZY in order, replacing it with
 * a JDBC "?" and binding params.get(name) in that position. The query then runs through
 * ConnectionDB on the data source named in SJYMC. ServiceCache also calls parseParams to work out
 * each item's parameter names, so PARAM_PATTERN governs both binding and which request parameters
 * a service asks for.
 */
package com.fenrito.dynamicservice.datasource.data.impl;

import com.fenrito.dynamicservice.bean.DataBean;
import com.fenrito.dynamicservice.datasource.ConnectionDB;
import com.fenrito.dynamicservice.datasource.data.IData;
import com.fenrito.dynamicservice.exceptions.ServiceManagerException;
import com.fenrito.dynamicservice.utils.TransformUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * sql 类型数据项：SJZY 为SQL语句，其中 #参数名# 按参数名从 params 取值绑定（缺少的参数绑定为 null），
 * 在 SJYMC 指定的数据源（为空时默认数据源）上执行
 */
public class SqlDataImpl implements IData {

	/** 参数名称匹配表达式(匹配 #xxxx#) */
	private static final Pattern PARAM_PATTERN = Pattern.compile("#([a-zA-Z\u4e00-\u9fa5_\\-0-9]+)#");

	@Override
	public Object getData(Map<String, Object> params, DataBean dataBean) {
		String sql = dataBean.getSjzy();
		if (StringUtils.isBlank(sql)) {
			throw new ServiceManagerException("数据项[" + dataBean.getDm() + "]未配置SQL");
		}
		List<String> names = parseParams(sql);
		Object[] values = new Object[names.size()];
		for (int i = 0; i < names.size(); i++) {
			values[i] = null == params ? null : params.get(names.get(i));
		}
		// Every match is replaced, so the bind positions line up with values: "a=#x# and b=#x#"
		// gives names [x, x], binds params.get("x") twice and runs "a= ?  and b= ? ".
		String runSql = PARAM_PATTERN.matcher(sql).replaceAll(" ? ");
		// A blank SJYMC, including whitespace only, is passed on as null.
		ConnectionDB db = new ConnectionDB(StringUtils.isBlank(dataBean.getSjymc()) ? null : dataBean.getSjymc());
		return TransformUtil.toLowerCaseKeys(db.excuteQuery(runSql, values));
	}

	/**
	 * SQL 中按出现顺序的参数名（重复出现的参数按每次出现计入，与绑定位置一一对应）
	 */
	public static List<String> parseParams(String sql) {
		// A null SQL gives an empty list, so callers can pass an unset SJZY directly.
		List<String> names = new ArrayList<String>();
		if (null == sql) {
			return names;
		}
		Matcher matcher = PARAM_PATTERN.matcher(sql);
		while (matcher.find()) {
			names.add(matcher.group(1));
		}
		return names;
	}
}
