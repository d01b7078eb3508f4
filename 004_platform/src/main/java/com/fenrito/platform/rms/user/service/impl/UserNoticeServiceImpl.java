/*
 * Registers a Spring bean named UserNoticeServiceImpl that reuses NoticeServiceImpl unchanged for
 * map records.
 */
package com.fenrito.platform.rms.user.service.impl;

import com.fenrito.platform.common.notice.service.impl.NoticeServiceImpl;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service("UserNoticeServiceImpl")
public class UserNoticeServiceImpl extends NoticeServiceImpl<Map<String,Object>> {}
