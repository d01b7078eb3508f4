/*
 * Declares a serializable user group with an id, a name, an int ordering value, its members, a
 * default user, and loading through the platform JdbcDAO with a caller-supplied JDBC Connection.
 */
package com.fenrito.platform.v3.workflow.definition;

import com.fenrito.platform.v3.util.dao.JdbcDAO;

import java.io.Serializable;
import java.sql.Connection;
import java.util.List;

public interface IUserGroup extends Serializable {
	/**
	 * 获取所有成员
	 * 
	 * @return
	 */
	public List<IUser> getUsers();

	/**
	 * Members are supplied as String values but returned as IUser objects.
	 */
	public void setUserList(List<String> userList);

	public String getGroupId();

	public void setGroupId(String groupId);

	public String getGroupName();

	public void setGroupName(String groupName);

	public int getPxh();

	public void setPxh(int userRoot);

	/**
	 * 获取默认人员
	 * 
	 * @return
	 */
	public IUser getDefaultUser();

	/**
	 * 设置默认人员
	 * 
	 * @param defaultUser
	 */
	public void setDefaultUser(IUser defaultUser);

	/**
	 * 经常读取的岗位转换成用户
	 * 
	 * @param dao
	 * @param conn
	 */
	public void load(JdbcDAO dao, Connection conn);

	public List<IUser> listUsers();

	/**
	 * 根据查询语句获取用户列表
	 * 
	 * @param sqlQuery
	 * @return
	 */
	public List<IUser> listUsers(String sqlQuery);
}
