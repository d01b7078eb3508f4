package com.fenrito.platform.rms.menu.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.rms.menu.exception.MenuException;

import java.util.List;
import java.util.Map;

/**
 * 菜单管理服务接口
 */
public interface IMenuService  {
	
	/**
	 * 查询菜单
	 * @param menuMap 菜单查询条件
	 * @throws MenuException
	 */
	public List<Map<String, Object>> findMenu(Map<String, Object> menuMap) throws MenuException;

	/**
	 * 根据序号获取菜单信息
	 * @param xh 菜单序号
	 * @throws MenuException
	 */
	public Map<String, Object> getMenuByXH(String xh) throws MenuException;
	
	/**
	 * 添加菜单信息
	 * @param menuMap 菜单信息参数
	 * @throws MenuException
	 */
	public int addMenu(Map<String, Object> menuMap) throws MenuException;

	/**
	 * 更新菜单信息
	 * @param menuMap 菜单信息参数
	 * @throws MenuException
	 */
	public int updateMenu(Map<String, Object> menuMap) throws MenuException;

	/**
	 * 更新菜单信息，并级联批量更新updateXHs中的菜单
	 * @param menuMap 菜单信息参数
	 * @throws MenuException
	 */
	int updateMenuCascade(Map<String, Object> menuMap) throws MenuException;

	/**
	 * 批量更新菜单信息
	 * @param menuMap 菜单信息参数
	 * @throws MenuException
	 */
	public int updateMenuBatch(Map<String, Object> menuMap) throws MenuException;
	
	/**
	 * 删除菜单信息
	 * @param menuMap 菜单信息参数
	 * @throws MenuException
	 */
	public int deleteMenu(Map<String, Object> menuMap) throws MenuException;

	/**
	 * 批量删除菜单信息
	 * @param menuMap 菜单信息参数
	 * @throws MenuException
	 */
	public int delMenuBatch(Map<String, Object> menuMap) throws MenuException;

	/**
	 * 查询菜单与按钮的关系
	 * @throws MenuException
	 */
	public List<Map<String, Object>> findMenuButtonRel(Map<String, Object> map) throws MenuException;

	/**
	 * 添加菜单访问记录
	 * @throws MenuException
	 */
	public int addMenuAccess(Map<String, Object> map) throws MenuException;

	/**
	 * 查询常用菜单
	 * @throws MenuException
	 */
	public PageInfo<Map<String, Object>> findCommonMenu(Map<String, Object> param, int pageNum, int pageSize) throws MenuException;

	/**
	 * 添加菜单与按钮的关系
	 * @throws MenuException
	 */
	public List<Map<String, Object>> addMenuButtonRels(Map<String, Object> map) throws MenuException;	
	
	/**
	 * 更新菜单与按钮的关系
	 * @throws MenuException
	 */
	public List<Map<String, Object>> updateMenuButtonRels(Map<String,Object> map) throws MenuException;

	/**
	 * 查询部门角色菜单
	 * @throws MenuException
	 */
	public List<Map<String, Object>> findMenuDeptRoleRel(Map<String, Object> menuMap) throws MenuException;
}
