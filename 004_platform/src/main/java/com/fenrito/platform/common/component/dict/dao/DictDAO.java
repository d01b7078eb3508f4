package com.fenrito.platform.common.component.dict.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

/**
 * 字典服务
 */
@AutoLoadDAO
public interface DictDAO extends BaseDAO {

	/**
	 * 根据DICT_KEY精确查询字典项
	 * 
	 * @param param
	 * @return List<Map<String, Object>>
	 */
	public List<Map<String, Object>> getDictByKey(Map<String, Object> param);

	/**
	 * 根据DICT_KEY模糊查询字典项
	 * 
	 * @param param
	 *            <String,String> key: DICT_KEY 键值对
	 * @return <String,String> key: DICT_KEY ,DICT_NAME<br/>
	 */
	public List<Map<String, Object>> getDictByFKey(Map<String, Object> param);

}
