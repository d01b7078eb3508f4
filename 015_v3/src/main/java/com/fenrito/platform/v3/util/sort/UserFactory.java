/*
 * Holds a process-wide cache of users, grouped A-Z by user name at SECOND level, and a flattened,
 * depth-ordered department map, both built from JDBCUsersCache. Users in configured excluded
 * departments, and in all their descendants, are dropped before grouping, and those departments
 * are also left out of the department map. getInstance loads lazily once, and reload rebuilds both
 * structures.
 */
package com.fenrito.platform.v3.util.sort;

import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.resources.Configuration;
import com.fenrito.platform.v3.workflow.definition.IDepartment;
import com.fenrito.platform.v3.workflow.definition.IUser;
import com.fenrito.platform.v3.workflow.jdbc.JDBCUsersCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * UserFactory.java
 * @Description: 用户工厂类，通过这个工厂来获取所有用户的
 * 	AtoZSortCollection
 */
public class UserFactory {
	
	private AtozSortCollection<IUser> atozUsers = null;
	
	private volatile Map<String,IDepartment> sortDepts = null;
	
	public static final UserFactory INSTANCE = new UserFactory();

	private boolean load = false;
	
	private UserFactory(){
		
	}
	
	/**
	 * 获取工厂实例，未加载时重新加载
	 * @return
	 */
	public static synchronized UserFactory getInstance(){
		// Guarded by the class lock, so concurrent first callers trigger only one load; later
		// calls skip loading once load is true.
		if(!INSTANCE.load){
			INSTANCE.reload();
		}
		return INSTANCE;
	}
	
	public void reload(){
		 List<IUser> users = JDBCUsersCache.getInstance().getAllUsers();
		 // Mutates the list returned by JDBCUsersCache in place before it is grouped.
		 removeNoNeedDept(users);
		 atozUsers = new AtozSortCollection<IUser>(users, new AtozSortCollection.IOrder<IUser>(){

			@Override
			public String getOrderValue(IUser user) {
				return user.getUserName();
			}
			 
		 }, AtozSortLevel.SECOND);
		 Map<String,IDepartment> depts = new LinkedHashMap<String, IDepartment>();
		 sortDepartment(depts);
		 // The map is built completely before it is published through the volatile field, so
		 // readers see either the old map or the finished new one.
		 sortDepts = depts;
		 load = true;
	}	 	 
	
	public void clear(){
		// Leaves load true, so getInstance will not reload and getAtozUsers returns null until
		// reload is called.
		atozUsers = null;
	}

	public AtozSortCollection<IUser> getAtozUsers() {
		return atozUsers;
	}
	
	/**
	 * 移除不需要在工作流显示的部门下面的人员
	 * 
	 * @param users
	 */
	public void removeNoNeedDept(List<IUser> users) {
		//得到所有需要在工作流过滤掉的部门和子部门
		List<String> removeDepts = getAllRemoveDept();
		if (!BeanUtils.emptyCollection(removeDepts)) {
			//遍历移除
			List<IUser> mRemoveUser = new ArrayList<IUser>();
			for (IUser user : users) {
				if (removeDepts.contains(user.getDepartment())) {
					mRemoveUser.add(user);
				}
			}
			if (mRemoveUser.size() > 0) {
				users.removeAll(mRemoveUser);
			}
		}
	}
	
	/**
	 * 获取所有的需要在工作流中不显示的部门和其子部门的ID
	 */
	public List<String> getAllRemoveDept() {
		String config = "platform.workflow.userTree.romveDept";
		String removeDept = Configuration.getProperty(config, null);
		List<String> allRemoveDeptIds = new ArrayList<String>();
		if (StringUtils.isNotEmpty(removeDept)) {
			// Ids are matched exactly, without trimming, so "d1, d2" does not match an id "d2".
			List<String> deptList = Arrays.asList(removeDept.split(","));
			if (deptList != null && deptList.size() > 0) {
				Map<String, IDepartment> depts = JDBCUsersCache.getInstance().getAllDepartments();
				for (String key : depts.keySet()) {
					IDepartment dept = depts.get(key);
					if (deptList.contains(dept.getDeptId())) {
						List<String> list = new ArrayList<String>();
						// Collects the matched department id and every descendant id, so excluding
						// a parent also excludes its whole subtree.
						getChildDeptId(dept, list);
						allRemoveDeptIds.addAll(list);
					}
				}
			}
		}
		return allRemoveDeptIds;
	}

	/**
	 * 递归收集部门及其所有子部门的ID
	 * @param dept
	 * @param list
	 */
	public void getChildDeptId(IDepartment dept, List<String> list) {
		List<IDepartment> deptList = dept.getChildrens();
		if (!BeanUtils.emptyCollection(deptList)) {
			for (IDepartment dep : deptList) {
				getChildDeptId(dep, list);
			}
		}
		// Added after the recursion, so descendants come first: a root R with child C gives [C,
		// R].
		list.add(dept.getDeptId());
	}
	
	/**
	 * 获取排序后的部门集合结构
	 */
	public void sortDepartment(){
		// Adds into the map already published, so reload must have run first, or sortDepts is
		// null.
		sortDepartment(sortDepts);
	}

	private void sortDepartment(Map<String,IDepartment> sortDepts){
		Map<String,IDepartment> depts = JDBCUsersCache.getInstance().getAllDepartments();
		List<String> deptIds = getAllRemoveDept();
		boolean isRemoveSomeDept = !BeanUtils.emptyCollection(deptIds);
		int level = 0;
		IDepartment dept = null;
		for(String key : depts.keySet()){
			dept = depts.get(key);
			// Excluded roots are skipped here; excluded departments that iterateDept adds under a
			// kept root are removed after the walk.
			if(isRemoveSomeDept && deptIds.contains(dept.getDeptId())){
				continue;
			} else if(!"ROOT".equals(dept.getParentId())){
				continue;
			} else {
				// The key is id@depth, and the LinkedHashMap keeps depth-first pre-order: root R,
				// child C and grandchild G give R@0, C@1, G@2.
				sortDepts.put(dept.getDeptId()+"@"+level, dept);
				if(!BeanUtils.emptyCollection(dept.getChildrens())){
					iterateDept(sortDepts, dept.getChildrens(), level + 1);
				}
			}
		}
		if(isRemoveSomeDept){
			sortDepts.values().removeIf(d -> deptIds.contains(d.getDeptId()));
		}
	}
	
	/**
	 * 迭代出排序后的部门集合
	 * @param sortDepts 存放结果的集合
	 * @param depts 迭代对象的集合
	 * @param level 目录层级容器
	 */
	public void iterateDept(Map<String,IDepartment> sortDepts, List<IDepartment> depts, int level){
		for(IDepartment dept : depts){
			// A department reached twice at the same depth overwrites its earlier entry instead of
			// being added again.
			sortDepts.put(dept.getDeptId()+"@"+level, dept);
			if(!BeanUtils.emptyCollection(dept.getChildrens())){
				iterateDept(sortDepts,dept.getChildrens(),level + 1);
			}
		}
	}
	
	/**
	 * 获取排序后的部门集合
	 */
	public Map<String,IDepartment> getSortDepartment() {
		return sortDepts;
	}
	
}
