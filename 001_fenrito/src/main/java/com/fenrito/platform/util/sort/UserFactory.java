/*
 * Holds one shared instance with the users from JDBCUsersCache, grouped by the first two pinyin
 * letters of their user names. It also holds the departments, flattened from the tree into a map.
 * getInstance loads both on its first call, and reload rebuilds them. Department keys are id plus
 * "@" plus depth, inserted depth-first, so the LinkedHashMap iterates in tree-walk order.
 */
package com.fenrito.platform.util.sort;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.workflow.definition.IDepartment;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserFactory {

	private AtozSortCollection<IUser> atozUsers = null;
	/**
	 * volatile, and only assigned after the new map is completely filled, so readers never see a
	 * half-built map from reload.
	 */
	private volatile Map<String, IDepartment> sortDepts = null;
	private static final UserFactory INSTANCE = new UserFactory();
	/**
	 * Guarded by the synchronized getInstance; clear does not reset it, so after clear
	 * getAtozUsers returns null until reload is called.
	 */
	private static boolean load = false;

	public synchronized static UserFactory getInstance() {
		if (!load) {
			INSTANCE.reload();
			load = true;
		}
		return INSTANCE;
	}

	public void reload() {
		List<IUser> users = JDBCUsersCache.getInstance().getAllUsers();
		atozUsers = new AtozSortCollection<IUser>(users,
				new AtozSortCollection.IOrder<IUser>() {
					public String getOrderValue(IUser iUser) {
						return iUser.getUserName();
					}
				}, AtozSortLevel.SECOND);
		Map<String, IDepartment> depts = new LinkedHashMap<String, IDepartment>();
		sortDepartment(depts);
		sortDepts = depts;
	}

	public void clear() {
		atozUsers = null;
	}

	public AtozSortCollection<IUser> getAtozUsers() {
		return atozUsers;
	}

	/**
	 * Adds into the current map in place instead of replacing it; an existing key is overwritten
	 * but keeps its original position.
	 */
	public void sortDepartment() {
		sortDepartment(sortDepts);
	}

	private void sortDepartment(Map<String,IDepartment> sortDepts) {
		Map<String,IDepartment> treeDepartments = JDBCUsersCache.getInstance().getAllDepartments();
		int level = 0;
		for (String key : treeDepartments.keySet()) {
			IDepartment department = treeDepartments.get(key);
			// Only departments whose parent id is "ROOT" start a walk at depth 0; the rest are
			// reached through child lists, e.g. root D1 with child D2 gives D1@0 then D2@1.
			if("ROOT".equals(department.getParentId())){
				sortDepts.put(department.getDeptId()+"@"+level, department);
				if(BeanUtils.emptyCollection(department.getChildrens())){
					
				}else{
					iterateDept(sortDepts,department.getChildrens(),level + 1);
				}
			}
		}
	}
	
	/**
	 * Recurses depth-first, adding one to the depth for each tree level.
	 */
	public void iterateDept(Map<String,IDepartment> sortDepts,List<IDepartment> childrens,int level) {
		for (IDepartment department : childrens) {
			sortDepts.put(department.getDeptId()+"@"+level, department);
			if(BeanUtils.emptyCollection(department.getChildrens())){
				
			}else{
				iterateDept(sortDepts,department.getChildrens(),level + 1);
			}
		}
		
	}

	public Map<String, IDepartment> getSortDepartment() {
		return sortDepts;
	}
	
	private UserFactory() {
	}
}
