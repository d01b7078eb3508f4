/*
 * Holds one handler of an event: its id, the owning event's id and object, a name, the script text
 * in content, a valid flag, a remark, whether errors may be passed over, and a sort number. Each
 * field is filled through a setter. Remark, order and event have setters but no getters in this
 * class.
 */
package com.fenrito.platform.util.event.publish;

/**
 * 事件处理程序（T_XTGL_SJFB_SJCLCX）
 */
public class EventHandler {

	/** 处理程序编号 XH */
	private String id;

	/** 事件编号 SJXH */
	private String eventId;

	/** 处理程序名称 CLCXMC */
	private String name;

	/** 处理程序脚本 CLCXNR */
	private String content;

	/** 是否有效 SFYX */
	private boolean valid;

	/** 备注 BZ */
	private String remark;

	/** 出错后是否继续执行 SFTGYC */
	private boolean skipException;

	/** 排序号 PXH */
	private int order;

	/** 所属事件 */
	private EventDefinition event;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	/**
	 * The script text is stored as given; nothing in this class checks or runs it.
	 */
	public void setContent(String content) {
		this.content = content;
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * Valid is a primitive boolean, so a new handler stays invalid until setValid(true) is called.
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isSkipException() {
		return skipException;
	}

	public void setSkipException(boolean skipException) {
		this.skipException = skipException;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setEvent(EventDefinition event) {
		this.event = event;
	}

}
