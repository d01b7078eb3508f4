/*
 * IUser implementation holding one user's profile fields, a set of user-type codes and a set of
 * managed departments. Department-role questions (leader, other leader, worker, speaker) are
 * answered not from this object's own fields but by looking the department up in the
 * JDBCUsersCache singleton and scanning its member lists for this userId, so they reflect the
 * cache at the time of the call. getAllDepartments rebuilds its list from the cache on every call;
 * Jackson leaves out manageDepts and allDepartments, so serializing a user does not reach the
 * cache through that getter. Equality and hashing rest on userId alone.
 */
package com.fenrito.platform.workflow.jdbc;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenrito.platform.workflow.definition.IDepartment;
import com.fenrito.platform.workflow.definition.IUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 工作流用户实现，由 JDBCUsersCache 从用户表加载；部门内的身份（负责人、主持人、工作人员）以部门缓存为准
 */
@JsonIgnoreProperties({ "manageDepts", "allDepartments" })
public class JDBCWorkflowUser implements IUser {
	private static final long serialVersionUID = 6145233410381212754L;
	private String userId;
	private String userName;
	private String userCode;
	/**
	 * 所在部门（领导为所分管部门，以逗号分离）
	 */
	private String department;
	private String departmentName;
	private int order;
	private String delegate;
	private boolean valid;
	private boolean active;
	private String mailAddress;
	private String telephone;
	private String mobile;
	private String yhcw;
	private boolean userSex;
	// This string is kept independently of userTypeSet; setting it does not fill the set, so
	// hasUserType only sees codes added through addUserType.
	private String userTypeString;
	// The set is final and insertion-ordered, a duplicate added through addUserType is dropped,
	// and getUserTypeSet hands out the live set rather than a copy.
	private final Set<String> userTypeSet = new LinkedHashSet<String>();
	private final Set<IDepartment> manageDepts = new LinkedHashSet<IDepartment>();
	private String dataLimit;
	private boolean delegateTask;
	private Date authBeginDate;
	private Date authEndDate;

	public String getMailAddress() {
		return mailAddress;
	}

	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getDelegate() {
		return delegate;
	}

	public void setDelegate(String delegate) {
		this.delegate = delegate;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setYhcw(String yhcw) {
		this.yhcw = yhcw;
	}

	public String getYhcw() {
		return yhcw;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setUserTypeString(String userTypeString) {
		this.userTypeString = userTypeString;
	}

	public String getUserTypeString() {
		return userTypeString;
	}

	public Set<String> getUserTypeSet() {
		return userTypeSet;
	}

	public boolean hasUserType(String userType) {
		return userTypeSet.contains(userType);
	}

	public void addUserType(String userType) {
		userTypeSet.add(userType);
	}

	// ORG_LEADER and ORG_LEADERS are constants from the IUser type hierarchy; both checks only
	// test membership in userTypeSet.
	public boolean isOrgLeader() {
		return hasUserType(ORG_LEADER);
	}

	public boolean isOrgLeaders() {
		return hasUserType(ORG_LEADERS);
	}

	/**
	 * 是否为该部门的主要负责人
	 */
	public boolean isDeptLeader(String dept) {
		// Returns false when the cache does not know the department id, and also when the
		// department's leader is null or is another user.
		IDepartment department = JDBCUsersCache.getInstance().findDepartment(dept);
		return department != null && isMe(department.getLeader());
	}

	/**
	 * 是否为该部门的其他负责人
	 */
	public boolean isDeptLeaders(String dept) {
		IDepartment department = JDBCUsersCache.getInstance().findDepartment(dept);
		// Only membership in getOtherLeaders counts here; the main leader is checked by
		// isDeptLeader instead.
		return department != null && contains(department.getOtherLeaders());
	}

	public boolean isWorker(String dept) {
		IDepartment department = JDBCUsersCache.getInstance().findDepartment(dept);
		return department != null && contains(department.getWorkers());
	}

	public boolean isSpeaker(String dept) {
		IDepartment department = JDBCUsersCache.getInstance().findDepartment(dept);
		return department != null && contains(department.getSpeakers());
	}

	// Compares ids only, and returns false when either side lacks an id, so a user with a null
	// userId never matches any entry.
	private boolean isMe(IUser user) {
		return user != null && userId != null && userId.equals(user.getUserId());
	}

	// Linear scan in which a null list, or null entries inside the list, count as no match.
	private boolean contains(List<IUser> users) {
		if (users != null) {
			for (IUser user : users) {
				if (isMe(user)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean getUserSex() {
		return userSex;
	}

	public void setUserSex(boolean userSex) {
		this.userSex = userSex;
	}

	public Set<IDepartment> getManageDepts() {
		return manageDepts;
	}

	public void addManageDept(IDepartment dept) {
		manageDepts.add(dept);
	}

	public String getDataLimit() {
		return dataLimit;
	}

	public void setDataLimit(String dataLimit) {
		this.dataLimit = dataLimit;
	}

	public boolean isDelegateTask() {
		return delegateTask;
	}

	public void setDelegateTask(boolean delegateTask) {
		this.delegateTask = delegateTask;
	}

	public Date getAuthBeginDate() {
		return authBeginDate;
	}

	public void setAuthBeginDate(Date authBeginDate) {
		this.authBeginDate = authBeginDate;
	}

	public Date getAuthEndDate() {
		return authEndDate;
	}

	public void setAuthEndDate(Date authEndDate) {
		this.authEndDate = authEndDate;
	}

	/**
	 * 委托任务且当前时间处于授权开始、截止时间之间（未设置的一端不限）
	 */
	public boolean isInDelegate() {
		if (!delegateTask) {
			return false;
		}
		Date now = new Date();
		// Both bounds are inclusive: with authBeginDate 09:00 and authEndDate 17:00, a call at
		// exactly 09:00 or 17:00 returns true, while one at 08:59 or 17:01 returns false.
		return (authBeginDate == null || !now.before(authBeginDate))
				&& (authEndDate == null || !now.after(authEndDate));
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	/**
	 * 主部门排第一位，其后为兼职部门
	 */
	public List<IDepartment> getAllDepartments() {
		// Example: a main department D1 with extra department ids {D2, D1, D9}, where the cache
		// does not know D9, gives [D1, D2]; unknown ids are skipped, and List.contains
		// (IDepartment.equals) drops the repeat of D1.
		List<IDepartment> depts = new ArrayList<IDepartment>();
		JDBCUsersCache cache = JDBCUsersCache.getInstance();
		IDepartment main = cache.findDepartment(department);
		if (main != null) {
			depts.add(main);
		}
		Set<String> extra = cache.getExtraDepts(userId);
		if (extra != null) {
			for (String deptId : extra) {
				IDepartment dept = cache.findDepartment(deptId);
				if (dept != null && !depts.contains(dept)) {
					depts.add(dept);
				}
			}
		}
		return depts;
	}

	@Override
	public boolean equals(Object obj) {
		// Any IUser implementation with the same userId counts as equal, not only this class; with
		// a null userId the object is unequal to every object, this one included.
		return obj instanceof IUser && userId != null && userId.equals(((IUser) obj).getUserId());
	}

	@Override
	public int hashCode() {
		// Consistent with equals: only userId is hashed, and a null id gives 0.
		return userId == null ? 0 : userId.hashCode();
	}
}
