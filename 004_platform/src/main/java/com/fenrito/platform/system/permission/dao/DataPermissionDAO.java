/*
 * Declares the persistence calls behind the data permission service. Inserts, updates and deletes
 * take a map of column-keyed values and return an int. Lookups take a map of filters or a single
 * id string and return rows as maps. These signatures carry no paging arguments.
 */
package com.fenrito.platform.system.permission.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;
import com.fenrito.platform.system.permission.exception.DataPermissionException;

import java.util.List;
import java.util.Map;

@AutoLoadDAO
public interface DataPermissionDAO extends BaseDAO {

    int addPermission(Map<String, Object> dataMap) throws DataPermissionException;

    int addPermissionBatch(Map<String, Object> dataMap) throws DataPermissionException;

    int updatePermission(Map<String, Object> dataMap) throws DataPermissionException;

    Map<String, Object> queryPermission(String permissionId) throws DataPermissionException;

    List<Map<String, Object>> findObjectList(Map<String, Object> dataMap) throws DataPermissionException;

    int delObjectPermissionBatch(Map<String, Object> dataMap) throws DataPermissionException;

    int deletePermission(Map<String, Object> dataMap) throws DataPermissionException;

    /**
     * Deletes by permission id. deletePermission above takes the same kind of map.
     */
    int deletePermissionByQXID(Map<String, Object> dataMap) throws DataPermissionException;

    Map<String, Object> getPermission(String QXID) throws DataPermissionException;

    List<Map<String, Object>> findpermission(Map<String, Object> dataMap) throws DataPermissionException;

    List<Map<String, Object>> findAllDept(Map<String, Object> dataMap) throws DataPermissionException;

    List<Map<String, Object>> findObjectPermission(Map<String, Object> dataMap) throws DataPermissionException;

    int addObjectPermission(Map<String, Object> dataMap) throws DataPermissionException;

    /**
     * Unlike the other department lookups, this takes a single user id string instead of a filter
     * map.
     */
    List<Map<String, Object>> queryNoneDefaultDept(String yhid) throws DataPermissionException;
}
