/*
 * Provides the menu-map notice service bean that MenuCache injects by name; it adds no behavior.
 */
package com.fenrito.platform.rms.menu.service.impl;

import com.fenrito.platform.common.notice.service.impl.NoticeServiceImpl;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service("MenuNoticeServiceImpl")
public class MenuNoticeServiceImpl extends NoticeServiceImpl<Map<String,Object>>{
}
