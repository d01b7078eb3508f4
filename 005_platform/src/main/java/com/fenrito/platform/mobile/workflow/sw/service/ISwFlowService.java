package com.fenrito.platform.mobile.workflow.sw.service;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Both methods take their inputs from paramMap alongside the servlet request and response.
 * Results, including errors, come back as a map.
 */
public interface ISwFlowService {
	/**
	 * 送文查询列表
	 */
	Map<String, Object> swQueryList(Map<String, Object> paramMap,
			HttpServletRequest request, HttpServletResponse response);

	/**
	 * 获取送文详情
	 * @return
	 * ---JBXX   Type: Object  Des: 基本信息
	 * ---FJXX   Type: Array   Des: 附件列表
	 * ---YWGL   Type: Array   Des: 业务关联
	 * ---BLGC   Type: Array   Des: 办理过程
	 * ---YJLX   Type: Array   Des: 意见列表
	 */
	Map<String, Object> swDetail(Map<String, Object> paramMap,
			HttpServletRequest request, HttpServletResponse response);

	
}
