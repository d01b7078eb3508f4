package com.fenrito.platform.securityaudit.login.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.securityaudit.login.exception.LoginRecordException;

import java.util.Map;

/**
 * 登录日志服务接口
 */
public interface ILoginRecordService {
	/**
     * 分页查询
     * @param pageNum 页号
     * @param pageSize 每页数
     * @param modelInfo 模型数据
     * @throws LoginRecordException
     */
	PageInfo<Map<String, Object>> queryRecords(int pageNum, int pageSize, Map<String, Object> modelInfo) throws LoginRecordException;
}
