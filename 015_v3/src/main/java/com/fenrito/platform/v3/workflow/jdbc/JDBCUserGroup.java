/*
 * Models a user group that keeps its member user ids and turns them into IUser objects through the
 * shared JDBCUsersCache on each request. load fills the group from the database in three ordered
 * steps: base info, default user, then the member id list. groupId must be set first, because
 * every query binds it. listUsers builds the recipient list with the default user first,
 * optionally filtered by department.
 */
package com.fenrito.platform.v3.workflow.jdbc;

import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.dao.JdbcDAO;
import com.fenrito.platform.v3.util.helper.QueryHelper;
import com.fenrito.platform.v3.workflow.definition.IUser;
import com.fenrito.platform.v3.workflow.definition.IUserGroup;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.DynaBean;

/**
 * @description 用户组
 */
public class JDBCUserGroup implements IUserGroup {


    private static final long serialVersionUID = 6653158520559543935L;
    private IUser defaultUser;//默认接收人
    private String groupId;//用户组编号
    private String groupName;//用户组名称
    private int pxh;//序号
    private String description;//用户组描述

    /**
     * Holds user ids, not users; setUserList replaces the reference and loadUserList replaces it
     * with a fresh list.
     */
    private List<String> users = new ArrayList<String>();

    public JDBCUserGroup() {

    }

    @Override
    public IUser getDefaultUser() {
        return defaultUser;
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    @Override
    public List<IUser> getUsers() {
        List<IUser> iusers = new ArrayList<IUser>();
        if (users != null && users.size() > 0) {
            for (String user : users) {
                iusers.add(JDBCUsersCache.getInstance().getUser(user));
            }
        }
        return iusers;
    }

    @Override
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public int getPxh() {
        return pxh;
    }

    @Override
    public void setPxh(int pxh) {
        this.pxh = pxh;
    }

    @Override
    public void setUserList(List<String> userList) {
        this.users = userList;
    }


    @Override
    public void setDefaultUser(IUser user) {
        this.defaultUser = user;
    }


    /**
     * loadBaseInfo throws when the group row is missing, so the default user and member list are
     * then never loaded.
     */
    @Override
    public void load(JdbcDAO dao, Connection conn) {
        this.loadBaseInfo(dao, conn);
        this.loadDefaultUser(dao, conn);
        this.loadUserList(dao, conn);
    }

    private void loadUserList(JdbcDAO dao, Connection conn) {
        // Members come back ordered by the membership table's PXH ascending, which fixes the order
        // getUsers and listUsers follow.
        QueryHelper helper = new QueryHelper(" SELECT GX.YHBH FROM V_WORKFLOW_YHZ YHZ  INNER JOIN V_WORKFLOW_YHZHYH GX ON YHZ.ZBH = GX.ZBH  WHERE YHZ.ZBH = ? ORDER BY GX.PXH ASC ");
        helper.addParameter("1", 12, groupId);
        List<String> tusers = new ArrayList<String>();
        List<DynaBean> beans = dao.getListValue(conn, helper);
        if (beans != null && beans.size() > 0) {
            for (DynaBean bean : beans) {
                tusers.add(BeanUtils.getString(bean, "YHBH"));
            }
        }
        // With no rows the group ends up with an empty id list, not null.
        this.users = tusers;
    }

    /**
     * Runs no query; if the cache holds a different object for the same id, it swaps that in, so
     * the default user is the same instance getUsers yields for that id.
     */
    private void loadDefaultUser(JdbcDAO dao, Connection conn) {
        if (defaultUser != null) {
            String userId = defaultUser.getUserId();
            if (defaultUser != JDBCUsersCache.getInstance().getUser(userId)) {
                defaultUser = JDBCUsersCache.getInstance().getUser(userId);
            }
        }
    }

    /**
     * Only ZMC and ZMS of the selected columns are read, into name and description; a missing
     * group throws a RuntimeException naming the id.
     */
    public void loadBaseInfo(JdbcDAO dao, Connection conn) {
        QueryHelper helper = new QueryHelper(" SELECT YHZ.ZBH,YHZ.ZMC,YHZ.SFYX,YHZ.ZMS  FROM V_WORKFLOW_YHZ YHZ  WHERE YHZ.ZBH = ? ");
        helper.addParameter("1", 12, groupId);
        DynaBean bean = dao.getSingleRow(conn, helper);
        if (bean == null) {
            throw new RuntimeException("无法查找编号为[" + this.getGroupId() + "]的用户组,请确认该组是否存在!");
        }
        setGroupName(BeanUtils.getString(bean, "ZMC"));
        setDescription(BeanUtils.getString(bean, "ZMS"));
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public List<IUser> listUsers() {
        return listUsers(null);
    }

    /**
     * With a blank department, the default user comes first and then every other non-null member.
     * Otherwise both are kept only if their department matches. Example: department D1, default
     * user in D1, members [u1 in D1, default, u2 in D2] gives [default, u1].
     */
    @Override
    public List<IUser> listUsers(String department) {
        List<IUser> temp = new ArrayList<IUser>();
        // This local shadows the id field and holds the resolved users.
        List<IUser> users = getUsers();
        boolean selfDepartment = !StringUtils.isBlank(department);
        if (!selfDepartment) {
            if (defaultUser != null) {
                temp.add(defaultUser);
            }
        } else if (defaultUser != null && department.equals(defaultUser.getDepartment())) {
            temp.add(defaultUser);
        }
        if (!BeanUtils.emptyCollection(users)) {
            for (IUser user : users) {
                if (user != null && !user.equals(defaultUser)) {
                    if (selfDepartment) {
                        if (department.equals(user.getDepartment())) {
                            temp.add(user);
                        }
                    } else
                        temp.add(user);
                }
            }
        }
        return temp;
    }
}
