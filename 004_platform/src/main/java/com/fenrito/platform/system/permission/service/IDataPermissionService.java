/*
 * Defines the data permission operations used by the controller and by the department notice
 * listener. Write methods return an int, which the controller wraps into a response map. Paged
 * finders take pageNum and pageSize separately from the filter map and return a PageInfo of row
 * maps.
 */
package com.fenrito.platform.system.permission.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.system.permission.exception.DataPermissionException;

import java.util.List;
import java.util.Map;

public interface IDataPermissionService {
    int savePermission(Map<String, Object> dataMap) throws DataPermissionException;

    int addPermission(Map<String, Object> permission) throws DataPermissionException;

    int updatePermission(Map<String, Object> permission) throws DataPermissionException;
    /**
     * 权限表里对象信息列表
     * @param permission
     * @param pageNum
     * @param pageSize
     * @return PageInfo对象
     * @throws DataPermissionException
     */
    PageInfo<Map<String,Object>> findObjectList(Map<String, Object> permission, int pageNum,int pageSize)throws DataPermissionException;

    /**
     * The department listener calls this with a map holding only delObjectList, a list of DXXH
     * values.
     */
    int delObjectPermissionBatch(Map<String, Object> permission)throws DataPermissionException;

    int deletePermission(Map<String, Object> permission)throws DataPermissionException;

    Map<String, Object> getPermission(String QXID) throws DataPermissionException;
    /**
     * 查询权限列表
     * @param permission
     * @param pageNum
     * @param pageSize
     * @return PageInfo对象
     * @throws DataPermissionException
     */
    PageInfo<Map<String,Object>> findpermission(Map<String, Object> permission, int pageNum,int pageSize)throws DataPermissionException;

    PageInfo<Map<String,Object>> findAllDept(Map<String, Object> permission, int pageNum,int pageSize)throws DataPermissionException;

    /**
     * The listener calls this with CLASS_NAME, DXLX and DXXH conditions and a page size of
     * Integer.MAX_VALUE to fetch all rows.
     */
    PageInfo<Map<String,Object>> findObjectPermission(Map<String, Object> permission, int pageNum,int pageSize)throws DataPermissionException;

    /**
     * The controller ignores this return value and always reports success.
     */
    int addObjectPermission(Map<String, Object> permission)throws DataPermissionException;

    /**
     * Returns a plain list with no paging, unlike findObjectPermission.
     */
    List<Map<String, Object>> getObjectPermission(Map<String, Object> permission) throws DataPermissionException ;
    /**
     * 加载部门默认权限
     * @return 执行结果
     * @throws DataPermissionException
     */
    int initDeptPermission()throws DataPermissionException;
}
