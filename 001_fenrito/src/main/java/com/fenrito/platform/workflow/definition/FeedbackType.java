package com.fenrito.platform.workflow.definition;

/**
 * 子流程反馈定义
 */
public class FeedbackType {
	
	/** 
	 * 父子流程反馈类型枚举
	 */
	public enum Type {
		/**
		 * Only MakeWait through MakeRevoke, plus the four feedback types, have factory methods.
		 */
		MakeWait,
		MakeFinish,
		MakeUnderway,
		MakeFinishAndJoin,
		MakeRevoke,
		MakeWaitFeedback,//等待其他所有反馈
		MakeSomeFeedback,//收到其他指定办件反馈
		MakeAllFeedback,//收到其他流程反馈
		MakeAlreadyFeedback//收到任意一个流程反馈
	};

	/**
	 * 类型
	 */
	private Type type = null;

	/**
	 * 父步骤
	 */
	private WorkflowStep parent;

	/**
	 * 子步骤
	 */
	private WorkflowStep children;

	/**
	 * 创建反馈完成实例
	 * @return 反馈实例
	 */
	public final static FeedbackType MakeFinish() {
		// Each factory returns a new instance with only the type set. Parent and children start
		// null.
		FeedbackType f = new FeedbackType();
		f.setType(Type.MakeFinish);
		return f;
	}

	/**
	 * 创建反馈等待实例
	 * @return 反馈实例
	 */
	public final static FeedbackType MakeWait() {
		FeedbackType f = new FeedbackType();
		f.setType(Type.MakeWait);
		return f;
	}
	
	/**
	 * 创建继续反馈未完成实例
	 * @return 反馈实例
	 */
	public final static FeedbackType MakeUnderway() {
		FeedbackType f = new FeedbackType();
		f.setType(Type.MakeUnderway);
		return f;
	}
	
	/**
	 * 创建反馈完成并结束子流程实例
	 * @return 反馈实例
	 */
	public final static FeedbackType MakeFinishAndJoin() {
		FeedbackType f = new FeedbackType();
		f.setType(Type.MakeFinishAndJoin);
		return f;
	}
	
	/**
	 * 创建反馈撤销实例
	 * @return 反馈实例
	 */
	public final static FeedbackType MakeRevoke() {
		FeedbackType f = new FeedbackType();
		f.setType(Type.MakeRevoke);
		return f;
	}

	/**
	 * 获取子办件步骤
	 * @return 子办件步骤
	 */
	public WorkflowStep getChildren() {
		// Holds a single child step, not a collection.
		return children;
	}

	/**
	 * 设置子办件步骤
	 * @param children 子办件步骤
	 */
	public void setChildren(WorkflowStep children) {
		this.children = children;
	}

	/**
	 * 获取父办件步骤
	 * @return 父办件步骤
	 */
	public WorkflowStep getParent() {
		return parent;
	}

	/**
	 * 设置父办件步骤
	 * @param parent 父办件步骤
	 */
	public void setParent(WorkflowStep parent) {
		this.parent = parent;
	}

	/**
	 * 获取反馈类型
	 * @return 反馈类型
	 */
	public Type getType() {
		return type;
	}

	/**
	 * 设置反馈类型
	 * @param type 反馈类型
	 */
	public void setType(Type type) {
		this.type = type;
	}
	
	/**
	 * 创建反馈等待实例
	 * @return 反馈实例
	 */
	public final static FeedbackType MakeWaitFeedback() {
		// A new instance on every call, so callers can set parent and children without touching
		// other users of this type.
		FeedbackType f = new FeedbackType();
		f.setType(Type.MakeWaitFeedback);
		return f;
	}
	
	/**
	 * 创建反馈等待实例
	 * @return 反馈实例
	 */
	public final static FeedbackType MakeSomeFeedback() {
		FeedbackType f = new FeedbackType();
		f.setType(Type.MakeSomeFeedback);
		return f;
	}
	
	/**
	 * 创建反馈等待实例
	 * @return 反馈实例
	 */
	public final static FeedbackType MakeAllFeedback() {
		FeedbackType f = new FeedbackType();
		f.setType(Type.MakeAllFeedback);
		return f;
	}
	
	/**
	 * 创建反馈等待实例
	 * @return 反馈实例
	 */
	public final static FeedbackType MakeAlreadyFeedback() {
		FeedbackType f = new FeedbackType();
		f.setType(Type.MakeAlreadyFeedback);
		return f;
	}
}
