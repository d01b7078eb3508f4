package com.fenrito.platform.common.component.queryservice.analysis.service;

/**
 * service层接口
 *
 */
public interface IColumnIAnalysisService {
		
}
