package com.fenrito.platform.login.service.impl;

import com.fenrito.platform.common.notice.service.impl.NoticeServiceImpl;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 登录消息通知服务：LoginServiceImpl 发布登录成功或失败的消息，BehaviorListenerImpl 监听处理。
 */
@Service("LoginNoticeServiceImpl")
public class LoginNoticeServiceImpl extends NoticeServiceImpl<Map<String, Object>> {

}
