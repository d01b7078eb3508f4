/*
 * Declares the data-access operations for users, their login records, their entrustment records
 * and their menu, button and role permission lookups. Every read returns rows as
 * Map<String,Object> keyed by column, either one map or a list of them. Each write returns an int.
 * Queries take either a single id string or a parameter map whose keys the caller must match to
 * the statement behind each method.
 */
package com.fenrito.platform.rms.user.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

@AutoLoadDAO
public interface UserDAO extends BaseDAO {

 //根据参数查询用户
  List<Map<String,Object>> findUser(Map<String, Object> params);
  //按ID查找用户
  Map<String,Object> findUserById(String id);
     //按ID批量查找用户的名称
  List<Map<String,Object>> findUserNameByIds(Map<String, Object> params);
    //根据用户ID查询用户拥有的角色
    List<Map<String,Object>> findUserRole(String id);
    
    //查询用户菜单
    List<Map<String,Object>> findUserMenu(Map<String, Object> params);
    
    //查询用户按钮
    List<Map<String,Object>> findUserButton(Map<String, Object> params);
    
    //返回所有用户
    List<Map<String,Object>> getAllUser(Map<String, Object> params);
    
    //添加用户
    int addUser(Map<String, Object> params);
   
     //更新用户
    int updateUser(Map<String, Object> params);
    
    //按部门编号查找用户
    List<Map<String,Object>> getUserByDeptNo(String xh);
    
    //按名称搜索用户
    List<Map<String,Object>> searchUserByName(Map<String, Object> params);
    
    //通过系统账号来更新
    int updateUserByXTZH(Map<String, Object> params);
    
    //查找登录信息
    List<Map<String,Object>> findLoginInfo(Map<String, Object> params);
   //查找最新的登录信息
    Map<String,Object> getLatestLoginInfo(Map<String, Object> params);
    //添加登录信息
    int addLoginInfo(Map<String, Object> params);
    
    //按XH查找代办信息
    Map<String,Object> getUserEntrustmentByXH(String xh); //返回单条信息
    //查询代办信息
    List<Map<String,Object>> findUserEntrustment(Map<String, Object> params); //返回多条信息
    //新增代办信息
    int addUserEntrustment(Map<String, Object> params);
    //更新代办信息
    int updateUserEntrustment(Map<String, Object> params);
    //判断是否被新增
    int findEntrustmentRepeatCount(Map<String, Object> params);
    //删除代办信息
    int deleteUserEntrustment(String xh);
    //删除登录信息
    int delLoginInfo(Map<String, Object> params);

	/**
	 * Takes a parameter map and returns rows that hold department and user data together, so one
	 * call yields both rather than two separate lookups.
	 */
	List<Map<String, Object>> findDeptAndUser(Map<String, Object> params);

	/**
	 * The four button lookups below share one signature: a parameter map in and rows out. They
	 * differ only in which role and department path the statements follow.
	 */
	List<Map<String, Object>> findBtn(Map<String, Object> params);

	List<Map<String, Object>> findRoleDeptRoleBtn(Map<String, Object> params);

	List<Map<String, Object>> findDeptRoleBtn(Map<String, Object> params);

	List<Map<String, Object>> findRoleBtn(Map<String, Object> params);

	/**
	 * The menu lookups follow the same pattern as the button lookups, with a separate method for
	 * each role or department path.
	 */
	List<Map<String, Object>> findUserRoleMenu(Map<String, Object> params);

	List<Map<String, Object>> findRoleDeptRoleMenu(Map<String, Object> params);

	List<Map<String, Object>> findDeptMenu(Map<String, Object> params);

}
