package com.fenrito.platform.maintain.demo.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;
import com.fenrito.platform.maintain.demo.exception.DemoException;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * title:用户基本信息
 * </p>
 */
@AutoLoadDAO
public interface DemoDAO extends BaseDAO {

	/**
	 * 查询用户
	 * 
	 * @param params
	 * @return
	 * @throws DemoException
	 */
	public List<Map<String, Object>> findUser(Map<String, Object> params)
			throws DemoException;

	/**
	 * 查询所有用户的方法
	 * 
	 * @return
	 * @throws DemoException
	 */
	public List<Map<String, Object>> getAllUser(Map<String, Object> condition)
			throws DemoException;

	/**
	 * 新增用户信息
	 * 
	 * @param model
	 *            需要新增的用户信息Map
	 * @return 成功数
	 * @throws DemoException
	 */
	public int addUser(Map<String, Object> model) throws DemoException;

	/**
	 * 修改用户信息
	 * 
	 * @param model
	 *            需要修改的用户信息Map
	 * @return 成功数
	 * @throws DemoException
	 */
	public int updateUser(Map<String, Object> model) throws DemoException;

	/**
	 * 删除用户信息
	 * 
	 * @param param
	 *            需要删除的用户信息Map
	 * @return
	 * @throws DemoException
	 */
	public int deleteUserById(Map<String, Object> param) throws DemoException;

	/**
	 * 根据ID查询用户
	 * 
	 * @param param
	 * @return
	 * @throws DemoException
	 */
	public Map<String, Object> findUserById(Map<String, Object> param)
			throws DemoException;

	/**
	 * 获取部门领导信息
	 *
	 * @param param
	 * @return
	 * @throws DemoException
	 */
	public List<Map<String, Object>> getLeader(Map<String, Object> param)
			throws DemoException;

}
