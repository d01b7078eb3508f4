package com.fenrito.example.freeflow.dao;

import com.fenrito.example.freeflow.exception.FreeflowExampleException;
import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.Map;

/**
 * 委托监测
 */
@AutoLoadDAO
public interface FreeflowHjjcDAO extends BaseDAO {
	/**
	 * 添加委托监测工作登记单
	 * 
	 * @param params
	 * @return
	 * @throws FreeflowExampleException
	 */
	int addWTJCGZDJ(Map<String, Object> params) throws FreeflowExampleException;

	/**
	 * 获取委托监测工作登记<br/>
	 * 
	 * @param bh 受理编号
	 * @return
	 * @throws FreeflowExampleException
	 */
	Map<String , Object> getWTJCGZDJ(String bh) throws FreeflowExampleException;
	/**
	 * 根据ID查询记录
	 * 
	 * @param id
	 * @return
	 */
	Map<String, Object> findById(String id) throws FreeflowExampleException;
	
	
}
