/*
 * Looks up a department by its number: fetches the DeptCache Spring bean, reads the cached field
 * map for that key, and converts it into a DepartmentVO through DeptUtil.
 */
package com.fenrito.platform.common.utils.helper;

import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.dept.cache.DeptCache;
import com.fenrito.platform.rms.dept.mode.DepartmentVO;
import com.fenrito.platform.rms.dept.utils.DeptUtil;

import java.util.Map;

/**
 * 部门工具
 * 
 */
public abstract class DeptHelper {

    /**
     * 获取部门信息
     * @param bmxh 部门序号
     * @return 部门信息 
     */
    public static DepartmentVO getDept(String bmxh) {
        DeptCache cache = (DeptCache) Toolkit.getSpringBean("DeptCache");
        Map<String, Object> dept = cache.getCache(bmxh);
        DeptUtil util = new DeptUtil();
        return util.mapDept2DepartmentVO(dept);
    }
    
}
