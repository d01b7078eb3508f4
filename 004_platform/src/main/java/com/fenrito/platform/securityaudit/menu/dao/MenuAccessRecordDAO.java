/*
 * Menu-access data access: queryRecords returns each matching row as a key-to-value map from the
 * service's prepared filters, and declares the login module's LoginRecordException.
 */
package com.fenrito.platform.securityaudit.menu.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;
import com.fenrito.platform.securityaudit.login.exception.LoginRecordException;

import java.util.List;
import java.util.Map;

@AutoLoadDAO
public interface MenuAccessRecordDAO extends BaseDAO {
	/**
     * 分页查询
     * 
     * @throws LoginRecordException
     */
	List<Map<String, Object>> queryRecords(Map<String, Object> params) throws LoginRecordException;
}
