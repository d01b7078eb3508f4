package com.fenrito.platform.rms.dept.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 部门信息 Dao接口
 * </p>
 */
@AutoLoadDAO
public interface DeptDAO extends BaseDAO {

    /**
     * 通过参数查询部门信息
     *
     * @param params
     * @return
     */
    List<Map<String, Object>> findDept(Map<String, Object> params);

    /**
     * 查询除根部门信息的其它所有部门
     *
     * @return
     */
    List<Map<String, Object>> findNonrootDept();

    /**
     * 通过部门序号查询部门
     *
     * @param xh
     * @return
     */
    Map<String, Object> getDept(String xh);

    /**
     * 新增部门
     *
     * @param params
     * @return
     */
    int addDept(Map<String, Object> params);

    /**
     * 编辑部门信息
     *
     * @param params
     * @return
     */
    int updateDept(Map<String, Object> params);

    /**
     * 通过部门序号查询部门
     *
     * @param deptXh
     * @return
     */
    Map<String, Object> getDeptByXh(String deptXh);

    /**
     * 通过代码查询部门
     *
     * @param code
     * @return
     */
    Map<String, Object> getDeptByCode(String code);

    /**
     * 删除部门
     *
     * @param xh
     * @return
     */
    int deleteDeptOne(String xh);

    /**
     * 通过部门序号查询下级部门
     *
     * @param deptXh
     * @return
     */
    List<Map<String, Object>> getLowerDeptByXh(String deptXh);

    /**
     * 通过部门名称查询部门
     *
     * @param params
     * @return
     */
    List<Map<String, Object>> getDeptByName(Map<String, Object> params);

    /**
     * 修改其子部门的全名
     *
     * @param params
     * @return
     */
    int updateChilDeptFullName(Map<String, Object> params);

}
