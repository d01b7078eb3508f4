/*
 * Login-record data access: queryRecords takes the service's prepared filter map and returns each
 * matching row as a key-to-value map, with paging and sorting set beforehand by the service.
 */
package com.fenrito.platform.securityaudit.login.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;
import com.fenrito.platform.securityaudit.login.exception.LoginRecordException;

import java.util.List;
import java.util.Map;

@AutoLoadDAO
public interface LoginRecordDAO extends BaseDAO {
	/**
     * 分页查询
     * 
     * @throws LoginRecordException
     */
	List<Map<String, Object>> queryRecords(Map<String, Object> params) throws LoginRecordException;
}
