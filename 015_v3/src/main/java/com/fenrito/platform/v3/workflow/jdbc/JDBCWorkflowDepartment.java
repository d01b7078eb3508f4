/*
 * Represents one department node in an in-memory tree with parent and child links, its leader,
 * director and lists of other leaders, workers, speakers and rights managers. getAllUsers merges
 * the user lists into a sorted, de-duplicated cache. The leader, other-leader, worker and speaker
 * mutators reset that cache. getDirector falls back to the nearest ancestor's director and keeps
 * what it finds.
 */
package com.fenrito.platform.v3.workflow.jdbc;

import com.fenrito.platform.v3.workflow.definition.IDepartment;
import com.fenrito.platform.v3.workflow.definition.IUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @description 工作流部门
 */
public class JDBCWorkflowDepartment implements IDepartment {

    private static final long serialVersionUID = -3913149008366858915L;
    private boolean isActive;
    private IDepartment parent;//父部门
    private List<IDepartment> childrens;//当前部门下的子部门
    private List<IUser> otherLeaders;//其他领导
    private List<IUser> workers;//部门除了领导之外的工作人员集合
    private List<IUser> speakers;
    private List<IUser> rightManagers;//权利督察员集合
    private IUser leader = null;//主要领导
    private IUser director = null;
    private String deptId = null;//部门编号
    private String deptName = null;//部门名称
    private String deptShortName = null;//部门简称
    private int order = 999999;//序号
    private String parentId;//父部门编号
    private String directorString;
    private String rightMgString;
    /**
     * Cache for getAllUsers. setLeader, addOtherLeader, addWorkder and addSpeaker reset it;
     * changes made through the returned lists or setAllRightManagers do not.
     */
    private List<IUser> allUsers = null;
    private String dataLimit;

    private String deptType;//部门类别

    /**
     * Every role list starts non-null and empty, so callers can add to them right away; allUsers
     * starts null until first requested.
     */
    public JDBCWorkflowDepartment() {
        childrens = new ArrayList();
        otherLeaders = new ArrayList();
        workers = new ArrayList();
        speakers = new ArrayList();
        rightManagers = new ArrayList();
    }

    //是否有效
    @Override
    public boolean active() {
        return isActive;
    }

    //用户获取所有领导
    @Override
    public List<IUser> getAllLeaders() {
        List<IUser> leaders = new ArrayList();
        if (leader != null)
            leaders.add(leader);
        leaders.addAll(otherLeaders);
        return leaders;
    }

    //返回所有子部门
    @Override
    public List<IDepartment> getChildrens() {
        return childrens;
    }

    @Override
    public String getDeptId() {
        return deptId;
    }

    @Override
    public String getDeptName() {
        return deptName;
    }

    @Override
    public String getDeptShortName() {
        return deptShortName;
    }

    public void setDeptShortName(String deptShortName) {
        this.deptShortName = deptShortName;
    }

    //未设置时沿父部门向上查找
    @Override
    public IUser getDirector() {
        if (director == null) {
            IDepartment dept = parent;
            while (director == null && dept != null) {
                director = dept.getDirector();
                dept = dept.getParent();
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
        return order;
    }

    @Override
    public List<IUser> getOtherLeaders() {
        return otherLeaders;
    }

    //取父部门
    @Override
    public IDepartment getParent() {
        return parent;
    }

    /**
     * The order of adds only decides which equal entry is kept, because the final order comes from
     * the cache comparator. The cached list itself is returned, so a caller that edits it edits
     * the cache.
     */
    @Override
    public List<IUser> getAllUsers() {
        if (allUsers == null) {
            allUsers = new ArrayList();
            if (leader != null)
                allUsers.add(leader);
            checkUniqueAndAdd(allUsers, otherLeaders);
            checkUniqueAndAdd(allUsers, speakers);
            checkUniqueAndAdd(allUsers, workers);
            Collections.sort(allUsers, JDBCUsersCache.getInstance().getUserComparator());
        }
        return allUsers;
    }

    /**
     * Uses contains, so equality follows IUser.equals; duplicates inside users are skipped as
     * well, and a null or empty source list adds nothing.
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

    /**
     * Clears the merged cache because the leader is part of it; setDirector needs no reset since
     * the director is not in it.
     */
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

    /**
     * Null users are ignored and leave the cache intact.
     */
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
        childrens.add(d);
    }

    @Override
    public boolean hasChildren() {
        return childrens != null && childrens.size() > 0;
    }

    //取得所有同级部门
    @Override
    public List<IDepartment> getBrothers() {
        if (parent == null) {
            return null;
        }
        if (parent.hasChildren()) {
            // Shallow-copies the parent's child list, which must be an ArrayList for this cast to
            // succeed, then removes this node by equals. Both exits below return null rather than
            // an empty list.
            List<IDepartment> depts = (List<IDepartment>) ((ArrayList) parent.getChildrens()).clone();
            depts.remove(this);
            return depts;
        }
        return null;
    }

    @Override
    public List<IUser> getSpeakers() {
        return speakers;
    }

    /**
     * Adds the speaker as given and resets the merged cache.
     */
    public void addSpeaker(IUser speaker) {
        speakers.add(speaker);
        allUsers = null;
    }

    /**
     * Recurses through the whole subtree, one line per department; the user count calls
     * getAllUsers, so this also builds each node's cache.
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(" 部门编号[" + deptId + "],部门名称[" + deptName + "],人员数量[" + getAllUsers().size() + "]").append("\n");
        if (hasChildren()) {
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

    /**
     * Replaces the list reference; rights managers are not part of getAllUsers.
     */
    public void setAllRightManagers(List<IUser> allRightManagers) {
        this.rightManagers = allRightManagers;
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
        return this.deptType;
    }

    @Override
    public void setDeptType(String deptType) {
        this.deptType = deptType;
    }
}
