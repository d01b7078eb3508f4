/*
 * Declares a serializable user group with id, name, sort number and default user, whose members
 * are filled in by load.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.util.dao.JdbcDAO;

import java.io.Serializable;
import java.sql.Connection;
import java.util.List;

public abstract interface IUserGroup extends Serializable {

	public abstract List<IUser> getUsers();

	/**
	 * Members are set as string ids here but read back as IUser objects through getUsers and
	 * listUsers.
	 */
	public abstract void setUserList(List<String> userList);

	public abstract String getGroupId();

	public abstract void setGroupId(String groupId);

	public abstract String getGroupName();

	public abstract void setGroupName(String groupName);

	public abstract int getPxh();

	public abstract void setPxh(int pxh);

	public abstract IUser getDefaultUser();

	public abstract void setDefaultUser(IUser defaultUser);

	public abstract void load(JdbcDAO dao, Connection conn);

	public abstract List<IUser> listUsers();

	/**
	 * Overload that narrows the listing by a department id.
	 */
	public abstract List<IUser> listUsers(String deptId);
}
