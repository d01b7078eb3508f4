/*
 * Static helpers that read paging values and path pieces from an HTTP request, gather the
 * parameter names that a ServiceBean's data entries declare, and create instances by class name.
 * Path helpers work on getRequestURI, and the managerservice helpers split the path around that
 * segment. calculateParams writes its result back into the bean it is given.
 */
package com.fenrito.platform.datamonitor.utils;

import com.fenrito.platform.datamonitor.common.bean.DataBean;
import com.fenrito.platform.datamonitor.common.bean.Pager;
import com.fenrito.platform.datamonitor.common.bean.ServiceBean;
import com.fenrito.platform.datamonitor.systemmanage.exception.SystemException;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class PageHelper {

	public static String getServiceCode(HttpServletRequest request) {
		String serviceUrl = request.getRequestURI();
		// getRequestURI excludes the query string. The service code is the last path segment,
		// after the final '/'.
		String serviceCode = serviceUrl.substring(serviceUrl.lastIndexOf('/') + 1);
		if (serviceCode.indexOf('?') != -1) {
			serviceCode = serviceCode.substring(0, serviceCode.indexOf('?'));
		}
		return serviceCode;
	}

	/**
	 * 获得分页信息pageSize,pageNumber
	 * 
	 * @param request
	 * @return
	 */
	public static Pager getPage(HttpServletRequest request) {
		// Blank or missing request values keep the defaults of 10 per page and page 1; a
		// non-numeric value makes parseInt throw NumberFormatException.
		int pageSize = 10;
		int pageNumber = 1;
		if (StringUtils.isNotBlank(request.getParameter("pageSize"))) {
			pageSize = Integer.parseInt(request.getParameter("pageSize"));
		}

		if (StringUtils.isNotBlank(request.getParameter("pageNumber"))) {
			pageNumber = Integer.parseInt(request.getParameter("pageNumber"));
		}
		return new Pager(pageNumber, pageSize);
	}

	public static void calculateParams(ServiceBean serviceBean) {
		List<String> params = new ArrayList<String>();
		List<DataBean> lstData = serviceBean.getDataList();
		for (DataBean dataBean : lstData) {
			// Entries with sfyx N add nothing; sql entries give their listed params and java
			// entries give cs split on commas, and names are kept in first-seen order without
			// duplicates.
			if ("N".equals(dataBean.getSfyx())) {
				continue;
			} else if ("sql".equals(dataBean.getSjlx())) {
				if (CollectionUtils.isNotEmpty(dataBean.getLstParams())) {
					for (String string : dataBean.getLstParams()) {
						if (!params.contains(string))
							params.add(string);
					}
				}
			} else if ("java".equals(dataBean.getSjlx())) {
				if (StringUtils.isNotBlank(dataBean.getCs())) {
					String[] javaParams = dataBean.getCs().split(",");
					for (String string : javaParams) {
						if (!params.contains(string))
							params.add(string);
					}
				}
			}
		}
		serviceBean.setParams(params);
	}

	/**
	 * 获取managerservice后面的路径
	 * 
	 * @param request
	 * @return
	 */
	public static String getManagerServiceRoute(HttpServletRequest request) {
		String serviceUrl = request.getRequestURI();
		// Adding the length plus 1 skips the segment and the slash after it:
		// /app/managerservice/a/b gives a/b.
		int startIndex = serviceUrl.indexOf("managerservice") + "managerservice".length() + 1;
		String route = serviceUrl.substring(startIndex);
		if (route.indexOf('?') != -1) {
			route = route.substring(0, route.indexOf('?'));
		}
		return route;
	}

	/**
	 * 获取managerservice之前的路径,包含/
	 * 
	 * @param request
	 * @return
	 */
	public static String getRootPath(HttpServletRequest request) {
		String serviceUrl = request.getRequestURI();
		// The URI must contain managerservice; for /app/managerservice/x the result is /app/,
		// ending in the slash.
		int endIndex = serviceUrl.indexOf("managerservice");
		return serviceUrl.substring(0, endIndex);
	}

	public static class Reflect<E> {
		/**
		 * 反射获取实例
		 * 
		 * @return
		 */
		public E getInstanct(String className) {
			if (StringUtils.isBlank(className)) {
				throw new SystemException("实现类className=" + className);
			}

			try {
				@SuppressWarnings("unchecked")
				Class<E> classObj = (Class<E>) Class.forName(className);
				// The class needs an accessible no-arg constructor; the unchecked cast means a
				// wrong type surfaces only where the caller uses the result.
				return classObj.newInstance();
			} catch (ClassNotFoundException e) {
				throw new SystemException("找不到实现类:" + className, e);
			} catch (Exception e) {
				throw new SystemException("实现类:" + className + "实例化异常：", e);
			}
		}
	}

}
