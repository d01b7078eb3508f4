/*
 * Finds a data item by XH in ServiceCache, reloading the cache once on a miss, and picks the IData
 * implementation by SJLX (sql, java or constant). It runs the item with an empty parameter map and
 * pages the resulting list in memory. A result that is not a List becomes an empty list.
 */
package com.fenrito.dynamicservice.service.impl;

import com.fenrito.dynamicservice.bean.DataBean;
import com.fenrito.dynamicservice.datasource.data.IData;
import com.fenrito.dynamicservice.datasource.data.impl.ConstantDataImpl;
import com.fenrito.dynamicservice.datasource.data.impl.JavaDataImpl;
import com.fenrito.dynamicservice.datasource.data.impl.SqlDataImpl;
import com.fenrito.dynamicservice.exceptions.ServiceManagerException;
import com.fenrito.dynamicservice.service.IDataService;
import com.fenrito.dynamicservice.servlet.ServiceCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 默认的动态服务数据查询：从服务缓存中找数据项（找不到时重新加载缓存再找），按数据类型取数并在内存中分页
 */
public class DataServiceImpl implements IDataService {

	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> queryData(String xh, int page, int rows) {
		DataBean dataBean = ServiceCache.findDataBean(xh);
		if (null == dataBean) {
			// A miss triggers one full reload from the database, so an item added after the cache
			// was built is found; an unknown XH pays for that reload on every call.
			ServiceCache.initServiceCache();
			dataBean = ServiceCache.findDataBean(xh);
		}
		if (null == dataBean) {
			throw new ServiceManagerException("数据项[" + xh + "]不存在");
		}
		IData data;
		if ("sql".equals(dataBean.getSjlx())) {
			data = new SqlDataImpl();
		} else if ("java".equals(dataBean.getSjlx())) {
			data = new JavaDataImpl();
		} else if ("constant".equals(dataBean.getSjlx())) {
			data = new ConstantDataImpl();
		} else {
			throw new ServiceManagerException("数据项[" + xh + "]的数据类型无效：" + dataBean.getSjlx());
		}
		// No request parameters are passed, so sql placeholders bind as null here.
		Object result = data.getData(new HashMap<String, Object>(), dataBean);
		if (!(result instanceof List<?>)) {
			return new ArrayList<Map<String, Object>>();
		}
		List<Map<String, Object>> all = (List<Map<String, Object>>) result;
		if (rows < 1) {
			return all;
		}
		// Page numbers below 1 count as 1: page 3 with rows 10 gives from 20 and returns elements
		// 20 to 29, or fewer at the end, while a from past the end gives an empty list.
		int from = (Math.max(page, 1) - 1) * rows;
		if (from >= all.size()) {
			return new ArrayList<Map<String, Object>>();
		}
		return new ArrayList<Map<String, Object>>(all.subList(from, Math.min(from + rows, all.size())));
	}
}
