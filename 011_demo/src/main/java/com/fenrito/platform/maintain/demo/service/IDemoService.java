package com.fenrito.platform.maintain.demo.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.maintain.demo.exception.DemoException;
import com.fenrito.platform.rms.user.exception.UserException;

import java.util.List;
import java.util.Map;

/**
 * Demo
 */
public interface IDemoService {

	/**
	 * 查询所有用户的方法
	 * 
	 * @return
	 * @throws DemoException
	 */
	public PageInfo<Map<String, Object>> getAllUSer(int pageNum, int pageSize,
			Map<String, Object> condition) throws DemoException;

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
	 */
	public int deleteUserById(Map<String, Object> param);

	/**
	 * 根据ID查询用户
	 * 
	 * @param param
	 * @return
	 */
	public Map<String, Object> findUserById(Map<String, Object> param);

	/**
	 * 保存并启动流程
	 * 
	 * @param params
	 *            参数列表
	 * @return
	 * @throws DemoException
	 */
	public String saveAndStart(Map<String, Object> params) throws DemoException;

	/**
	 * 流程当前步骤信息获取通过步骤ID
	 * 
	 * @param param
	 * @return 步骤状态信息
	 */
	public Map<String, Object> getStepInfo(String param) throws DemoException;

	/**
	 * 批量添加用户信息
	 * 
	 * @param models
	 *            需要添加的用户列表
	 * @return
	 * @throws UserException
	 */
	public int addUserList(List<Map<String, Object>> models)
			throws UserException;
}
