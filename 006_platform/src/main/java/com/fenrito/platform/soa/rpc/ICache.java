package com.fenrito.platform.soa.rpc;

import java.util.List;
import java.util.Map;

/**
 * Cache contract where entries are grouped by cacheName. Some methods take a cacheName plus key,
 * while the single-key deleteCache, isExists, isNotExists and setTimeout take the full key
 * directly, so a key must be written in the form the method expects. setSystem sets the system ID
 * used as a cache prefix. The batch delete methods return false if any key fails.
 */
public interface ICache {

  /**
   * 设置系统ID,添加cache前缀
   * @param sysId
   */
  public void setSystem(String sysId);

  /**
   * 根据key和value缓存值到系统缓存中
   *
   * @param cacheName 缓存名称(用于区分不同业务模块)
   * @param key       缓存的标识
   * @param value     缓存的值
   * @param <T>       值的泛型对象
   * @return true-缓存值成功，false-缓存值失败
   */
  public <T> boolean saveCache(String cacheName, String key, T value); //添加单个对象


  /**
   * Same as the three-argument saveCache, with an expiry added. The unit of timeout is not stated
   * here, though setTimeout takes seconds.
   */
  public <T> boolean saveCache(String cacheName, String key, T value,int timeout); //添加单个对象

  /**
   * 根据key和value缓存值到系统缓存中
   *
   * @param cacheName 缓存名称(用于区分不同业务模块)
   * @param datas     Map<String,T>转换成List<T>
   * @param <T>       值的泛型对象
   * @return true-缓存值成功，false-缓存值失败
   */
  public <T> boolean saveCache(String cacheName, Map<String, T> datas);

  /**
   * 根据key和value缓存值到系统缓存中
   *
   * @param cacheName 缓存名称(用于区分不同业务模块)
   * @param datas     Map<String,T>转换成List<T>
   * @param <T>       值的泛型对象
   * @return true-缓存值成功，false-缓存值失败
   */
  public <T> boolean saveCache(String cacheName, Map<String, T> datas, int timeout);

  /**
   * 删除redis指定key的缓存
   * @param key 缓存key
   * @return boolean true-成功，false-失败
   */
  public boolean deleteCache(String key);

  /**
   * 批量删除redis指定key的缓存
   * @param keys 缓存keys集合
   * @return boolean true-全部成功，false-有部分或者全部失败
   */
  public boolean deleteCache(List<String> keys);

  /**
   * 删除redis指定key的缓存,key为cacheName + key
   * @param cacheName 缓存名称(用于区分不同业务模块)
   * @param key 缓存key
   * @return boolean true-成功，false-失败
   */
  public boolean deleteCache(String cacheName, String key);

  /**
   * 批量删除redis指定key的缓存,key为cacheName + keys
   * @param cacheName 缓存名称(用于区分不同业务模块)
   * @param keys 缓存keys集合
   * @return boolean true-全部成功，false-有部分或者全部失败
   */
  public boolean deleteCache(String cacheName, List<String> keys);

  /**
   * 根据缓存名称获取该名称的缓存数据
   *
   * @param cacheName 缓存名称(用于区分不同业务模块)
   * @param <T>       值的泛型对象，使用时请指定对象
   * @return 指定该key的缓存， list<T>
   */
  public <T> List<T> getAll(String cacheName);

  /**
   * 根据缓存名称和key获取某一条数据
   *
   * @param cacheName 缓存名称(用于区分不同业务模块)
   * @param key       缓存的标识
   * @param <T>       值的泛型对象，使用时请指定对象
   * @return 返回查询出的对象
   */
  public <T> T getCache(String cacheName, String key);


  /**
   * 批量取出参数keys的缓存
   * @param cacheName 缓存名称(用于区分不同业务模块)
   * @param keys 缓存keys集合
   * @return List<T> 返回查询对象集合
   */
  public <T> List<T> getCache(String cacheName, List<String> keys);

  /**
   * 查询key是否存在
   * @param key 缓存key
   * @return true-存在，false-不存在
   */
  public boolean isExists(String key);

  /**
   * 查询key是否不存在
   * @param key 缓存key
   * @return true-不存在，false-存在
   */
  public boolean isNotExists(String key);

  /**
   * 设置指定key超时
   * @param key key
   * @param seconds seconds
   * @return true-设置成功，false-设置失败
   */
  public boolean setTimeout(String key,int seconds);

}
