package com.fenrito.platform.system.administrativeregion.service.impl;

import com.fenrito.platform.common.notice.service.impl.NoticeServiceImpl;
import com.fenrito.platform.system.administrativeregion.model.AdministrativeRegionVO;

import org.springframework.stereotype.Service;

/**
 * 
 * <pre>
 * Description:行政区域数据变更通知
 * </pre>
 *
 */
@Service("administrativeRegionNoticeServiceImpl")
public class AdministrativeRegionNoticeServiceImpl extends NoticeServiceImpl<AdministrativeRegionVO> {

}
