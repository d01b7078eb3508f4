package com.fenrito.platform.mobile.server.controller.support.service;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 流程任务的路由接口<br>
 * 移动端的展现和查询时,可以根据不同的流程使用不同的接口
 */
public interface IRouteFlowProcessor {

	/**
	 * 具体某个流程的 详情界面中数据处理<br>
	 * 此处主要用于自定义流程的参数组装， 并调用流程的详情方法，返回数据给前台 , 此处给默认实现
	 * @param flowType
	 * @param params 正常的详情参数
	 * @param request
	 * @param response
	 * @return
	 */
	Map<String, Object> processDetail(String flowType,
			Map<String, Object> params, HttpServletRequest request,
			HttpServletResponse response);

	/**
	 * 具体某个流程的 任务列表查询 <br>
	 * 此处主要用于自定义流程的参数组装 ,并调用流程的列表方法, 返回数据给前台 , 此处给默认实现
	 * @param flowType
	 * @param params
	 * @param request
	 * @param response
	 * @return
	 */
    Map<String, Object> processList(String flowType,
            Map<String, Object> params, HttpServletRequest request,
            HttpServletResponse response);

}
