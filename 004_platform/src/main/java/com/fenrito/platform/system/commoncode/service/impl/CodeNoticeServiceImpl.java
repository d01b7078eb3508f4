/*
 * Registers a NoticeServiceImpl for map payloads as the bean CodeNoticeServiceImpl, adding no
 * behaviour of its own.
 */
package com.fenrito.platform.system.commoncode.service.impl;

import com.fenrito.platform.common.notice.service.impl.NoticeServiceImpl;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service("CodeNoticeServiceImpl")
public class CodeNoticeServiceImpl extends NoticeServiceImpl<Map<String,Object>> {

}
