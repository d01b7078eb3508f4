package com.fenrito.platform.datachange.comn;

/**
 * <p>Title:加载缓存类
 */
public interface ICacheManager 
{
	/**
	 * 将配置信息加载入缓存
	 * 
	 * @throws Exception
	 */
	public void load() throws Exception;
	
	/**
	 * 重载指定标识初始化对象到内存缓存中
	 * 
	 * @throws Exception
	 */
	public void reload(String key) throws Exception;
	
	/**
	 * 重载初始化对象到内存缓存中
	 * 
	 * @throws Exception
	 */
	public void reload() throws Exception;
}
