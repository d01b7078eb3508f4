package com.fenrito.platform.system.job.service.impl;

import com.fenrito.platform.common.notice.service.impl.NoticeServiceImpl;

import org.springframework.stereotype.Service;

/**
 * Job通知消息 Service实现类
 * 
 */
@Service(value = "JobNoticeServiceImpl")
public class JobNoticeServiceImpl extends NoticeServiceImpl {

}
