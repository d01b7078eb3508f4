package com.fenrito.example.freeflow.service;

import com.fenrito.example.freeflow.exception.FreeflowExampleException;

import java.sql.SQLException;
import java.util.Map;

public interface IFreeflowHjjcService {

	/**
	 * 保存并且启动
	 * 
	 * @param startInfo 启动流程传递的参数，主要是委托监测的单据信息
	 * @return
	 * @throws FreeflowExampleException
	 * @throws SQLException
	 */
	String saveAndStart(Map<String, Object> startInfo) throws FreeflowExampleException, SQLException;

	/**
	 * 获取委托监测工作登记记录
	 * 
	 * @param bh
	 * @return
	 * @throws FreeflowExampleException
	 */
	public Map<String, Object> getRecord(String bh) throws FreeflowExampleException;
}
