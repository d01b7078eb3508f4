/*
 * Records how one handler fared within an event log: the parent log id, the handler's id and name,
 * its run position, a state code, the message the handler returned and exception text.
 */
package com.fenrito.platform.util.event.publish;

/**
 * 事件处理程序执行明细（T_XTGL_SJFB_SJZXRZXQ）
 */
public class EventLogDetail {

	/** 明细编号 */
	private String id;

	/** 所属日志编号 */
	private String logId;

	/** 处理程序编号 */
	private String handlerId;

	/** 处理程序名称 */
	private String handlerName;

	/** 执行顺序 */
	private int order;

	/** 执行状态：-1未执行，1成功，0失败 */
	private String state;

	/** 处理程序返回的提示信息 */
	private String message;

	/** 异常信息 */
	private String exception;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public String getHandlerId() {
		return handlerId;
	}

	public void setHandlerId(String handlerId) {
		this.handlerId = handlerId;
	}

	public String getHandlerName() {
		return handlerName;
	}

	public void setHandlerName(String handlerName) {
		this.handlerName = handlerName;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getState() {
		return state;
	}

	/**
	 * The state is a String, not a number, so callers compare it as text; nothing here rejects
	 * values outside the three listed codes.
	 */
	public void setState(String state) {
		this.state = state;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getException() {
		return exception;
	}

	/**
	 * The exception is held as text, not as a Throwable, so no stack objects are kept.
	 */
	public void setException(String exception) {
		this.exception = exception;
	}

}
