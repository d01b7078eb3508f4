package com.fenrito.platform.mobile.workflow.qjsj.service;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IQjFlowService {
	
	/**
     * 详情
     * @param params
     * @param request
     * @param response
     */
	public Map<String, Object> qjsqDetail(Map<String, Object> params,HttpServletRequest request,HttpServletResponse response);
	
	/**
     * 列表
     * @param params
     * @param request
     * @param response
     */
	public Map<String, Object> qjsqQueryList(Map<String, Object> params,HttpServletRequest request,HttpServletResponse response);
}
