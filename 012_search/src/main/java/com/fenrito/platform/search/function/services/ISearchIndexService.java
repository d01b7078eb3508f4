package com.fenrito.platform.search.function.services;

import com.fenrito.platform.common.base.BaseException;

import java.util.List;
import java.util.Map;

/**
 * <pre>
 * Description: 建立全文检索接口
 * </pre>
 */
public interface ISearchIndexService {

	/**
	 * 获取的全文检索items数据,获得map数据,方便建索引,主要为了向上抽象
	 * @param params
	 * @return
	 * @throws BaseException
	 */
	List<Map<String, Object>> getDataList(Map<String,Object> params) throws BaseException;
}
