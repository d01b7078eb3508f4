package com.fenrito.platform.wordreport.cache;

import com.fenrito.platform.wordreport.common.model.WordReportBaseVO;

import java.util.List;
import java.util.Map;

/**
 * 
 * 报表缓存接口
 */
public interface IWordReportCache {

	/**
	 * 保存缓存 key为一级key ， value为二级key和缓存值组成的map
	 * 
	 * @param key
	 * @param data
	 * @return
	 * @Title: saveCache
	 */
	public boolean saveCache(String key, Map<String, WordReportBaseVO> data);

	/**
	 * 删除所有key的缓存
	 * 
	 * @param key
	 * @return
	 * @Title: deleteCache
	 */
	public abstract boolean deleteCache(String key);

	/**
	 * 根据key和field删除缓存
	 * 
	 * @param key
	 * @param filed
	 * @return
	 * @Title: deleteCache
	 */
	public abstract boolean deleteCache(String key, String filed);

	/**
	 * 根据key和fileds删除
	 * 
	 * @param key
	 * @param fileds
	 * @return
	 * @Title: deleteCache
	 */
	public abstract boolean deleteCache(String key, List<String> fileds);

	/**
	 * 获取所有key下的数据
	 * 
	 * @param key
	 * @return
	 * @Title: getAll
	 */
	abstract List<WordReportBaseVO> getAll(String key);

	/**
	 * 获取key和filed对应的缓存值
	 * 
	 * @param key
	 * @param filed
	 * @return
	 * @Title: getCache
	 */
	abstract WordReportBaseVO getCache(String key, String filed);

	/**
	 * 判断是否存在key的数据
	 * 
	 * @param key
	 * @return
	 * @Title: isExists
	 */
	abstract boolean isExists(String key);

	/**
	 * 不存在对应的key
	 * 
	 * @param key
	 * @return
	 * @Title: isNotExists
	 */
	abstract boolean isNotExists(String key);

	/**
	 * 根据key，filed的list获取对应的缓存值列表
	 * 
	 * @param key
	 * @param filed
	 * @return
	 * @Title: getCache
	 */
	abstract List<WordReportBaseVO> getCache(String key, List<String> filed);
}
