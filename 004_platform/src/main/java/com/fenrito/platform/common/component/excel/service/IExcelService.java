/*
 * Contract for fetching rows as a list of string-keyed maps, driven by a parameter map.
 */
package com.fenrito.platform.common.component.excel.service;

import java.util.List;
import java.util.Map;

public interface IExcelService {

	/**
	 * @Description :获取数据
	 * @param paramsMap
	 * @return List<Map<String,Object>>
	 */
	public List<Map<String, Object>> getExcelData(Map<String, Object> paramsMap) throws Exception;
	

}
