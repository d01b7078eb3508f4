/*
 * Declares the configuration operations for freeflow definitions and their related records, each
 * looked up, added, updated or deleted through parameter maps or key strings. Paged queries take a
 * page number and size and return a PageHelper PageInfo of map rows; the other methods return
 * single maps, lists, strings, int results or nothing. The Qzdy, Dzxx, Fjxx and Blxx groups
 * declare no exceptions at all, unlike most other methods here.
 */
package com.fenrito.platform.freeflow.service.config;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.freeflow.exception.FreeflowException;

import java.util.List;
import java.util.Map;

public interface IFreeflowConfigService {

	/**
	 * pageNumber and pageSize select the page, params carries the query conditions, and the
	 * returned PageInfo wraps the rows of that page.
	 */
	public PageInfo<Map<String,Object>> queryFreeflows(int pageNumber, int pageSize,Map<String,Object> params) throws FreeflowException;
	
	public int deleteFreeflow(String lcbh) throws FreeflowException;
	
	/**
	 * Returns one map for one lcbh, in contrast to the paged list above.
	 */
	public Map<String,Object> queryFreeflowByLcbh(String lcbh) throws FreeflowException;
	
	public List<Map<String,Object>> queryAllSsxt() throws FreeflowException;
	
	/**
	 * Returns nothing, so a failed reload can surface only as an exception.
	 */
	public void reloadFreeflow(String lcbh) throws FreeflowException;
	
	public String saveFreeflowLcdy(Map<String,Object> params) throws FreeflowException;
	
	public String checkYwsxl(String ywsxl) throws FreeflowException;
	
	public String checkYwzb(String lcbh) throws FreeflowException;
	
	/**
	 * Unlike the other paged queries, this one filters by a single yjlx string rather than a
	 * parameter map.
	 */
	public PageInfo<Map<String,Object>> loadFreeflowQdr(int pageNumber, int pageSize,String yjlx) throws FreeflowException;

	/**
	 * The map argument is named whereSQL, but it has the same Map<String,Object> type that the
	 * other paged queries take as params.
	 */
	public PageInfo<Map<String,Object>> loadFreeflowRoles(int pageNumber, int pageSize,Map<String,Object> whereSQL) throws FreeflowException;

	public Map<String,Object> saveFreeflowRole(Map<String,Object> params) throws FreeflowException;
	
	public int deleteFreeflowRole(Map<String,Object> params) throws FreeflowException;

	/**
	 * Returns an int, while addFreeflowClr and the Yjlx, Qzdy, Dzxx and Blxx add methods return a
	 * String.
	 */
	public int addFreeflowQdrdy(Map<String,Object> params) throws FreeflowException;

	public int deleteFreeflowQdrdy(Map<String,Object> params) throws FreeflowException;
	
	public PageInfo<Map<String,Object>> queryLcClrInfo(int pageNumber, int pageSize,Map<String,Object> params) throws FreeflowException;
	
	public String addFreeflowClr(Map<String,Object> params) throws FreeflowException;
	
	public int updateFreeflowClr(Map<String,Object> params) throws FreeflowException;
	
	public int deleteFreeflowClr(Map<String,Object> params) throws FreeflowException;
	
	/**
	 * The query and add methods for Yjlx declare no exception, while its update and delete declare
	 * FreeflowException.
	 */
	public PageInfo<Map<String,Object>> queryFreeFlowYjlx(int pageNumber, int pageSize,Map<String,Object> params);
	
	public String addFreeflowYjlx(Map<String,Object> params);
	
	public int updateFreeflowYjlx(Map<String,Object> params) throws FreeflowException;
	
	public int deleteFreeflowYjlx(Map<String,Object> params) throws FreeflowException;

	public PageInfo<Map<String, Object>> queryFreeFlowQzdy(int pageNumber, int pageSize, Map<String, Object> params);

	public String addFreeflowQzdy(Map<String, Object> params);

	public int updateFreeflowQzdy(Map<String, Object> params);

	public int deleteFreeflowQzdy(Map<String, Object> params);
	
	public PageInfo<Map<String,Object>> queryFreeFlowDzxx(int pageNumber, int pageSize,Map<String,Object> params);
	
	public String addFreeflowDzxx(Map<String,Object> params);
	
	public int updateFreeflowDzxx(Map<String,Object> params);
	
	public int deleteFreeflowDzxx(Map<String,Object> params);
	
	public PageInfo<Map<String,Object>> queryFreeFlowFjxx(int pageNumber, int pageSize,Map<String,Object> params);
	
	/**
	 * Returns an int, unlike the String returned by the add methods of the neighbouring Dzxx and
	 * Blxx groups.
	 */
	public int addFreeflowFjxx(Map<String,Object> params);
	
	public int updateFreeflowFjxx(Map<String,Object> params);
	
	public int deleteFreeflowFjxx(Map<String,Object> params);
	
	public PageInfo<Map<String,Object>> queryFreeFlowBlxx(int pageNumber, int pageSize,Map<String,Object> params);
	
	public String addFreeflowBlxx(Map<String,Object> params);
	
	public int updateFreeflowBlxx(Map<String,Object> params);
	
	public int deleteFreeflowBlxx(Map<String,Object> params);
	
	public PageInfo<Map<String,Object>> queryFreeFlowYwzdxx(int pageNumber, int pageSize,Map<String,Object> params);
	
	/**
	 * Returns every matching Ywzdxx row as a plain list, the unpaged counterpart of
	 * queryFreeFlowYwzdxx.
	 */
	public List<Map<String,Object>> queryAllFreeflowYwzdxx(Map<String,Object> params) throws FreeflowException;
	
	/**
	 * Ywzdxx has a single save method in place of the separate add and update pair that the other
	 * groups declare.
	 */
	public int saveFreeflowYwzdxx(Map<String,Object> params);
	
	public int deleteFreeflowYwzdxx(Map<String,Object> params);
	
	public List<Map<String,Object>> queryFreeflowLczd(Map<String,Object> params) ;
	
	public PageInfo<Map<String,Object>> queryFreeflowInstance(int pageNumber, int pageSize,Map<String,Object> params) throws FreeflowException;
	
	public List<Map<String,Object>> queryFreeflowTypes(String xtbm) throws FreeflowException;
	
	public PageInfo<Map<String,Object>> queryUserGroups(int pageNumber, int pageSize,Map<String,Object> params) throws FreeflowException;
	
	public int syncWorkflowYhzToRoles(Map<String,Object> params) throws FreeflowException;
	
	/**
	 * Takes the lcbh and the userIds as two plain strings rather than a map or list.
	 */
	public int deleteFreeflowRoleByUserId(String lcbh,String userIds) throws FreeflowException;
	
	public List<Map<String,Object>> queryFreeflowRoleByUserId(String lcbh) throws FreeflowException;
}
