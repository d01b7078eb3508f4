/*
 * Collects the result of one event invocation: who called it, when, with what parameter text,
 * counts of handlers run, succeeded and failed, and one EventLogDetail per handler. The counts and
 * the detail list are filled separately. Nothing here keeps handlerNumber equal to successNumber
 * plus failNumber, or to the size of the detail list.
 */
package com.fenrito.platform.util.event.publish;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 事件执行日志（T_XTGL_SJFB_SJZXRZ）
 */
public class EventLog {

	/** 日志编号 */
	private String id;

	/** 事件编号 */
	private String eventId;

	/** 事件名称 */
	private String eventName;

	/** 调用人编号 */
	private String invokerId;

	/** 调用人名称 */
	private String invokerName;

	/** 调用时间 */
	private Date invokeTime;

	/** 调用参数 */
	private String parameter;

	/** 处理程序总数 */
	private int handlerNumber;

	/** 成功数 */
	private int successNumber;

	/** 失败数 */
	private int failNumber;

	/** 各处理程序的执行明细 */
	private List<EventLogDetail> logDetails = new ArrayList<EventLogDetail>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getInvokerId() {
		return invokerId;
	}

	public void setInvokerId(String invokerId) {
		this.invokerId = invokerId;
	}

	public String getInvokerName() {
		return invokerName;
	}

	public void setInvokerName(String invokerName) {
		this.invokerName = invokerName;
	}

	public Date getInvokeTime() {
		return invokeTime;
	}

	public void setInvokeTime(Date invokeTime) {
		this.invokeTime = invokeTime;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public int getHandlerNumber() {
		return handlerNumber;
	}

	/**
	 * The counts are ints that start at zero; each setter overwrites the value rather than adding
	 * to it.
	 */
	public void setHandlerNumber(int handlerNumber) {
		this.handlerNumber = handlerNumber;
	}

	public int getSuccessNumber() {
		return successNumber;
	}

	public void setSuccessNumber(int successNumber) {
		this.successNumber = successNumber;
	}

	public int getFailNumber() {
		return failNumber;
	}

	public void setFailNumber(int failNumber) {
		this.failNumber = failNumber;
	}

	/**
	 * Returns the field itself, not a copy, so entries added through the returned list appear in
	 * this log just as with addEventLogDetail.
	 */
	public List<EventLogDetail> getLogDetails() {
		return logDetails;
	}

	/**
	 * 增加处理程序执行明细
	 */
	public void addEventLogDetail(EventLogDetail detail) {
		// The list is created empty with the object and is never replaced, so details pile up in
		// call order; null or duplicate entries are accepted as given.
		this.logDetails.add(detail);
	}

}
