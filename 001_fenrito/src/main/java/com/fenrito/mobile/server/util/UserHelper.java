/*
 * Resolves a user from a single string that may be either its ID or its name, loading one table
 * row on a cache miss and copying its columns onto a workflow user object. getUser is the only
 * path to that lookup, and both comma-list conversions send each part through it. A found user is
 * stored under both its ID and its name, so a later call with either key skips the query.
 */
package com.fenrito.mobile.server.util;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.jdbc.JDBCWorkflowUser;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

public class UserHelper {

    /**
     * One DAO and one synchronized HashMap cache are shared by all callers. Entries are never removed or
     * refreshed.
     */
    private static JdbcDAO dao = new JdbcDAO();

    private UserHelper() {
    }

    /**
     * 用户缓存
     */
    private static Map<String, IUser> USER_CACHE = Collections.synchronizedMap(new HashMap<String, IUser>());

    /**
     * 按用户ID或用户名获取用户，优先从缓存中取
     * 
     * @param userinfo
     * @return
     */
    public static IUser getUser(String userinfo) {
        // The cache key is the raw input. A lookup that finds no row is not cached, so an unknown
        // value runs the query again on every call.
        IUser user = USER_CACHE.get(userinfo);
        if (user == null) {
            user = getSystemUser(userinfo);
            if(user != null)
            {
                USER_CACHE.put(user.getUserId(), user);
                USER_CACHE.put(user.getUserName(), user);
            }
        }
        return user;
    }

    /**
     * 通过用户名得到用户ID号
     * 
     * @param userNames
     * @return
     */
    public static String[] getUserIds(String userNames) {
        // Returns null for empty input, but an empty array when names are given and none resolve.
        String[] userIds = null;
        List<String> users = new ArrayList<String>();
        if (!StringUtils.isEmpty(userNames)) {
            // Parts are not trimmed, so in "u1, u2" the second part is looked up as " u2", with
            // the leading space.
            String[] userNameParts = userNames.split(",");
            if ((userNameParts != null) && (userNameParts.length > 0)) {
                for (int i = 0; i < userNameParts.length; i++) {
                    IUser user = getUser(userNameParts[i]);
                    if (user != null) {
                        users.add(user.getUserId());
                    }
                }
            }
            // Unresolved names are dropped rather than kept as placeholders: for "u1,u2" where
            // only u1 exists, the result has one element.
            userIds = users.toArray(new String[users.size()]);
        }
        return userIds;
    }

    /**
     * 通过用户id得到用户名
     * 
     * @param userIds
     * @return
     */
    public static String getUserNames(String userIds) {
        List<String> userNames = new ArrayList<String>();
        // Unlike getUserIds, empty input never yields null here; the empty list is still passed to
        // join.
        if (!StringUtils.isEmpty(userIds)) {
            String[] userIdParts = userIds.split(",");
            if ((userIdParts != null) && (userIdParts.length > 0)) {
                for (int i = 0; i < userIdParts.length; i++) {
                    IUser user = getUser(userIdParts[i]);
                    if (user != null) {
                        userNames.add(user.getUserName());
                    }
                }
            }
        }

        return StringUtils.join(userNames.iterator(), ",");
    }

    protected static IUser getSystemUser(String userinfo) {
        // The same value is bound to both parameters, so it matches a row by either ID or name.
        String sql = "SELECT * FROM T_ADMIN_RMS_YH WHERE YHID = ? OR YHMC = ? ";
        QueryHelper queryHelper = new QueryHelper(sql);
        queryHelper.addParameter(Types.VARCHAR, userinfo);
        queryHelper.addParameter(Types.VARCHAR, userinfo);
        DynaBean bean = dao.getSingleRow(null, queryHelper);
        IUser user = null;
        // When no row is found, null is returned and getUser leaves the cache unchanged.
        if (bean != null) {
            user = new JDBCWorkflowUser();
            user.setUserId(BeanUtils.getString(bean, "YHID"));
            user.setUserName(BeanUtils.getString(bean, "YHMC"));
            user.setDepartment(BeanUtils.getString(bean, "BMBH"));
            user.setOrder(BeanUtils.getIntValue(bean, "PXH"));
            user.setDelegate(BeanUtils.getString(bean, "YHBJ"));
            // A flag is true only when the column text is exactly "1"; any other value, including
            // null, gives false.
            user.setValid("1".equals(BeanUtils.getString(bean, "SFYX")));
            user.setActive("1".equals(BeanUtils.getString(bean, "SFZG")));
            user.setYhcw(BeanUtils.getString(bean, "YHCW"));
        }

        return user;
    }
    
}
