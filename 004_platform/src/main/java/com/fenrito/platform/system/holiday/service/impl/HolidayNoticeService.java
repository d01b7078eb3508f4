/*
 * Spring bean named HolidayNoticeService that reuses NoticeServiceImpl unchanged for holiday maps.
 */
package com.fenrito.platform.system.holiday.service.impl;

import com.fenrito.platform.common.notice.service.impl.NoticeServiceImpl;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service("HolidayNoticeService")
public class HolidayNoticeService extends NoticeServiceImpl<Map<String, Object>> {
}
