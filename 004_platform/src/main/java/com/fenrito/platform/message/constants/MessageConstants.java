package com.fenrito.platform.message.constants;

/**
 * @description 消息常量
 *
 */
public class MessageConstants {
	/**
	 * 接收状态-未接收
	 */
	public static final String RECEIVE_STATE_NOT_RECEIVED = "1";
	
	/**
	 * 接收状态-已接收
	 */
	public static final String RECEIVE_STATE_RECEIVED = "2";
	
	/**
	 * 阅读状态-未阅读
	 */
	public static final String READ_STATE_UNREAD = "1";
	
	/**
	 * 阅读状态-忽略
	 */
	public static final String READ_STATE_IGNORE = "2";
	
	/**
	 * 阅读状态-已阅读
	 */
	public static final String READ_STATE_READ = "3";
	
	/**
	 * 未接收到的消息
	 */
	public static final String NOT_RECEIVED_MESSAGE = "not_received_message";

}
