/*
 * Service layer for workflow step definitions: step lists, step handlers, handler-to-user-group
 * relations, custom step actions and handler scripts, almost all delegating straight to
 * WorkflowBZDAO. Paged queries read pageNum and pageSize from the parameter map and call
 * DataHelper.startPage immediately before the DAO query they page. They then wrap the returned
 * list in PlatformPageInfo. Most methods log a failure and rethrow it as DefinitionException with
 * the parameters in the message. saveClryhz and saveDZ2BZ go beyond delegation: they read existing
 * rows first so that they do not insert what is already stored.
 */
package com.fenrito.platform.workflow.definition.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.component.dynaform.service.IDynamicFormService;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.workflow.definition.dao.WorkflowBZDAO;
import com.fenrito.platform.workflow.definition.exception.DefinitionException;
import com.fenrito.platform.workflow.definition.service.IWorkflowBZService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程步骤定义Service实现
 */
@Service
public class WorkflowBZService extends BaseService implements IWorkflowBZService {
	
	@Autowired
	private WorkflowBZDAO workflowBZDAO=null;
	
	@Autowired
	private IDynamicFormService dynamicFormService;
	
	
	
	
	/**
	 * 获得流程步骤定义集合
	 * 
	 * @param param
	 *            参数
	 * @return 返回流程定义集合
	 */
	@Override
	public PageInfo<Map<String, Object>> getBZSqlList(Map<String, Object> param) throws DefinitionException {
		try {
			// The casts require pageNum and pageSize to be Integer values or absent; a String such
			// as "1" throws ClassCastException, which is rethrown as DefinitionException.
			Integer intPageNum = (Integer) param.get("pageNum");
			Integer intPageSize = (Integer) param.get("pageSize");
			// Must stay directly before the DAO query so the paging applies to that query and not
			// to some other one.
			DataHelper.startPage(intPageNum, intPageSize);
			List<Map<String, Object>> lstMap = workflowBZDAO.getBZSqlList(param);
			return new PlatformPageInfo<Map<String, Object>>(lstMap);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "获取流程定义失败:"+param, e);
			throw new DefinitionException("获取流程定义失败:"+param,e);
		}
	}
	
	
	
	/**
	 *删除步骤处理人
	 * 
	 * @param data
	 *            参数
	 * @return 返回操作结果
	 */
	@Override
	public int delBZClrList(Map<String,Object> data) throws DefinitionException{
		try {
			return this.workflowBZDAO.delBZClrList(data);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "删除步骤处理人异常:"+data, e);
			throw new DefinitionException("删除步骤处理人异常:"+data,e);
		}
	}
	
	
	/**
	 * 保存步骤处理人集合
	 * 
	 * @param data
	 *            参数
	 * @return 返回保存结果
	 */
	@Override
	public int saveBZClrList(Map<String,Object> data) throws DefinitionException{
		try {
			return this.workflowBZDAO.saveBZClrList(data);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "保存步骤处理人异常:"+data, e);
			throw new DefinitionException("保存步骤处理人异常:"+data,e);
		}
	}
	
	
	
	/**
	 * 获得步骤处理人集合
	 * 
	 * @param param
	 *            参数
	 * @return 返回步骤处理人集合
	 */
	@Override
	public List<Map<String, Object>> getBZClrList(Map<String, Object> param) throws DefinitionException {
		try {
			return workflowBZDAO.getBZClrList(param);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询步骤处理人列表异常:"+param, e);
			throw new DefinitionException("查询步骤处理人列表异常:"+param,e);
		}
	}
	
	/**
	 * 
	 *查询处理人与用户组关系.
	 * @param param
	 *            参数
	 * @return List<Map<String, Object>> 返回
	 */
	@Override
	public List<Map<String, Object>> getClryhz(Map<String, Object> param) throws DefinitionException{
		try {
			// Unlike the other wrappers, the log and exception message here leave out the
			// parameters.
			return workflowBZDAO.getClryhz(param);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询处理人用户组异常", e);
			throw new DefinitionException("查询处理人用户组异常",e);
		}
	}
	/**
	 * 
	 *保存处理人与用户组关系. 
	 * @param data
	 * @return Map<String, Object>
	 * @throws DefinitionException
	 */
	@Override
	public Map<String, Object> saveClryhz(Map<String, Object> data) throws DefinitionException {
		// MRCLR defaults to an empty string when absent, so both the lookup and the insert below
		// find the key in the map.
		String mrclr = "MRCLR";
		if(!data.containsKey(mrclr)){
			data.put(mrclr, "");
		}
		// 先查询是否存在
		List<Map<String, Object>> list = workflowBZDAO.getClryhzRelation(data);
		// When no relation exists yet, it assigns a new BH, fills base fields through
		// createBaseInfo, inserts, and returns the caller's own map.
		if(CollectionUtils.isEmpty(list)){
			data.put("BH", Toolkit.getID());
			createBaseInfo(data);
			workflowBZDAO.saveClryhzRelation(data);
			return data;
		}
		// bool becomes true when any existing row has an empty MRCLR or one that differs from the
		// request. For example, rows "a","a" with request "b" trigger an update, while request "a"
		// returns the first row as read.
		boolean bool = false;
		String mrclrValue = MapUtils.getString(data, mrclr);
		for (Map<String, Object> map : list) {
			String mrValue = MapUtils.getString(map, mrclr);
			if(StringUtils.isEmpty(mrValue) || !mrValue.equals(mrclrValue)){
				bool = true;
				break;
			}
		}
		if(bool){
			workflowBZDAO.updateClryhzMrclr(data);
			// Only the first row in the in-memory list is patched to the new value, and that row
			// is the one returned.
			list.get(0).put(mrclr, mrclrValue);
		}
		return list.get(0);
	}
	
	
	/**
	 * 
	 *通过步骤编号获取处理人用户组列表. 
	 * @param param
	 * @return List<Map<String, Object>>
	 * @throws DefinitionException
	 */
	@Override
	public List<Map<String, Object>> getClryhByzbh(Map<String, Object> param) throws DefinitionException {
		try {
			return workflowBZDAO.getClryhByzbh(param);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询处理人异常:"+param, e);
			throw new DefinitionException("查询处理人异常:"+param,e);
		}
	}

	
	/**
	 * 
	 *获取流程步骤列表. 
	 * @param param
	 * @return List<Map<String, Object>>
	 * @throws DefinitionException
	 */
	@Override
	public List<Map<String, Object>> getZlcBZlist(Map<String, Object> param) throws DefinitionException {
		try {
			return workflowBZDAO.getZlcBZlist(param);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "获取子流程编号异常:"+param, e);
			throw new DefinitionException("获取子流程编号异常:"+param,e);
		}
	}
	
	
	/**
	 * 获得步骤处理人脚本集合
	 * 
	 * @param param
	 *            参数
	 * @return 返回步骤处理人脚本
	 */
	@Override
	public PageInfo<Map<String, Object>> getBZClrJobList(Map<String, Object> param) throws DefinitionException {
		try {
			// Same Integer requirement for pageNum and pageSize as in getBZSqlList.
			Integer intPageNum = (Integer) param.get("pageNum");
			Integer intPageSize = (Integer) param.get("pageSize");
			DataHelper.startPage(intPageNum, intPageSize);
			List<Map<String, Object>> lstMap = workflowBZDAO.getBZClrJobList(param);
			return new PlatformPageInfo<Map<String, Object>>(lstMap);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "获取步骤处理人脚本异常:"+param, e);
			throw new DefinitionException("获取步骤处理人脚本异常:"+param,e);
		}
	}

	
	/**
	 * 
	 * 获得用户组科室关系
	 * 
	 * @param data
	 * @return 
	 * @throws DefinitionException
	 */
	@Override
	public PageInfo<Map<String, Object>> getClrYHZList(Map<String, Object> data) throws DefinitionException {
		try {
			DataHelper.startPage((Integer) data.get("pageNum"), (Integer) data.get("pageSize"));
			List<Map<String, Object>> lstMap = workflowBZDAO.getClrYHZList(data);
			return new PlatformPageInfo<Map<String, Object>>(lstMap);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "获取步骤处理人异常:"+data, e);
			throw new DefinitionException("获取步骤处理人异常:"+data,e);
		}
		
	}
	
	/**
	 * 
	 *获取流程动作列表. 
	 * @param data
	 * @return PageInfo<Map<String, Object>>
	 * @throws DefinitionException 
	 */
	@Override
	public PageInfo<Map<String, Object>> getBzdzlist(Map<String, Object> data) throws DefinitionException {
		try {
			DataHelper.startPage((Integer) data.get("pageNum"), (Integer) data.get("pageSize"));
			List<Map<String, Object>> lstMap = workflowBZDAO.getBzdzlist(data);
			return new PlatformPageInfo<Map<String, Object>>(lstMap);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "获取流程动作列表失败:"+data, e);
			throw new DefinitionException("获取流程动作列表失败:"+data,e);
		}
	}
	/**
	 * 
	 *保存定制动作. 
	 * @param param
	 */
	@Override
	public void saveDZ2BZ(Map<String, Object> param) {
		try {
			// BHList is a raw list of action ids matched against DZBH with equals, so the types
			// must match: a Long id never equals a String DZBH.
			List bhlist = (List) param.get("BHList");
			List<Map<String, Object>> dzList = new ArrayList<Map<String,Object>>();
			if(null != bhlist && bhlist.size()>0){
				//查询数据库已存在的定制动作集合
				List<Map<String, Object>> lstMap = workflowBZDAO.getBzdzlist(param);
				// Ids already stored are skipped, but repeats inside BHList itself are not merged:
				// ["x","x"] with no stored x yields two entries, each with its own GXBH.
				for (int i = 0; i < bhlist.size(); i++) {
					boolean isExist = false;//集合中是否已经存在要插入的数据
					for (Map<String, Object> m : lstMap) {
						if(bhlist.get(i).equals(m.get("DZBH"))){
							isExist = true;
							break;
						}
					}
					//如果不存在就将要对象添加至要插入得list中
					if(!isExist){
						Map<String, Object> dz = new HashMap<String, Object>();
						dz.put("GXBH", Toolkit.getID());
						dz.put("DZBH", bhlist.get(i));
						dzList.add(dz);
					}
				}
			}
			// DZList is always set, and it is empty when BHList is null or empty or every id
			// already exists. saveDZ2BZ is still called in those cases.
			param.put("DZList", dzList);
			workflowBZDAO.saveDZ2BZ(param);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "保存流程步骤信息异常:"+param, e);
			throw new DefinitionException("保存流程步骤信息异常:"+param,e);
		}
	}



	@Override
	public int updateBZClr(Map<String, Object> param, Map<String, Object> bzupdateMap)
			throws DefinitionException {
		try {
			// The dynamic form add uses param and runs before the step update, which uses
			// bzupdateMap.
			dynamicFormService.add(param);
			return workflowBZDAO.updateBZClr(bzupdateMap);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "更新步骤处理人信息:"+bzupdateMap, e);
			throw new DefinitionException("更新步骤处理人信息:"+bzupdateMap,e);
		}
	}
	
	
	@Override
	public List<Map<String, Object>> getWorkflowSteps(Map<String, Object> param)
			throws DefinitionException {
		// There is no try/catch here, so DAO exceptions propagate unwrapped.
		return workflowBZDAO.getWorkflowSteps(param);
	}

	
}
