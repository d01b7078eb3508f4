/*
 * Implements the dictionary lookups by handing the caller's map straight to DictDAO. The fuzzy
 * variant first passes the DICT_KEY entry through SQLUtils.fillLike.
 */
package com.fenrito.platform.common.component.dict.service.impl;

import com.fenrito.platform.common.component.dict.dao.DictDAO;
import com.fenrito.platform.common.component.dict.service.IDictService;
import com.fenrito.platform.common.utils.SQLUtils;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * IDictService实现类 DictServiceImpl.java
 */
@Service
public class DictServiceImpl implements IDictService {

	@Autowired
	private DictDAO dictDAO = null;

	/**
	 * 根据DICT_KEY精确查询字典项
	 * 
	 * @param data
	 * @return List<Map<String, Object>>
	 */
	@Override
	public List<Map<String, Object>> getDictByKey(Map<String, Object> data) {
		return this.dictDAO.getDictByKey(data);
	}

	/**
	 * 根据DICT_KEY模糊查询字典项
	 * 
	 * @param data
	 * @return List<Map<String, Object>>
	 */
	@Override
	public List<Map<String, Object>> getDictByFKey(Map<String, Object> data) {
		// fillLike gets the caller's own map, which is the map the controller built from the
		// request. The DAO then receives that same map for its DICT_KEY query.
		SQLUtils.fillLike(data, "DICT_KEY", false, true);
		return this.dictDAO.getDictByFKey(data);
	}

}
