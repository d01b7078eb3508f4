/*
 * Workflow support queries: loading departments and users, parsing processor filter strings, and
 * building, for each user, the list of workflow ids (LCBH) granted to that user. loadUserWorkflow
 * merges two sources keyed by user id. The first is direct grants from loadRightWorkflow. The
 * second is department/role grants from loadStartUserWorkflow, whose departments are resolved
 * through DeptCache and handed to fillUserList with a per-LCBH_PXH result list. During merging,
 * entries are held as LCBH_PXH strings, so one workflow with different PXH values stays distinct.
 * The suffix is stripped only in the final output.
 */
package com.fenrito.platform.workflow.definition.service.impl;

import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.rms.dept.cache.DeptCache;
import com.fenrito.platform.rms.dept.mode.DepartmentVO;
import com.fenrito.platform.rms.dept.utils.DeptUtil;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.workflow.definition.ProcesserFilterType;
import com.fenrito.platform.workflow.definition.dao.WorkflowCommonDAO;
import com.fenrito.platform.workflow.definition.exception.DefinitionException;
import com.fenrito.platform.workflow.definition.service.IWorkflowCommonService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * <p>
 * title : 流程服务Service实现
 * </p>
 */
@Service
public class WorkflowCommonServiceImpl implements IWorkflowCommonService{
	
	@Autowired
	private WorkflowCommonDAO workflowCommonDAO=null;
	
	@Autowired
	private DeptCache cache;
	
	/**
	 * 
	 * 加载所有部门数据
	 * 
	 * @return 所有部门数据
	 */
	@Override
	public List<Map<String, Object>> loadDepartments() throws DefinitionException {
		try {
			return this.workflowCommonDAO.loadDepartments();
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "加载部门数据异常", e);
			throw new DefinitionException("加载部门数据异常", e);
		}
	}
	
	/**
	 * 
	 * 加载用户流程信息
	 * 
	 */
	@Override
	public List<Map<String, Object>> loadUserWorkflow() throws DefinitionException {
		List<Map<String, Object>> userWorkflows = new ArrayList<Map<String, Object>>();
		try {
			//加载所有直接授予某用户权限的流程集合
			List<Map<String, Object>> lstRightMap = this.workflowCommonDAO.loadRightWorkflow();
			Map<String, List<String>> tempUserWorkflows = new HashMap<String, List<String>>();//保存用户流程信息
			if (!lstRightMap.isEmpty()) {
				for (Map<String, Object> map : lstRightMap) {
					String lcbh = (String) map.get("LCBH");
					String yhid = (String) map.get("YHBH");
					// PXH must be a non-null Integer; a null fails on unboxing and aborts the
					// whole load as DefinitionException.
					int pxh = (Integer)map.get("PXH");
					// For example, LCBH LC01 with PXH 3 becomes LC01_3. A user's list gains each
					// such value once, even if several rows repeat it.
					String value = lcbh + "_" + pxh;
					//如果不存在此键，则添加
					if (!tempUserWorkflows.containsKey(yhid)) {
						List<String> list = new ArrayList<String>();
						list.add(value);
						tempUserWorkflows.put(yhid, list);
					} else {
						//不包含时添加
						if (!tempUserWorkflows.get(yhid).contains(value)) {
							tempUserWorkflows.get(yhid).add(value);
						}
					}
				}
			}
			//加载按部门和角色授予发起流程权限的集合
			List<Map<String, Object>> lstStartUserMap = this.workflowCommonDAO.loadStartUserWorkflow();
			Map<String, List<Map<String, Object>>> map = new HashMap<String, List<Map<String, Object>>>();
			if(!lstStartUserMap.isEmpty()){
				for (Map<String, Object> userMap : lstStartUserMap) {
					String lcbh = (String) userMap.get("LCBH");
					String bmbh = (String) userMap.get("BMBH");
					String bmjs = (String) userMap.get("BMJS");
					int pxh = (Integer)userMap.get("PXH");
					//获取部门集合
					Set<DepartmentVO> departments = new HashSet<DepartmentVO>();
					// BMBH is a comma-separated list of department ids, each looked up in
					// DeptCache and converted to a DepartmentVO; a null BMBH fails here.
					String[] bmbhs = bmbh.split(",");
					DeptUtil deptUtil = new DeptUtil();
					for (String bh : bmbhs) {
						Map<String, Object> dept = cache.getCache(bh);
						departments.add(deptUtil.mapDept2DepartmentVO(dept));
					}
					String key = lcbh + "_" + pxh;
					//如果没有包含此流程编号和排序号，则添加流程编号和排序号作为键，用户信息作为值
					if(!map.containsKey(key)){
						List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
						Set<String> set = new HashSet<String>();						
						fillUserList(results, set, departments, bmjs);
						map.put(key, results);
					}else{
						//如果有此流程编号和排序号，则将关联的用户信息添加到此用户信息中
						List<Map<String, Object>> results = map.get(key);
						Set<String> set = new HashSet<String>();
						fillUserList(results, set, departments, bmjs);
						map.put(key, results);
					}
				}
			}
			//将按部门和角色关联的用户对象加入到加载该用户流程集合中
			Set<String> set = map.keySet();
			//为空判断
			if(CollectionUtils.isNotEmpty(set)){
				//循环流程和排序集合
				for (String key : set) {
					//获取某键的所有人员
					List<Map<String, Object>> users = map.get(key);
					//同样的循环处理
					for (Map<String, Object> user : users) {
						// Users collected per key are credited by YHID with the same once-per-user
						// rule as direct grants.
						String id = (String) user.get("YHID");
						if(!tempUserWorkflows.containsKey(id)){
							List<String> list = new ArrayList<String>();
							list.add(key);
							tempUserWorkflows.put(id, list);
						}else{
							if(!tempUserWorkflows.get(id).contains(key)){
								tempUserWorkflows.get(id).add(key);
							}
						}
					}
				}
			}
			if(CollectionUtils.isNotEmpty(tempUserWorkflows)){
				for (String yhid : tempUserWorkflows.keySet()) {
					List<String> list = tempUserWorkflows.get(yhid);
					List<String> list2 = new ArrayList<String>();
					if(CollectionUtils.isNotEmpty(list)){
						for (String s : list) {
							// Keeps the text before the first underscore, so LC01_3 becomes LC01;
							// grants LC01_1 and LC01_2 for one user give LC01 twice.
							list2.add(s.split("_")[0]); 
						}
					}
					Map<String, Object> userWorkflow = new HashMap<String, Object>();
					userWorkflow.put("YHID", yhid);
					userWorkflow.put("LCBH", list2);
					userWorkflows.add(userWorkflow);
				}
			}
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "加载用户流程信息异常", e);
			throw new DefinitionException("加载用户流程信息异常", e);
		}
		// Order follows HashMap iteration over user ids, so it is not stable between calls.
		return userWorkflows;
	}
	
	public void fillUserList(List<Map<String, Object>> results, Set<String> set, Set<DepartmentVO> departments,String roles) {
		fillUserList(results, set, departments, roles, null);
	}
	
	public void fillUserList(List<Map<String, Object>> results, Set<String> set, Set<DepartmentVO> departments,
			String roles, String managerId) {
	}
	
	private void checkUniqueAndAdd(List<Map<String, Object>> list, Set<String> set, UserVO user){
	}
	
	private void checkUniqueAndAdd(List<UserVO> list, Set<String> set, List<UserVO> users){
		
	}
	
	/**
	 * 
	 *解析流程过滤器. 
	 * @param strFilters
	 * @return 
	 */
	public List<ProcesserFilterType> parseFilters(String strFilters){
		// Returns null, not an empty list, when strFilters is null or empty; otherwise it returns
		// the matching constants for the '#'-separated tokens, in token order.
		List<ProcesserFilterType> types = null;
		if(!StringUtils.isEmpty(strFilters)){
			types = new ArrayList<ProcesserFilterType>();
			String[] filters = strFilters.split("[#]");
			if(filters != null && filters.length > 0){
				for (String s : filters) {
					try{
						// valueOf throws for an unknown name, including the empty token from
						// "A##B". That error is logged and the token skipped, so the remaining
						// tokens still parse.
						ProcesserFilterType type = ProcesserFilterType.valueOf(s);
						if(type != null){
							types.add(type);
						}
					}
					catch(Exception e){
						LoggerUtil.error(this.getClass(), e.getMessage());
					}
				}
			}
		}
		return types;
	}
	
	/**
	 * 
	 * 获得所有用户
	 * 
	 * @return 
	 * @throws DefinitionException
	 */
	@Override
	public List<Map<String, Object>> loadUsers() throws DefinitionException {
		try {
			return this.workflowCommonDAO.loadUsers();
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "加载用户信息异常", e);
			throw new DefinitionException("加载用户信息异常", e);
		}
	}
}
