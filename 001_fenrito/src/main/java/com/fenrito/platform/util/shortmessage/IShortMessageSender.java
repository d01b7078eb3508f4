package com.fenrito.platform.util.shortmessage;

/**
 * 短信发送接口
 */
public interface IShortMessageSender {
	
	/**
	 * 发送短信
	 * @param content 短信内容
	 * @param dest 发送地址
	 * @param source 来源地址
	 * @return 短信发送结果
	 */
	public boolean sendMessage(String content, String dest, String source);
	
	/**
	 * 发送短信
	 * @param message 短信
	 * @return 短信发送结果
	 */
	public boolean sendMessage(IShortMessage message);
	
	/**
	 * 检查短信内容合法性
	 * @param message 短信
	 * @return 是否合法
	 */
	public boolean checkMessage(IShortMessage message);
	
	/**
	 * 创建短信内容包装
	 * @return 短信对象
	 */
	public IShortMessage createMessage();

}
