/*
 * Contract for fetching a list of ExcelTempleteVO title/fildName pairs from a parameter map; each
 * implementation defines the keys it reads.
 */
package com.fenrito.platform.common.component.excel.service;

import com.fenrito.platform.common.component.excel.mode.ExcelTempleteVO;

import java.util.List;
import java.util.Map;

public interface IExcelTempleteService {

	/**
	 * @Description :获取模板
	 * @param paramsMap
	 * @return List<ExcelTempleteVO>
	 */
	public List<ExcelTempleteVO> getExcelTemplete(Map<String, Object> paramsMap) throws Exception;
	

}
