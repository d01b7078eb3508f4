/*
 * Serializable pairing of a user id with a ProcessType for a step's handler; the three
 * constructors let callers supply neither value, the id alone, or both. User details are not
 * stored here but are looked up on demand from JDBCUsersCache.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.io.Serializable;

/**
 * 流程处理人：下一节点的处理人员及其处理类型（主办、协办、阅读等）
 */
public class WorkflowProcesser implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 处理人编号
	 */
	private String userId;

	/**
	 * 处理类型
	 */
	private ProcessType type;

	public WorkflowProcesser() {
	}

	public WorkflowProcesser(String userId) {
		this.userId = userId;
	}

	public WorkflowProcesser(String userId, ProcessType type) {
		this.userId = userId;
		this.type = type;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public ProcessType getType() {
		return type;
	}

	public void setType(ProcessType type) {
		this.type = type;
	}

	/**
	 * 处理人的用户信息，从用户缓存中按处理人编号取得
	 */
	public IUser getUserInfo() {
		// The lookup runs on every call, so the result follows the cache's current contents rather
		// than a snapshot taken when the processor was built.
		return JDBCUsersCache.getInstance().getUser(userId);
	}
}
