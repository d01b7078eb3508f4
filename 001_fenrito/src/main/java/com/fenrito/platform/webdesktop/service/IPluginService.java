package com.fenrito.platform.webdesktop.service;

import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 插件服务接口
 */
public interface IPluginService {

	/**
	 * 根据用户编号查询相关插件配置
	 * 
	 * @param yhid 用户编号
	 * @return 结果列表
	 */
	List<DynaBean> findByUserId(String yhid);

	/**
	 * 更新已安装插件配置
	 * 
	 * @param paramMap 插件配置
	 * @return true 操作成功
	 */
	boolean update(Map<String, Object> paramMap);

	/**
	 * 删除已安装插件
	 * 
	 * @param bh 编号
	 * @return true 操作成功
	 */
	boolean delete(String bh);

	/**
	 * 安装插件
	 * 
	 * @param paramMap 插件配置
	 * @return true 操作成功
	 */
	boolean install(Map<String, Object> paramMap);

	/**
	 * 查询插件
	 * 
	 * @return 结果列表
	 */
	List<DynaBean> query();

}
