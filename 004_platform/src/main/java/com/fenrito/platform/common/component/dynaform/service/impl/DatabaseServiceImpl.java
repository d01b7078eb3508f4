/*
 * Passes column and primary-key lookups straight to DatabaseDAO with the caller's parameter map,
 * and logs a descriptive message when a lookup fails.
 */
package com.fenrito.platform.common.component.dynaform.service.impl;

import com.fenrito.platform.common.component.dynaform.dao.DatabaseDAO;
import com.fenrito.platform.common.component.dynaform.service.IDatabaseService;
import com.fenrito.platform.common.utils.LoggerUtil;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DatabaseServiceImpl implements IDatabaseService {
	@Autowired
	private DatabaseDAO databaseDAO;

	@Override
	public List<Map<String, String>> getTableColumns(Map<String, Object> data) throws Exception {
		try {
			return databaseDAO.getTableColumns(data);
		} catch (Exception ex) {
			// The exception is logged here and then rethrown unchanged, so callers still see the
			// original type and must handle it themselves.
			LoggerUtil.error(this.getClass(), "读取数据库表字段信息异常", ex);
			throw ex;
		}
	}

	@Override
	public List<Map<String, String>> getTablePrimaryKey(Map<String, Object> data) throws Exception {
		try {
			return databaseDAO.getTablePrimaryKey(data);
		} catch (Exception ex) {
			LoggerUtil.error(this.getClass(), "读取数据库表主键信息异常", ex);
			throw ex;
		}
	}

}
