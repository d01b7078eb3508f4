package com.fenrito.platform.freeflow.common;

/**
 * 流转环节的操作按钮的描述信息
 */
public class FreeflowStepOptDefinition {

	/**
	 * 转办按钮描述
	 */
	public final static String DESC_TRANSITION = "流转";
	/**
	 * 退办按钮的描述
	 */
	public final static String DESC_SENDBACK = "退回";
	/**
	 * 终止按钮的描述
	 */
	public final static String DESC_FINISHPAGE = "结束";
	/**
	 * 终止按钮的描述
	 */
	public final static String DESC_FINISH = "确定结束";
	/**
	 * 上传附件按钮描述
	 */
	public final static String DESC_ATTACHMENTS = "附件";
	/**
	 * 抄阅按钮的描述
	 */
	public final static String DESC_COPYREADER = "抄送";
}
