/*
 * Builds an IShortMessageSender by reflection from a class name, by default the one in
 * platform.shortmessage.class, falling back to BaseMessageSender.
 */
package com.fenrito.platform.util.shortmessage;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.resources.Configuration;

/**
 * 短信发送类工厂类
 */
public class ShortMessageSenderFactory {
	
	private static final String SENDER_CLASS = "platform.shortmessage.class";

	/**
	 * 获取短信发送默认类
	 * @return 短信发送类实例
	 */
	public static final IShortMessageSender getSender() {
		return getSender(Configuration.getProperty(SENDER_CLASS, ""));
	}
	
	/**
	 * 根据指定类名称获取短信发送类工具，加载失败时返回基础发送类
	 * @param className 类全限定名称
	 * @return 短信发送类实例
	 */
	public static final IShortMessageSender getSender(String className) {
		try {
			return (IShortMessageSender) BeanUtils.loadIntstanceByClass(className);
		} catch (Exception e) {
			// Any exception while loading or casting, such as a class that is not a sender, yields
			// a new BaseMessageSender instead of propagating.
			return new BaseMessageSender();
		}
	}
}
