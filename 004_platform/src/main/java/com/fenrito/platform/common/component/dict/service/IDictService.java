package com.fenrito.platform.common.component.dict.service;

import java.util.List;
import java.util.Map;

/**
 * 字典服务 IDictService.java
 */
public interface IDictService {

	/**
	 * 根据DICT_KEY精确查询字典项
	 * 
	 * @param data
	 * @return List<Map<String, Object>>
	 */
	public List<Map<String, Object>> getDictByKey(Map<String, Object> data);

	/**
	 * 根据DICT_KEY模糊查询字典项
	 * 
	 * @param data
	 *            <String,String> key: DICT_KEY 键值对
	 * @return <String,String> key: DICT_KEY ,DICT_NAME<br/>
	 */
	public List<Map<String, Object>> getDictByFKey(Map<String, Object> data);

}
