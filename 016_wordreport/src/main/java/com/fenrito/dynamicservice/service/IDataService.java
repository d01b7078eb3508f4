package com.fenrito.dynamicservice.service;

import java.util.List;
import java.util.Map;

/**
 * 动态服务数据查询
 */
public interface IDataService {

	/**
	 * 按数据项序号取数（不带参数），返回第 page 页、每页 rows 条；rows 小于1时返回全部
	 */
	List<Map<String, Object>> queryData(String xh, int page, int rows);
}
