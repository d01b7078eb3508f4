package com.fenrito.platform.rms.dept.service.impl;

import com.fenrito.platform.common.notice.service.impl.NoticeServiceImpl;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 部门通知真实实现类
 * </p>
 * 
 */
@Service("DeptNoticeServiceImpl")
public class DeptNoticeServiceImpl extends NoticeServiceImpl<Map<String, Object>> {
	
}
