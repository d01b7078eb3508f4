/*
 * Registers a NoticeServiceImpl for config maps under the name ConfigNoticeServiceImpl, the name
 * both SystemConfigCache and ConfigServiceImpl inject.
 */
package com.fenrito.platform.system.config.service.impl;

import com.fenrito.platform.common.notice.service.impl.NoticeServiceImpl;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service("ConfigNoticeServiceImpl")
public class ConfigNoticeServiceImpl extends NoticeServiceImpl<Map<String, Object>> {

}
