/*
 * Carries one service-call record: thread and class, user and department, and the service name
 * with its call and request parameters. It also holds start and end times, elapsed milliseconds,
 * response size and content, client type, and the terminal's device number, version, phone and SIM
 * numbers. start() stamps startTime with the current time. endTime, useTime and the response
 * fields change only through their own setters.
 */
package com.fenrito.platform.util.log.bean;

import java.util.Date;

/**
 * 服务调用日志（T_XTGL_XTRZ_FWDYB）
 */
public class ServiceLog implements ILog {

	/** 日志编号 */
	private String id;

	/** 线程编号 */
	private String threadId;

	/** 线程名称 */
	private String threadName;

	/** 记录日志的类 */
	private String className;

	/** 用户编号 */
	private String userId;

	/** 用户名称 */
	private String userName;

	/** 部门编号 */
	private String departId;

	/** 部门名称 */
	private String departName;

	/** 调用服务 */
	private String serviceName;

	/** 调用参数 */
	private String serviceParams;

	/** 请求参数 */
	private String requestParams;

	/** 调用开始时间 */
	private Date startTime;

	/** 调用结束时间 */
	private Date endTime;

	/** 耗时（毫秒） */
	private int useTime;

	/** 响应大小 */
	private int responseSize;

	/** 响应内容 */
	private String responseContent;

	/** 客户端类型 */
	private String clientType;

	/** 终端设备编号 */
	private String equipmentNumber;

	/** 终端版本号 */
	private String version;

	/** 终端手机号 */
	private String phone;

	/** SIM卡号 */
	private String sim;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getThreadName() {
		return threadName;
	}

	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceParams() {
		return serviceParams;
	}

	/**
	 * Service parameters and request parameters are two separate strings; nothing here merges
	 * them.
	 */
	public void setServiceParams(String serviceParams) {
		this.serviceParams = serviceParams;
	}

	public String getRequestParams() {
		return requestParams;
	}

	public void setRequestParams(String requestParams) {
		this.requestParams = requestParams;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	/**
	 * Start and end Dates are kept by reference, not copied.
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public int getUseTime() {
		return useTime;
	}

	/**
	 * Nothing here computes useTime. For example, a call started at 12:00:00.100 and ended at
	 * 12:00:00.350 would be recorded by the caller as 250.
	 */
	public void setUseTime(int useTime) {
		this.useTime = useTime;
	}

	public int getResponseSize() {
		return responseSize;
	}

	/**
	 * The response size is an int set by the caller; whether it counts bytes or characters is not
	 * fixed here.
	 */
	public void setResponseSize(int responseSize) {
		this.responseSize = responseSize;
	}

	public String getResponseContent() {
		return responseContent;
	}

	/**
	 * The full response text is stored as given, independent of responseSize.
	 */
	public void setResponseContent(String responseContent) {
		this.responseContent = responseContent;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getEquipmentNumber() {
		return equipmentNumber;
	}

	/**
	 * The terminal fields (device number, version, phone and SIM) are plain strings stored as
	 * given, with no format check.
	 */
	public void setEquipmentNumber(String equipmentNumber) {
		this.equipmentNumber = equipmentNumber;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSim() {
		return sim;
	}

	public void setSim(String sim) {
		this.sim = sim;
	}

	/**
	 * 记录调用开始时间
	 */
	public void start() {
		// Replaces any earlier startTime, so calling start twice keeps only the later time;
		// endTime and useTime are left as they are.
		this.startTime = new Date();
	}

}
