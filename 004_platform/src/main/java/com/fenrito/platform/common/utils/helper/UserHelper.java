/*
 * Resolves a user, and the department that user belongs to, from Spring-managed caches. getUser
 * turns the UserCache entry for an ID into a UserVO. getUserDept builds on getUser, then looks up
 * the user's Bmbh value in DeptCache and converts that entry.
 */
package com.fenrito.platform.common.utils.helper;

import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.dept.cache.DeptCache;
import com.fenrito.platform.rms.dept.mode.DepartmentVO;
import com.fenrito.platform.rms.dept.utils.DeptUtil;
import com.fenrito.platform.rms.user.cache.UserCache;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.rms.user.utils.UserUtil;

import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * 用户工具
 * 
 */
public abstract class UserHelper {

    /**
     * 获取用户信息
     * @param yhid 用户ID
     * @return 用户信息
     */
    public static UserVO getUser(String yhid) {
        UserCache cache = (UserCache) Toolkit.getSpringBean("UserCache");
        Map<String, Object> user = cache.getCache(yhid);
        UserUtil util = new UserUtil();
        return util.map2UserVO(user);
    }
    
    /**
     * 获取用户所在的部门信息
     * @param yhid 用户ID
     * @return 部门信息，部门不存在时返回null
     */
    public static DepartmentVO getUserDept(String yhid) {
        UserVO userVO = getUser(yhid);
        DeptCache cache = (DeptCache) Toolkit.getSpringBean("DeptCache");
        // The user's Bmbh value is the DeptCache key, so the user lookup has to come first.
        Map<String, Object> dept = cache.getCache(userVO.getBmbh());
        // MapUtils.isEmpty counts both a null map and an empty map as missing, so either case
        // returns null instead of a converted object.
        if (MapUtils.isEmpty(dept)) {
            return null;
        }
        DeptUtil util = new DeptUtil();
        return util.mapDept2DepartmentVO(dept);
    }
    
}
