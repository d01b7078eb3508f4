/*
 * Result holder for a form handler or Ajax call, filled through setters and read through getters.
 * The method name is fixed at construction, since no setter exists for it. primaryKeys starts as
 * an empty list that addPrimaryKey appends to and getPrimaryKeys returns directly, so callers can
 * also change it.
 */
package com.fenrito.platform.util.struts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表单处理程序或Ajax服务的执行结果，异步请求时转为JSON返回页面
 */
public class FormResult {

	/** 执行的方法名 */
	private String method;

	/** 结果转向的页面路径 */
	private String path;

	/** 执行结果：success、fail、exception */
	private String operateResult;

	/** 提示信息 */
	private String message;

	/** 异常堆栈 */
	private String exStack;

	/** 表单数据 */
	private Map<?, ?> data;

	/** 防重复提交的令牌 */
	private String token;

	/** 表单数据表的主键字段 */
	private List<String> primaryKeys = new ArrayList<String>();

	/**
	 * Leaves method null; only the one-argument constructor sets it.
	 */
	public FormResult() {
	}

	public FormResult(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getOperateResult() {
		return operateResult;
	}

	public void setOperateResult(String operateResult) {
		this.operateResult = operateResult;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getExStack() {
		return exStack;
	}

	public void setExStack(String exStack) {
		this.exStack = exStack;
	}

	public Map<?, ?> getData() {
		return data;
	}

	/**
	 * The map is kept by reference, so later changes to it by the caller show up here.
	 */
	public void setData(Map<?, ?> data) {
		this.data = data;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public List<String> getPrimaryKeys() {
		return primaryKeys;
	}

	public void addPrimaryKey(String key) {
		this.primaryKeys.add(key);
	}
}
