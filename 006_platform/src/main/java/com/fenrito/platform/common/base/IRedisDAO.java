package com.fenrito.platform.common.base;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 接口说明：自定义redis dao接口
 * </p>
 */
public interface IRedisDAO {

	/**
	 * 保存实体类对象数据到哈希表
	 *
	 * @param key
	 *            键值
	 * @param hash
	 *            实体类对象数据
	 * @return boolean
	 */
	boolean saveCache(String key, Map<String, String> hash);

	/**
	 * 保存实体类对象数据到哈希表
	 *
	 * @param key
	 *            键值
	 * @param hash
	 *            实体类对象数据
	 * @param timeout
	 *            超时时间
	 * @return boolean
	 */
	boolean saveCache(String key, Map<String, String> hash,int timeout);
	
	/**
	 * 删除哈希表所有项
	 *
	 * @param key
	 *            键值
	 * @return boolean
	 */
	boolean deleteCache(String key);

	/**
	 * 删除哈希表缓存多个项
	 *
	 * @param keys
	 *            键值
	 * @return boolean
	 */
	boolean deleteCache(List<String> keys);

	/**
	 * 删除redis缓存单个项删除哈希表项
	 *
	 * @param key
	 *            键值
	 * @param field
	 *            项键值
	 * @return boolean
	 */
	boolean deleteCache(String key,String field);

	/**
	 * 删除redis缓存多个项,删除哈希表项
	 *
	 * @param key
	 *            键值
	 * @param fields
	 *            项键值集合
	 * @return boolean
	 */
	boolean deleteCache(String key,List<String> fields);

	/**
	 * 获取哈希表所有实体
	 *
	 * @param key
	 *            键值
	 * @return List<String>
	 */
	List<String> getAll(String key);

	/**
	 * 获取哈希表所有实体
	 *
	 * @param key
	 *            键值
	 * @return Map<String,String>
	 */
	Map<String,String> get(String key);

	/**
	 * 获取redis缓存单个项获取哈希表某项数据
	 *
	 * @param key
	 *            键值
	 * @param field
	 *            项键值
	 * @return String
	 */
	String getCache(String key,String field);

	/**
	 * 获取redis缓存多个项,获取哈希表多个领域的值
	 *
	 * @param key
	 *            键值
	 * @param fields
	 *            项键值
	 * @return List<String>
	 */
	List<String> getCache(String key,List<String> fields);

	/**
	 * 判断key是否存在
	 * @param key 键值
	 * @return boolean
	 */
	boolean isExists(String key);

	/**
	 * 判断key是否不存在
	 * @param key 键值
	 * @return boolean
	 */
	boolean isNotExists(String key);

	/**
	 * 设置有效期
	 */
	boolean setTimeout(String key,int timeout);

}
