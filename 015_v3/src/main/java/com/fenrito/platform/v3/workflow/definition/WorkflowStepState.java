package com.fenrito.platform.v3.workflow.definition;

/**
 * 工作流步骤状态
 * 
 */
public enum WorkflowStepState {
	/**
	 * Reordering these constants changes their ordinal() values.
	 */
	Underway,// 正在进行
	Queued,// 不再进行步骤执行了，已经变成了队列模式
	Wait,// 在队列中，等待被激活，或者等待其他步骤完成
	Finished,//已经完成了，已结束，已经通过队列途径执行过了，或者通过激活执行过了。
	WaitFeedback,// 在反馈队列中，等待其他任务完成并加笔
	SomeFeedback,//部分反馈了，可以单提了
	AllFeedback,//所有任务已经反馈了，可以进行加笔了
	AlreadyFeedback//已经加笔完了
}
