/*
 * Loads a user group's name and its roles from the database through two configured SQL statements,
 * each given the group id as its single VARCHAR parameter. load first stores the id, then reads
 * the name, then turns each role row into a PermissionsRole. Each new role loads itself on the
 * same connection and is recorded in PermissinosGolbalCache. Roles already recorded in that cache
 * are skipped, so a role shared by several groups is loaded and listed only under the first group
 * that reaches it.
 */
package com.fenrito.platform.util.permissions;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.dao.NonMappingField;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.resources.Configuration;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

/**
 * 权限用户组及其角色列表
 */
public class PermissionsGroup implements Serializable {

	@NonMappingField
	private static final long serialVersionUID = -2061736437592946711L;

	/** 用户组唯一编号 */
	private String groupId;

	/** 用户组名称 */
	private String groupName;

	@NonMappingField
	private List<PermissionsRole> roles = new ArrayList<PermissionsRole>(); // 用户组拥有的角色列表

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public List<PermissionsRole> getRoles() {
		return roles;
	}

	/**
	 * 加载用户组基本信息和角色列表（角色再加载其菜单和功能）
	 */
	public void load(Connection conn, String groupId) {
		this.groupId = groupId;
		loadBaseInfo(conn);
		loadRoles(conn);
	}

	/**
	 * 按已有的用户组编号重新加载
	 */
	public void load(Connection conn) {
		// Reuses the stored id; calling this before any load(conn, groupId) passes a null id to
		// both queries.
		this.load(conn, groupId);
	}

	private void loadBaseInfo(Connection conn) {
		String sql = Configuration.getProperty("platform.permissions.group.sql", "");
		// A blank or missing platform.permissions.group.sql stops loading with an exception
		// instead of running an empty query.
		if (StringUtils.isBlank(sql)) {
			throw new PlatformException("请配置根据GROUPID查询用户组基本信息的SQL语句[platform.permissions.group.sql]");
		}
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, groupId);
		DynaBean bean = new JdbcDAO().getSingleRow(conn, helper);
		// When no row matches, groupName keeps its earlier value, so a reload never clears a name
		// that was already loaded.
		if (bean != null) {
			this.groupName = BeanUtils.getString(bean, "GROUPNAME");
		}
	}

	private void loadRoles(Connection conn) {
		String sql = Configuration.getProperty("platform.permissions.roles.sql", "");
		if (StringUtils.isBlank(sql)) {
			throw new PlatformException("请配置根据GROUPID查询用户组角色列表的SQL语句[platform.permissions.roles.sql]");
		}
		QueryHelper helper = new QueryHelper(sql);
		helper.addParameter(Types.VARCHAR, groupId);
		List<DynaBean> list = new JdbcDAO().getListValue(conn, helper);
		// Cleared in place, so a reload does not duplicate roles.
		roles.clear();
		for (DynaBean model : list) {
			PermissionsRole role = BeanUtils.convertDybeanToModel(model, PermissionsRole.class);
			// 已经加载过的角色不再重复加载
			if (!PermissinosGolbalCache.isLoadRole(role.getRoleId())) {
				// The role loads its own menus and functions before it is listed and cached; if
				// that load throws, the role is neither added nor cached.
				role.load(conn);
				roles.add(role);
				PermissinosGolbalCache.cacheRole(role.getRoleId());
			}
		}
	}

	@Override
	public String toString() {
		// Joins the id and the name with a colon, for example "G01:null" before the name has been
		// loaded.
		return groupId + ":" + groupName;
	}
}
