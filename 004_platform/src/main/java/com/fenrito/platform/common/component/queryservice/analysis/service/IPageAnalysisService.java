package com.fenrito.platform.common.component.queryservice.analysis.service;

/**
 * 编辑解析接口
 *
 */
public interface IPageAnalysisService {

}
