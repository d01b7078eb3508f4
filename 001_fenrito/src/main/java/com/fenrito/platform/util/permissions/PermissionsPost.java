/*
 * Loads a permission post and its user groups through two SQL statements read from configuration.
 * load stores the post id, then fills the post name from a single-row query, then builds the group
 * list. systemId must be set before load because it is bound into the groups query. Only groups
 * not yet marked in PermissinosGolbalCache are loaded, added and marked, so that shared cache
 * decides which groups this post holds.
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
 * 权限岗位及其用户组列表
 */
public class PermissionsPost implements Serializable {

    /**
     * Excluded from the DAO's field mapping.
     */
    @NonMappingField
    private static final long serialVersionUID = 5141652496080243185L;

    // 岗位唯一编号
    private String postId;
    // 岗位名称
    private String postName;

    /**
     * Not mapped from query columns; filled by loadGroupsInfo.
     */
    @NonMappingField
    private List<PermissionsGroup> groups = new ArrayList<PermissionsGroup>();

    public String getPostId() {
        return postId;
    }

    public List<PermissionsGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<PermissionsGroup> groups) {
        this.groups = groups;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    /**
     * postId is stored first because both loaders bind it as a query parameter. Either loader
     * throws PlatformException when its SQL property is blank.
     */
    public void load(Connection conn, String postId) {
        this.postId = postId;

        this.loadBaseInfo(conn);
        this.loadGroupsInfo(conn);
    }

    private void loadBaseInfo(Connection conn) {
        // The empty default sends a missing property into the blank check below.
        String sql = Configuration.getProperty("platform.permissions.post.sql", "");

        if (StringUtils.isBlank(sql)) {
            throw new PlatformException("请配置根据POSTID查询的用户组基本信息的SQL语句!");
        }

        QueryHelper helper = new QueryHelper(sql);
        helper.addParameter(Types.VARCHAR, postId);

        JdbcDAO dao = new JdbcDAO();
        DynaBean bean = dao.getSingleRow(conn, helper);

        // Takes the POSTNAME column of the returned row.
        this.postName = BeanUtils.getString(bean, "POSTNAME");
    }

    private void loadGroupsInfo(Connection conn) {
        String sql = Configuration.getProperty("platform.permissions.groups.sql", "");

        if (StringUtils.isBlank(sql)) {
            throw new PlatformException("请配置根据POSTID查询用户组列表的SQL语句");
        }

        QueryHelper helper = new QueryHelper(sql);
        // Parameter "1" is the post id and "2" the system id, which stays null unless setSystemId
        // ran first.
        helper.addParameter("1", Types.VARCHAR, postId);
        helper.addParameter("2", Types.VARCHAR, systemId);

        JdbcDAO dao = new JdbcDAO();
        List<DynaBean> list = dao.getListValue(conn, helper);

        // Clearing first makes a repeated load replace the list instead of appending to it.
        groups.clear();
        System.currentTimeMillis();
        for (DynaBean model : list) {
            PermissionsGroup group = BeanUtils.convertDybeanToModel(model, PermissionsGroup.class);
            // Example: if group G1 was cached during another post's load, it is skipped here and
            // left out of this post's groups.
            boolean loadGroup = PermissinosGolbalCache.isLoadGroup(group.getGroupId());
            // 如果已经加载过该用户组，那就不需要重新加载了
            if (!loadGroup) {
                group.load(conn);
                groups.add(group);
                // Marked after loading so later loads skip this group.
                PermissinosGolbalCache.cacheGroup(group.getGroupId());
            }
        }
        System.currentTimeMillis();
    }

    /**
     * Reloads using the post id already set.
     */
    public void load(Connection conn) {
        this.load(conn, postId);
    }

    private String systemId;

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

}
