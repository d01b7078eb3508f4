/*
 * Bean named hylxNoticeServiceImpl that reuses NoticeServiceImpl for map payloads; HylxServiceImpl
 * injects it by that name.
 */
package com.fenrito.platform.common.component.industrytype.service.impl;

import com.fenrito.platform.common.notice.service.impl.NoticeServiceImpl;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service("hylxNoticeServiceImpl")
public class HylxNoticeServiceImpl extends NoticeServiceImpl<Map<String, Object>>{

}
