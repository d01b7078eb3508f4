package com.fenrito.platform.securityaudit.menu.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.securityaudit.menu.exception.MenuAccessRecordException;

import java.util.Map;

/**
 * Paged query of menu access records. modelInfo carries the filters and optional order entries,
 * and may be modified.
 */
public interface IMenuAccessRecordService {
	/**
     * 分页查询
     * @param pageNum 页号
     * @param pageSize 每页数
     * @param modelInfo 模型数据
     * @throws MenuAccessRecordException
     */
	PageInfo<Map<String, Object>> queryRecords(int pageNum, int pageSize, Map<String, Object> modelInfo) throws MenuAccessRecordException;
}
