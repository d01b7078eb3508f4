package com.fenrito.platform.webdesktop.service;

import java.util.List;

import org.apache.commons.beanutils.DynaBean;

/**
 * 快捷启动服务接口
 */
public interface IAppService {
	
	/**
	 * 安装桌面菜单
	 * 
	 * @param zmbh 桌面编号（为空则新建桌面）
	 * @param lastPxh 起始排序号
	 * @param cdbhs 菜单编号
	 * @return 桌面编号，失败返回error
	 */
	String inserts(String zmbh, String lastPxh, String[] cdbhs);

	/**
	 * 删除桌面菜单
	 * 
	 * @param zmcdbh 桌面菜单编号
	 * @return true 操作成功
	 */
	boolean deleteZmcd(String zmcdbh);

	/**
	 * 排序
	 * 
	 * @param zmbh 桌面编号
	 * @param zmcdbhs 按顺序排列的桌面菜单编号
	 * @return true 排序成功
	 */
	boolean sort(String zmbh, String[] zmcdbhs);

	/**
	 * 查询快捷启动菜单
	 * 
	 * @return 结果列表
	 */
	List<DynaBean> query();

}
