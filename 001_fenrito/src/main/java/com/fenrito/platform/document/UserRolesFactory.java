/*
 * Caches, per user id, the roles returned by the document manager's user-role query, and answers
 * role lookups from that cache. getInstance creates the single instance lazily, and its
 * constructor loads the cache; reload or reloadUserRoles rebuilds it.
 */
package com.fenrito.platform.document;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.permissions.PermissionsRole;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public class UserRolesFactory {
	
	private static UserRolesFactory userRolesFactory = null;
	
	/**
	 * Replaced as a whole on reload, never changed in place; volatile so that readers see the new
	 * map once it is assigned.
	 */
	private volatile Map<String, List<PermissionsRole>> map = new HashMap<String, List<PermissionsRole>>();
	
	private UserRolesFactory() {
        this.reload(); //加载已有的用户角色数据到  map 中
    }
	
	/**
	 * 获取实例
	 * @return
	 */
	public static UserRolesFactory getInstance() {
		if(userRolesFactory == null) {
			userRolesFactory = new UserRolesFactory();
		}
        return userRolesFactory;
    }
	
	public void reload() {
        this.reloadUserRoles();//加载已有的用户角色数据到  map 中
    }
	
	/**
	 * 重新加载用户对应的角色
	 * 将用户和角色等信息保存在 map 中
	 */
	@SuppressWarnings("unchecked")
	public void reloadUserRoles() {
        // The map is built locally and assigned at the end, so lookups during a reload keep using
        // the old, complete map. Rows with the same YHID are appended in query order; with no rows
        // the cache becomes empty.
        Map<String, List<PermissionsRole>> map = new HashMap<String, List<PermissionsRole>>(); //新建 map
        List<DynaBean> list = DocumentFactory.getInstance().getDocumentManager().queryUserRolesInfo(null);//获取用户、角色、角色顺序的相关信息
        List<PermissionsRole> roleList = null;//权限角色集合
        if(list != null && list.size() > 0) {
        	for(DynaBean bean : list) {
        		String yhid = BeanUtils.getProperty(bean, "YHID"); //用户ID
        		PermissionsRole permissionsRole = this.renderPermissionsRole(bean); //获取用户权限角色
                if(map.containsKey(yhid)) {  //map 包含该用户，将角色加入该用户的角色集合
                	map.get(yhid).add(permissionsRole);
                } else {
                    roleList = new ArrayList<PermissionsRole>(); //角色集合
                    roleList.add(permissionsRole); //向角色集合中添加角色
                    map.put(yhid, roleList); //加入 map 中
                }
        	}
        }
        this.map = map;
    }
	
	/**
	 * 将用户角色对象转换为权限角色对象
	 * @param bean
	 * @return
	 */
	public PermissionsRole renderPermissionsRole(DynaBean bean) {
        PermissionsRole role = new PermissionsRole();
        if(bean != null) {
        	// The role id is the XH column, which hasRole compares against; a null bean yields a
        	// role with no fields set.
        	role.setRoleId(BeanUtils.getProperty(bean, "XH"));
        	role.setRoleName(BeanUtils.getProperty(bean, "JSMC"));
        	role.setRoleSeq(BeanUtils.getProperty(bean, "JSXH"));
        }
        return role;
	}
	
	/**
	 * 检查用户是否有某个角色
	 * @param userId
	 * @param roleId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public boolean hasRole(String userId, String roleId) {
        boolean flag = false;
        // An empty user id, an empty role id or an unknown user gives false.
        if(StringUtils.isNotEmpty(userId) && StringUtils.isNotEmpty(roleId)) {
        	if(this.map.containsKey(userId)) {
        		List<PermissionsRole> list = this.map.get(userId);
        		if(list != null && list.size() > 0) {
        			for(Iterator i = list.iterator(); i.hasNext(); ) {
        				PermissionsRole role = (PermissionsRole)i.next();
        				if(roleId.equals(role.getRoleId())) {
        					flag = true;
        					break;
        				}
        			}
        		}
        	}
        }
        return flag;
	}
	
	/**
	 * 返回用户已有的角色集合
	 * @param userId
	 * @return
	 */
	public List<PermissionsRole> getRolesByUserId(String userId) {
        List<PermissionsRole> list = null;
        // Returns null for an unknown user or an empty cache; otherwise it returns the cached list
        // itself, so changes to that list alter the cache.
        if(this.map.values() != null && this.map.size() > 0) {
        	if(this.map.containsKey(userId)) {
        		list = this.map.get(userId);
        	}
        }
        return list;
	}
}
