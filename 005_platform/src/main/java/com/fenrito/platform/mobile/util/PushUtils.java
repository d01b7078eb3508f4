/*
 * Pushes a message by passing the title, content and normalized receiver IDs to
 * DefaultPushServerService, with ActionHelper.getShareId() as the last argument.
 */
package com.fenrito.platform.mobile.util;

import com.fenrito.mobile.server.push.DefaultPushServerService;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.util.helper.ActionHelper;

import java.util.Collection;

/**
 * 消息推送工具类：把消息写入推送服务器的消息表（T_ADMIN_MSG_CONTENT、T_ADMIN_MSG_USER_GXB），
 * 由程序自带的推送服务器（PushServerLoader 启动）定时取出并发送给在线的移动端
 */
public class PushUtils {

	/**
	 * 向一个或多个用户推送消息
	 * 
	 * @param title 标题
	 * @param content 消息内容
	 * @param users 接收用户编号：逗号分隔的字符串、集合或数组
	 * @param payload 透传数据（推送服务器的消息表没有对应字段，不随消息发送）
	 */
	public static void pushMessage(String title, String content, Object users, Object payload) {
		new DefaultPushServerService().insertMessageToPeople(title, content, toReceivers(users), ActionHelper.getShareId());
	}

	/**
	 * Normalizes the users argument: null or blank text gives an empty array, arrays pass through
	 * as is, and collections are copied with toArray.
	 */
	private static Object[] toReceivers(Object users) {
		if (users == null) {
			return new Object[0];
		}
		if (users instanceof Object[]) {
			return (Object[]) users;
		}
		if (users instanceof Collection) {
			return ((Collection<?>) users).toArray();
		}
		// Any other type is read through toString as a comma-separated list, so "u1, u2" becomes
		// ["u1", "u2"]; "u1,,u2" keeps an empty string in the middle.
		String text = users.toString();
		if (!StringUtils.hasText(text)) {
			return new Object[0];
		}
		String[] ids = text.split(",");
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ids[i].trim();
		}
		return ids;
	}
}
