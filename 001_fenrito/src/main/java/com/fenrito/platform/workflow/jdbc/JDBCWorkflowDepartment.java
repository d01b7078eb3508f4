/*
 * Department node in the workflow organisation tree, holding parent and child links and the users
 * attached to it by role. getDirector climbs the parent chain to inherit a director, and
 * getBrothers returns a copy of the parent's children without this node. getAllUsers builds and
 * caches a merged, deduplicated and sorted member list. setLeader, addOtherLeader, addWorkder and
 * addSpeaker clear that cache, so members should be changed through those methods.
 */
package com.fenrito.platform.workflow.jdbc;

import com.fenrito.platform.workflow.definition.IDepartment;
import com.fenrito.platform.workflow.definition.IUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 工作流部门实现
 */
public class JDBCWorkflowDepartment implements IDepartment {
	private static final long serialVersionUID = -3913149008366858915L;
	private boolean isActive;
	/**
	 * 父节点
	 */
	private IDepartment parent;
	/**
	 * 孩子节点
	 */
	private List<IDepartment> childrens = new ArrayList<IDepartment>();
	/**
	 * 其他领导
	 */
	private List<IUser> otherLeaders = new ArrayList<IUser>();
	/**
	 * 员工
	 */
	private List<IUser> workers = new ArrayList<IUser>();
	/**
	 * Speakers are merged into getAllUsers, but rightManagers are not.
	 */
	private List<IUser> speakers = new ArrayList<IUser>();
	private List<IUser> rightManagers = new ArrayList<IUser>();
	/**
	 * 领导
	 */
	private IUser leader = null;
	/**
	 * 部长
	 */
	private IUser director = null;
	/**
	 * 部门编号
	 */
	private String deptId = null;
	/**
	 * 部门名称
	 */
	private String deptName = null;

	/**
	 * 部门简称
	 */
	private String deptShortName = null;
	/**
	 * 排序
	 */
	private int order = 999999;
	/**
	 * 父ID
	 */
	private String parentId;
	/**
	 * 直属领导
	 */
	private String directorString;
	private String rightMgString;
	
	/**
	 * 所有用户
	 */
	private List<IUser> allUsers = null;

	private String dataLimit;
	
	private String deptType;
	
	@Override
	public boolean active() {
		return isActive;
	}

	@Override
	public List<IUser> getAllLeaders() {
		// The leader comes first, then the other leaders, with no duplicate check, so a leader
		// also listed among the other leaders appears twice.
		List<IUser> leaders = new ArrayList<IUser>();
		if (leader != null) {
			leaders.add(leader);
		}
		leaders.addAll(otherLeaders);
		return leaders;
	}

	@Override
	public List<IDepartment> getChildrens() {
		return this.childrens;
	}

	@Override
	public String getDeptId() {
		return this.deptId;
	}

	@Override
	public String getDeptName() {
		return this.deptName;
	}

	@Override
	public String getDeptShortName() {
		return deptShortName;
	}

	public void setDeptShortName(String shortName) {
		this.deptShortName = shortName;
	}

	@Override
	public IUser getDirector() {
		// A missing director is taken from the nearest ancestor that returns one, and that
		// ancestor's own getDirector may climb further. The result is stored in director, so later
		// calls return it without walking the tree. Null is returned when no ancestor has a
		// director.
		if (director == null) {
			IDepartment dept = this.parent;
			while (director == null) {
				if (dept != null) {
					director = dept.getDirector();
					if (dept != null) {
						dept = dept.getParent();
					}
				} else {
					break;
				}
			}
		}
		return director;
	}

	@Override
	public IUser getLeader() {
		return leader;
	}

	@Override
	public int getOrder() {
		return this.order;
	}

	@Override
	public List<IUser> getOtherLeaders() {
		return otherLeaders;
	}

	@Override
	public IDepartment getParent() {
		return this.parent;
	}

	@Override
	public List<IUser> getAllUsers() {
		// The list is built on first use: the leader, then other leaders, speakers and workers,
		// each added only if not already present by equals. It is then sorted with the cache's
		// user comparator, so the final order is the comparator's rather than insertion order. The
		// lists returned by getOtherLeaders, getWorkers and getSpeakers are the live fields, and
		// changes made through them do not clear this cache.
		if (allUsers == null) {
			allUsers = new ArrayList<IUser>();
			if (this.leader != null) {
				allUsers.add(this.leader);
			}
			checkUniqueAndAdd(allUsers, this.otherLeaders);
			checkUniqueAndAdd(allUsers, this.speakers);
			checkUniqueAndAdd(allUsers, this.workers);
			Collections.sort(allUsers,JDBCUsersCache.getInstance().getUserComparator());
		}
		return allUsers;
	}

	/**
	 * Appends the users from the second list that are not already in the first, keeping the first
	 * occurrence. A null or empty source list adds nothing.
	 */
	public void checkUniqueAndAdd(List<IUser> aUsers, List<IUser> users) {
		if (users != null && users.size() > 0) {
			for (IUser user : users) {
				if (!aUsers.contains(user)) {
					aUsers.add(user);
				}
			}
		}
	}

	@Override
	public List<IUser> getWorkers() {
		return workers;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public void setParent(IDepartment parent) {
		this.parent = parent;
	}

	public void setChildrens(List<IDepartment> childrens) {
		this.childrens = childrens;
	}

	public void setLeader(IUser leader) {
		this.leader = leader;
		this.allUsers = null;
	}

	public void setDirector(IUser director) {
		this.director = director;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void addOtherLeader(IUser user) {
		if (user != null) {
			otherLeaders.add(user);
			allUsers = null;
		}
	}

	public void addWorkder(IUser user) {
		if (user != null) {
			workers.add(user);
			allUsers = null;
		}
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setDirectorString(String directorString) {
		this.directorString = directorString;
	}

	@Override
	public String getParentId() {
		return this.parentId;
	}

	@Override
	public String getDirectorString() {
		return this.directorString;
	}

	public void addChildren(IDepartment d) {
		this.childrens.add(d);
	}

	@Override
	public boolean hasChildren() {
		return this.childrens != null && childrens.size() > 0;
	}

	@Override
	public List<IDepartment> getBrothers() {
		if (parent != null) {
			if (parent.hasChildren()) {
				// The cast requires the parent's children list to be an ArrayList. Cloning it
				// means the removal below does not touch the parent's list.
				List<IDepartment> depts = (List<IDepartment>) ((ArrayList<IDepartment>) parent.getChildrens()).clone();
				depts.remove(this);
				return depts;
			}
		}
		// Returns null, not an empty list, when there is no parent or the parent has no children.
		return null;
	}

	@Override
	public List<IUser> getSpeakers() {
		return this.speakers;
	}

	public void addSpeaker(IUser user) {
		this.speakers.add(user);
		this.allUsers = null;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		// Writes one line per department and recurses into the children, so the whole subtree is
		// printed. Calling it also fills the allUsers cache.
		buffer.append(" 部门编号[" + this.deptId + "],部门名称[" + deptName + "],人员数量[" + getAllUsers().size() + "]")
				.append("\n");
		if (this.hasChildren()) {
			for (IDepartment dept : childrens) {
				buffer.append(dept.toString());
			}
		}
		return buffer.toString();
	}

	public String getRightMgString() {
		return rightMgString;
	}

	public void setRightMgString(String rightMgString) {
		this.rightMgString = rightMgString;
	}

	@Override
	public List<IUser> getAllRightManagers() {
		return rightManagers;
	}

	public void setAllRightManagers(List<IUser> rightManagers) {
		this.rightManagers = rightManagers;
	}

	@Override
	public String getDataLimit() {
		return dataLimit;
	}

	@Override
	public void setDataLimit(String dataLimit) {
		this.dataLimit = dataLimit;
	}

	@Override
	public String getDeptType() {
		return deptType;
	}

	@Override
	public void setDeptType(String deptType) {
		this.deptType = deptType;
	}

}
