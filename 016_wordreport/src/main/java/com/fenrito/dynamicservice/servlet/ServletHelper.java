/*
 * Static helpers for the dynamic service servlets. getPage reads paging parameters with fallbacks
 * and defaults, and calculateParams merges the parameter names that a service's enabled data items
 * need into ServiceBean.params. Reflect creates instances from configured class names.
 */
package com.fenrito.dynamicservice.servlet;

import com.fenrito.dynamicservice.bean.DataBean;
import com.fenrito.dynamicservice.bean.Pager;
import com.fenrito.dynamicservice.bean.ServiceBean;
import com.fenrito.dynamicservice.exceptions.ServiceManagerException;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

/**
 * 动态服务Servlet辅助方法
 */
public class ServletHelper {

	private ServletHelper() {
	}

	/**
	 * 获得分页信息：pageNumber/pageSize，未传时取表格分页参数 page/rows，默认第1页、每页10条
	 */
	public static Pager getPage(HttpServletRequest request) {
		// Each value falls back from the first name to the second when blank, then to the default
		// if missing or not an integer: rows=20&page=x gives pageSize 20 and pageNumber 1, and
		// zero or negative numbers pass through.
		int pageSize = toInt(firstNotBlank(request.getParameter("pageSize"), request.getParameter("rows")), 10);
		int pageNumber = toInt(firstNotBlank(request.getParameter("pageNumber"), request.getParameter("page")), 1);
		return new Pager(pageNumber, pageSize);
	}

	/**
	 * 计算服务需要的参数：有效的 sql 数据项取SQL中的参数，java 数据项取 CS 中逗号分隔的参数，按首次出现顺序、不重复
	 */
	public static void calculateParams(ServiceBean serviceBean) {
		List<String> params = new ArrayList<String>();
		List<DataBean> lstData = serviceBean.getDataList();
		if (null != lstData) {
			for (DataBean dataBean : lstData) {
				// Only the exact value N disables an item; any other SFYX, including empty, keeps
				// it.
				if ("N".equals(dataBean.getSfyx())) {
					continue;
				} else if ("sql".equals(dataBean.getSjlx())) {
					if (null != dataBean.getLstParams()) {
						for (String name : dataBean.getLstParams()) {
							if (!params.contains(name)) {
								params.add(name);
							}
						}
					}
				} else if ("java".equals(dataBean.getSjlx())) {
					if (StringUtils.isNotBlank(dataBean.getCs())) {
						// CS "a, b,,a" yields a and b: names are trimmed, empty pieces skipped and
						// repeats dropped across all items of the service.
						for (String name : dataBean.getCs().split(",")) {
							name = name.trim();
							if (name.length() > 0 && !params.contains(name)) {
								params.add(name);
							}
						}
					}
				}
			}
		}
		serviceBean.setParams(params);
	}

	private static String firstNotBlank(String first, String second) {
		return StringUtils.isNotBlank(first) ? first : second;
	}

	private static int toInt(String value, int defaultValue) {
		if (StringUtils.isBlank(value)) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * 按类名反射创建实例
	 */
	public static class Reflect<E> {

		/**
		 * 反射获取实例，类须有无参构造器
		 */
		@SuppressWarnings("unchecked")
		public E getInstanct(String className) {
			// The cast to E is unchecked because of erasure, so a wrong type surfaces as
			// ClassCastException where the caller uses the result.
			if (StringUtils.isBlank(className)) {
				throw new ServiceManagerException("实现类className=" + className);
			}
			try {
				return (E) Class.forName(className).newInstance();
			} catch (ClassNotFoundException e) {
				throw new ServiceManagerException("找不到实现类:" + className, e);
			} catch (Exception e) {
				throw new ServiceManagerException("实现类:" + className + "实例化异常：", e);
			}
		}
	}
}
