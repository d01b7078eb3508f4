/*
 * Manages stored workflow definitions that are spread over many tables and keyed by a flow number.
 * It covers paged listing, a single insert, a cascading delete, export as a map from table name to
 * rows, import of such maps, and the drawing data (steps, relations, positions) used by the
 * graphical editor. Reads go through WorkflowDefineDAO and deletes by flow number through
 * WorkflowDeleteDAO. Import, save and step-insert writes go through IDynamicFormService, which
 * receives a params map whose "dynaform" entry carries table, info, primaryColumn, value or
 * Values. Failures are logged and rethrown as DefinitionException, except in insertLcbz and
 * readLcbzgxByBzbh, which return a fallback value.
 */
package com.fenrito.platform.workflow.definition.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.component.dynaform.service.IDynamicFormService;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.DateFormatUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.UserHelper;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepState;
import com.fenrito.platform.workflow.engine.WorkflowDefinitionCache;
import com.fenrito.platform.workflow.definition.dao.WorkflowDefineDAO;
import com.fenrito.platform.workflow.definition.dao.WorkflowDeleteDAO;
import com.fenrito.platform.workflow.definition.exception.DefinitionException;
import com.fenrito.platform.workflow.definition.service.IWorkflowDefineService;
import com.fenrito.platform.workflow.service.WorkflowUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkflowDefineService implements IWorkflowDefineService{

	/**
	 * Table names that the generic loop in insertWorkflowlist may write to; any other key in an
	 * imported map is skipped. These are the same eighteen names that queryWorkflowById uses as
	 * keys in its result.
	 */
	private static final Set<String> DEFINITION_TABLES = new HashSet<String>(Arrays.asList(
			"T_WORKFLOW_YWLCDY", "T_WORKFLOW_LCJTCX", "T_WORKFLOW_YWLCJTCXDY", "T_WORKFLOW_TZCL",
			"T_WORKFLOW_SQL_SCRIPT", "T_WORKFLOW_CLRDY", "T_WORKFLOW_LCBZDY", "T_WORKFLOW_LCBLDY",
			"T_WORKFLOW_SCQXDY", "T_WORKFLOW_QDQX", "T_WORKFLOW_QDRDY", "T_WORKFLOW_FJDY",
			"T_WORKFLOW_LCDYDZ", "T_WORKFLOW_BZDYDZ", "T_WORKFLOW_BZYFBZGX", "T_WORKFLOW_BZZLCDY",
			"T_WORKFLOW_BZZDYXX", "T_WORKFLOW_LCSTZB"));

	@Autowired
	private WorkflowDefineDAO workflowDefineDAO = null;
	
	@Autowired
	private WorkflowDeleteDAO workflowDeleteDAO;
	
	@Autowired
	private IDynamicFormService dynamicFormService = null;
	
	@Override
	public PageInfo<Map<String, Object>> queryWorkflowDefineList(Map<String, Object> param) throws DefinitionException {
		// A missing pageNum defaults to 1 and a missing pageSize also defaults to 1, so a map
		// without pageSize yields pages of a single row.
		Integer pageNum=(Integer) param.get("pageNum");
		Integer pageSize=(Integer) param.get("pageSize");
	    DataHelper.startPage(pageNum!=null?pageNum:1, pageSize!=null?pageSize:1);
	    // A failure is logged and rethrown as a DefinitionException.
	    try{
	    	// fillLike returns nothing, so it prepares the YWLX and LCMC filters inside param
	    	// itself before the map reaches the query.
	    	SQLUtils.fillLike(param, "YWLX");
	    	SQLUtils.fillLike(param, "LCMC");
	    	List<Map<String,Object>> lstMap = workflowDefineDAO.queryWorkflowDefineList(param);
	    	return new PlatformPageInfo<Map<String,Object>>(lstMap);
	    }catch(Exception e){
	    	LoggerUtil.error(getClass(), "获取流程定义失败", e);
	    	throw new DefinitionException("获取流程定义失败", e);
	    }
	}

	@Override
	public boolean insertDefinition(Map<String, Object> param) throws DefinitionException {
		// The raw map goes straight to the DAO. The result is true on success; any exception is
		// logged with the map's content and rethrown.
		try{
			workflowDefineDAO.insert(param);
			return true;
		}catch(Exception e){
			LoggerUtil.error(this.getClass(), "新增流程定义失败:"+param.toString(), e);
			throw new DefinitionException("新增流程定义失败/n"+param.toString(),e);			
		}
	}
	
	@Override
	public boolean deleteWorkflow(String flowType) throws DefinitionException {
		// Deletes every row tied to flowType: relation and child tables first, the step rows next,
		// the T_WORKFLOW_YWLCDY row last, and then the cached definition.
		try{
			workflowDeleteDAO.delDzwcqk(flowType);
			workflowDeleteDAO.delLclsbzgx(flowType);
			workflowDeleteDAO.delDqbzgx(flowType);
			workflowDeleteDAO.delLsbzydqgx(flowType);
			workflowDeleteDAO.delZbjdgx(flowType);
			workflowDeleteDAO.delLsbz(flowType);
			workflowDeleteDAO.delDqbz(flowType);
			workflowDeleteDAO.delLcblb(flowType);
			workflowDeleteDAO.delBzfj(flowType);
			workflowDeleteDAO.delGzlcsl(flowType);
			workflowDeleteDAO.delLcbldy(flowType);
			workflowDeleteDAO.delYwlcjtcxdy(flowType);
			workflowDeleteDAO.delScqxdy(flowType);
			workflowDeleteDAO.delQdqx(flowType);
			workflowDeleteDAO.delQdrdy(flowType);
			workflowDeleteDAO.delFjdy(flowType);
			workflowDeleteDAO.delBzdydz(flowType);
			workflowDeleteDAO.delLcdydz(flowType);
			workflowDeleteDAO.delBzyfbzgx(flowType);
			workflowDeleteDAO.delLcstzb(flowType);
			workflowDeleteDAO.delLcqdr(flowType);
			
			// CLRDYBH and BZBH values must be read before delLcbzdy removes the step rows, because
			// the list-based deletes below key on these values and not on flowType.
			List<Map<String, String>> bzbhInfos = workflowDeleteDAO.queryBzbhs(flowType);		
			workflowDeleteDAO.delLcbzdy(flowType);
			if(CollectionUtils.isNotEmpty(bzbhInfos)){
				List<String> clrdybhs = new ArrayList<String>();
				List<String> bzbhs = new ArrayList<String>();
				// Blank values are skipped and duplicates are kept. For example, two steps that
				// share one CLRDYBH put it into clrdybhs twice.
				for (Map<String, String> map : bzbhInfos) {
					String clrdybh = map.get("CLRDYBH");
					if (StringUtils.hasText(clrdybh)) {
						clrdybhs.add(clrdybh);
					}
					String bzbh = map.get("BZBH");
					if (StringUtils.hasText(bzbh)) {
						bzbhs.add(bzbh);
					}
				}
				// The list-based deletes run only with a non-empty list.
				if (CollectionUtils.isNotEmpty(clrdybhs)) {
					workflowDeleteDAO.delLcbzclry(clrdybhs);			
					workflowDeleteDAO.delClrdy(clrdybhs);
				}
				if (CollectionUtils.isNotEmpty(bzbhs)) {
					workflowDeleteDAO.delBzzlcdy(bzbhs);
					workflowDeleteDAO.delBzzdyxx(bzbhs);
				}
			}
			// The definition row is removed after every other row keyed by flowType.
			workflowDeleteDAO.delYwlcdy(flowType);
			
			// The cache is cleared only when every delete above has succeeded; if one throws, the
			// cached entry stays as it was.
			WorkflowDefinitionCache.getInstance().cleanCache(flowType);
			return true;
		}catch(Exception e){
			LoggerUtil.error(this.getClass(), "删除流程定义失败/n"+flowType.toString(), e);
			throw new DefinitionException("删除流程定义失败/n",e);			
		}
	}

	@Override
	public Map<String, Object> queryWorkflowById(String flowType) throws DefinitionException{
		// Builds an export map from table name to the rows of that table for flowType, using one
		// DAO query per table.
		try{
			Map<String, Object> definitionMap = new HashMap<String, Object>();
			// Only the SQL script query takes a parameter map; every other query takes flowType as
			// a string.
			Map<String,Object> param = new HashMap<String,Object>();
			param.put("flowType", flowType);
			
			List<Map<String,Object>> listYWLCDY = workflowDefineDAO.queryYWLCDYEntity(flowType);
			definitionMap.put("T_WORKFLOW_YWLCDY", listYWLCDY);
			List<Map<String,Object>> listLCJTCX = workflowDefineDAO.queryLCJTCXEntity(flowType);
			definitionMap.put("T_WORKFLOW_LCJTCX", listLCJTCX);
			List<Map<String,Object>> listYWLCJTCXDY = workflowDefineDAO.queryYWLCJTCXDYEntity(flowType);
			definitionMap.put("T_WORKFLOW_YWLCJTCXDY", listYWLCJTCXDY);
			List<Map<String,Object>> listTZCL = workflowDefineDAO.queryTZCLEntity(flowType);
			definitionMap.put("T_WORKFLOW_TZCL", listTZCL);
			List<Map<String, Object>> listSCRIPT = workflowDefineDAO.querySCRIPTEntity(param);
			definitionMap.put("T_WORKFLOW_SQL_SCRIPT", listSCRIPT);

			List<Map<String,Object>> listCLRDY = workflowDefineDAO.queryCLRDYEntity(flowType);
			definitionMap.put("T_WORKFLOW_CLRDY", listCLRDY);
			List<Map<String,Object>> listLCBZDYLCBH = workflowDefineDAO.queryLCBZDYLCBHEntity(flowType);
			definitionMap.put("T_WORKFLOW_LCBZDY", listLCBZDYLCBH);
			List<Map<String,Object>> listLCBLDYLCDYBH = workflowDefineDAO.queryLCBLDYLCDYBHEntity(flowType);
			definitionMap.put("T_WORKFLOW_LCBLDY", listLCBLDYLCDYBH);
			
			List<Map<String,Object>> listSCQXDY = workflowDefineDAO.querySCQXDYEntity(flowType);
			definitionMap.put("T_WORKFLOW_SCQXDY", listSCQXDY);
			List<Map<String,Object>> listQDQX = workflowDefineDAO.queryQDQXEntity(flowType);
			definitionMap.put("T_WORKFLOW_QDQX", listQDQX);
			List<Map<String,Object>> listQDRDY = workflowDefineDAO.queryQDRDYEntity(flowType);
			definitionMap.put("T_WORKFLOW_QDRDY", listQDRDY);
			List<Map<String,Object>> listFJDY = workflowDefineDAO.queryFJDYEntity(flowType);
			definitionMap.put("T_WORKFLOW_FJDY", listFJDY);
			List<Map<String,Object>> listLCDYDZ = workflowDefineDAO.queryLCDYDZEntity(flowType);
			definitionMap.put("T_WORKFLOW_LCDYDZ", listLCDYDZ);
			List<Map<String,Object>> listBZDYDZ = workflowDefineDAO.queryBZDYDZEntity(flowType);
			definitionMap.put("T_WORKFLOW_BZDYDZ", listBZDYDZ);
			
			List<Map<String,Object>> listBZYFBZGX = workflowDefineDAO.queryBZYFBZGXEntity(flowType);
			definitionMap.put("T_WORKFLOW_BZYFBZGX", listBZYFBZGX);
			
			List<Map<String, Object>> listBZZLCDY = workflowDefineDAO.queryBZZLCDYEntity(flowType);
			definitionMap.put("T_WORKFLOW_BZZLCDY", listBZZLCDY);
			List<Map<String, Object>> listBZZDYXX = workflowDefineDAO.queryBZZDYXXEntity(flowType);
			definitionMap.put("T_WORKFLOW_BZZDYXX", listBZZDYXX);
			
			List<Map<String,Object>> listLCSTZB = workflowDefineDAO.queryLCSTZBEntity(flowType);
			definitionMap.put("T_WORKFLOW_LCSTZB", listLCSTZB);
			
			return definitionMap;
		}catch(Exception e){
			LoggerUtil.error(getClass(), "获取流程[" + flowType + "]实例信息出错", e);
			throw new DefinitionException("获取流程[" + flowType + "]实例信息出错", e);
		}
	}

	/**
	 * Takes the table's records out of the map, so the generic loop in insertWorkflowlist does not
	 * insert them again. A record that fails is logged and aborts the import.
	 */
	private void insertTable(String tableName, Map<String, List<Map<String, Object>>> map) {
		List<Map<String, Object>> lstRecords = map.get(tableName);
		map.remove(tableName);
		if (!CollectionUtils.isEmpty(lstRecords)) {
			// curData and curDynaform are created once and reused for every record. Only info
			// changes between calls, so each add sees the current record.
			Map<String, Object> curData = new HashMap<String, Object>();
			Map<String, Object> curDynaform = new HashMap<String, Object>();
			for (Map<String, Object> mapRecode : lstRecords) {
				curData.put("dynaform", curDynaform);
				curDynaform.put("table", tableName);
				curDynaform.put("info", mapRecode);
				try {
					dynamicFormService.add(curData);
				} catch (Exception e) {
					LoggerUtil.error(getClass(), "流程导入：向表" + tableName + "插入数据时出现异常", e);
					throw new IllegalStateException("流程导入：向表" + tableName + "插入数据时出现异常", e);
				}
			}
		}
	}
	
	@Override
	public boolean insertWorkflowlist(List<Map<String, List<Map<String, Object>>>> lstMap) throws DefinitionException {
		try {
			// excludeTable is shared by all maps in lstMap and collects the names already handled
			// by insertTable.
			Set<String> excludeTable = new HashSet<String>();
			// Each element is one exported definition. It is skipped when its T_WORKFLOW_YWLCDY
			// list is empty or missing, or when its flow number already exists in the database, so
			// importing the same export twice adds nothing the second time.
			for (Map<String, List<Map<String, Object>>> map : lstMap) {
				String flowType = "";
				List<Map<String, Object>> flowList = map.get("T_WORKFLOW_YWLCDY");
				if (CollectionUtils.isEmpty(flowList)) {
					continue;
				}
				// flowType ends up as the LCBH of the last record in the list.
				for (Map<String, Object> mapRecode : flowList) {
					flowType = MapUtils.getString(mapRecode, "LCBH");
				}
				// With no LCBH the existence check is skipped and the definition is imported.
				if (StringUtils.isNotEmpty(flowType)) {
					List<Map<String, Object>> listYWLCDY = workflowDefineDAO.queryYWLCDYEntity(flowType);
					if (CollectionUtils.isNotEmpty(listYWLCDY)) {
						continue;
					}
				}
				 // T_WORKFLOW_QDQX rows are removed from the map and are never imported.
				 map.remove("T_WORKFLOW_QDQX");
				// These six tables are inserted first, in this fixed order, before the generic
				// loop; each insertTable call also removes its table from the map.
				insertTable("T_WORKFLOW_YWLCDY", map);
				excludeTable.add("T_WORKFLOW_YWLCDY");
				insertTable("T_WORKFLOW_LCJTCX", map);
				excludeTable.add("T_WORKFLOW_LCJTCX");
				insertTable("T_WORKFLOW_CLRDY", map);
				insertTable("T_WORKFLOW_LCBZDY", map);
				excludeTable.add("T_WORKFLOW_CLRDY");
				excludeTable.add("T_WORKFLOW_LCBZDY");
				insertTable("T_WORKFLOW_QDRDY", map);
				excludeTable.add("T_WORKFLOW_QDRDY");
				insertTable("T_WORKFLOW_LCSTZB", map);
				excludeTable.add("T_WORKFLOW_LCSTZB");
				// The remaining whitelisted tables are inserted in the map's own iteration order.
				for (Map.Entry<String, List<Map<String, Object>>> entry : map.entrySet()) {
					String tableName = entry.getKey();
					// Here, as in insertTable, a failed insert propagates. It aborts the rest
					// of the import with a DefinitionException, and rows already added stay in
					// place.
					if (excludeTable.contains(tableName) || !DEFINITION_TABLES.contains(tableName)) {
						continue;
					}
					List<Map<String, Object>> lstRecords = entry.getValue();
					if (!CollectionUtils.isEmpty(lstRecords)) {
						Map<String, Object> curData = new HashMap<String, Object>();
						Map<String, Object> curDynaform = new HashMap<String, Object>();
						for (Map<String, Object> mapRecode : lstRecords) {
							curData.put("dynaform", curDynaform);
							curDynaform.put("table", tableName);
							curDynaform.put("info", mapRecode);
							dynamicFormService.add(curData);
						}
					}
				}
			}
		} catch (Exception e) {
			// Both the IllegalStateException from insertTable and failures from dynamicFormService
			// end here, and the message includes the whole import list.
			LoggerUtil.error(getClass(), "导入流程定义失败" + lstMap.toString(), e);
			throw new DefinitionException("导入流程定义失败" + lstMap.toString(), e);
		}
		
		return true;
	}

	@Override
	public Map<String, List<Map<String, Object>>> readWorkflowInfo(String lcbh) throws DefinitionException{
		try{
			Map<String, List<Map<String, Object>>> workflowMap = new HashMap<String, List<Map<String, Object>>>();
		
			// Returns the drawing data of definition lcbh under the keys steps, relations and
			// positions.
			List<Map<String,Object>> listSteps = workflowDefineDAO.queryLCBZDYLCBHEntity(lcbh);
			List<Map<String,Object>> listBzgx = workflowDefineDAO.queryBZYFBZGXEntity(lcbh);
			// KZJB is removed from every relation row before it is returned.
			for (Map<String, Object> map : listBzgx) {
				map.remove("KZJB");
			}
			workflowMap.put("steps", listSteps);
			workflowMap.put("relations", listBzgx); 
			List<Map<String, Object>> listLcstzb = workflowDefineDAO.queryLCSTZBEntity(lcbh);
			workflowMap.put("positions", listLcstzb);
			return workflowMap;
		}catch(Exception e){
			LoggerUtil.error(getClass(), "读取工作流信息lcbh="+lcbh, e);
			throw new DefinitionException("读取工作流信息lcbh="+lcbh, e);
		}
	}
	
	@Override
	public Map<String, List<Map<String, Object>>> readWorkflowStepInfo(String lcbh, String lcslbh) throws DefinitionException {
		try{
			// Returns the same three lists as readWorkflowInfo, enriched with the state of
			// instance lcslbh: steps gain stepStatus and stepInfo, relations gain relationsStatus,
			// and relations_temp holds the send-back edges.
			List<Map<String, Object>> listBzgx = workflowDefineDAO.queryBZYFBZGXEntity(lcbh);
			for (Map<String, Object> map : listBzgx) {
				map.remove("KZJB");
			}

			List<Map<String,Object>> listSteps = workflowDefineDAO.queryLCBZDYLCBHEntity(lcbh);
			// Only the value lists of this map are read by the helpers below; the keys serve just
			// to reach them.
			Map<WorkflowStep, List<WorkflowStep>> steps = WorkflowUtils.getWorkflowSteps(lcslbh);
			// Both helpers change the DAO row maps in place, so the lists put into workflowMap
			// already carry the added keys.
			this.fillStepsInfo(listSteps, steps);
			this.fillRelationInfo(listBzgx, steps);
			
			Map<String, List<Map<String, Object>>> workflowMap = new HashMap<String, List<Map<String, Object>>>();
			workflowMap.put("steps", listSteps);
			workflowMap.put("relations", listBzgx); 
			List<Map<String, Object>> listLcstzb = workflowDefineDAO.queryLCSTZBEntity(lcbh);
			workflowMap.put("positions", listLcstzb);
			
			// relations_temp is null when the instance yields no steps.
			workflowMap.put("relations_temp", this.getSendBackInfo(steps));
			return workflowMap;
		}catch(Exception e){
			LoggerUtil.error(getClass(), "读取工作流信息lcbh="+lcbh+"，lcsllbh="+lcslbh, e);
			throw new DefinitionException("读取工作流信息lcbh="+lcbh+"，lcsllbh="+lcslbh, e);
		}
	}
	
	/**
	 * Groups the instance's master-processed step records by step definition id, then gives each
	 * definition row a stepStatus (0 with no records, 1 when a record is Underway, 2 otherwise)
	 * and, when that status is non-zero, attaches the records under stepInfo.
	 */
	private void fillStepsInfo(List<Map<String, Object>> stepDefInfo, Map<WorkflowStep, List<WorkflowStep>> steps){
		if( CollectionUtils.isEmpty(stepDefInfo) || CollectionUtils.isEmpty(steps) ){
			return ;
		}
		Map<String, List<Map<String, Object>>> stepInfoMap = new HashMap<String, List<Map<String,Object>>>();
		Map<String, Object> tempMap = null; 
		for(WorkflowStep stepKey: steps.keySet()){
			List<WorkflowStep> step = steps.get(stepKey);
			for(WorkflowStep stepVal: step){
				String key = stepVal.getStepDefId();
				// An entry is created for every step definition id that is seen, even when none of
				// its records is a master one; such an empty list still leads to status 2 and an
				// empty stepInfo.
				if ( null == stepInfoMap.get(key) ) {
					stepInfoMap.put(key, new ArrayList<Map<String, Object>>());
				}
				
				// Only master-processed records become display rows. BLYH and YBLYH hold user
				// display names looked up through UserHelper.
				if( stepVal.getProcessType().isMaster() ){
					tempMap = new HashMap<String, Object>();
					tempMap.put("BLYH", UserHelper.getUser(stepVal.getProcesser()).getYhmc());
					String originalProcesser = stepVal.getOriginalProcesser();
					if( StringUtils.hasText(originalProcesser) ){
						tempMap.put("YBLYH", UserHelper.getUser(originalProcesser).getYhmc());
					}
					WorkflowStepState stepState = stepVal.getState();
					// Underway and Finished each get their own label; every other state shows the
					// waiting label.
					String stepStatus = WorkflowStepState.Underway == stepState ? "正在办理" : WorkflowStepState.Finished == stepState ? "已办理" : "等待中";
					tempMap.put("BLZT", stepStatus);
					// stepState is a temporary key. getGraphicsStepStatus removes it from each
					// record it examines, and it stops at the first Underway record.
					tempMap.put("stepState", stepState);
					tempMap.put("BLYJ", stepVal.getDescription());
					tempMap.put("KSSJ", DateFormatUtils.format(stepVal.getBegin(), "yyyy-MM-dd HH:mm") );
					// WCSJ stays an empty string while the step has no end time.
					tempMap.put("WCSJ", null == stepVal.getEnd() ? "" : DateFormatUtils.format(stepVal.getEnd(), "yyyy-MM-dd HH:mm") );
					stepInfoMap.get(key).add(tempMap);
				}
			}
		}
		
		List<Map<String, Object>> stepInfo = null;
		int stepStatus = 0;
		for(Map<String, Object> map: stepDefInfo){
			stepInfo = stepInfoMap.get( MapUtils.getString(map, "BZBH") );
			// Example: a BZBH with records [Finished, Underway] gets 1, one with [Finished] gets
			// 2, and a BZBH with no entry gets 0 and no stepInfo.
			stepStatus = null == stepInfo ? 0 : this.getGraphicsStepStatus(stepInfo);
			map.put("stepStatus", stepStatus);
			if( 0 != stepStatus ){
				map.put("stepInfo", stepInfo);
			}
		}
	}
	
	/**
	 * Sets relationsStatus to 2 on a relation row when a master-processed step of the instance has
	 * the row's BZBH as its definition id and the row's FBZBH step as a parent; every other row
	 * gets 0.
	 */
	private void fillRelationInfo(List<Map<String, Object>> relations, Map<WorkflowStep, List<WorkflowStep>> steps){
		if( CollectionUtils.isEmpty(relations) || CollectionUtils.isEmpty(steps) ){
			return ;
		}
		// Edges are HashMaps holding exactly BZBH and FBZBH as strings, so set membership relies
		// on map equality. relLine below must be built with the same two keys for contains to
		// match.
		Set<Map<String, Object>> finishLine = new HashSet<Map<String,Object>>();
		for(WorkflowStep stepKey: steps.keySet()){
			List<WorkflowStep> stepVal = steps.get(stepKey);
			if( null == stepVal ){
				continue;
			}
			for (WorkflowStep workflowStep : stepVal) {
				if( workflowStep.getProcessType().isMaster() ){
					this.addFinishLine(finishLine, workflowStep);
				}
			}
			
		}
		
		Map<String, Object> relLine = null;
		for(Map<String, Object> relation: relations){
			relLine = new HashMap<String, Object>();
			relLine.put("BZBH", MapUtils.getString(relation, "BZBH"));
			relLine.put("FBZBH", MapUtils.getString(relation, "FBZBH"));
			int relationsStatus = finishLine.contains(relLine) ? 2 : 0;
			relation.put("relationsStatus", relationsStatus);
		}
	}
	
	/**
	 * Adds one child-to-parent edge per parent of step, keyed by step definition ids; a null step
	 * or a step without parents adds nothing.
	 */
	private void addFinishLine(Set<Map<String, Object>> finishLine, WorkflowStep step){
		if( null == step || CollectionUtils.isEmpty(step.getParents()) ){
			return ;
		}
		
		Map<String, Object> line;
		for (WorkflowStep parentStep : step.getParents()) {
			line = new HashMap<String, Object>();
			line.put("BZBH", step.getStepDefId());
			line.put("FBZBH", parentStep.getStepDefId());
			finishLine.add(line);
		}
	}
	
	/**
	 * Collects edges from every step whose generate type is sendback to each of its parents, then
	 * merges the duplicates. Returns null for an empty step map.
	 */
	private List<Map<String, Object>> getSendBackInfo(Map<WorkflowStep, List<WorkflowStep>> steps){
		if( CollectionUtils.isEmpty(steps) ){
			return null;
		}
		
		List<Map<String, Object>> relations = new ArrayList<Map<String,Object>>();
		for(WorkflowStep stepKey: steps.keySet()){
			List<WorkflowStep> step = steps.get(stepKey);
			for(WorkflowStep stepVal: step){
				if( "sendback".equals(stepVal.getGenerateType()) ){
					relations.addAll( this.getSendbackRelation(stepVal) );
				}
			}
		}
		return this.combineSendbackRelation(relations);
	}
	
	/**
	 * Merges relations that share BZBH and FBZBH. The first of each group keeps its entry and
	 * takes over the ortherTodo lists of the later ones, which are flagged needDelete and left out
	 * of the result.
	 */
	private List<Map<String, Object>> combineSendbackRelation(List<Map<String, Object>> relations){
		if( CollectionUtils.isEmpty(relations) ){
			return relations;
		}
		
		String bh, stepId, parentStepId, otherBh, otherStepId, otherParentStepId;
		for (Map<String, Object> relation : relations) {
			bh = MapUtils.getString(relation, "BH");
			stepId = MapUtils.getString(relation, "BZBH");
			parentStepId = MapUtils.getString(relation,  "FBZBH");
			
			for (Map<String, Object> other : relations) {
				otherBh = MapUtils.getString(other, "BH");
				otherStepId = MapUtils.getString(other, "BZBH");
				otherParentStepId = MapUtils.getString(other,  "FBZBH");
				
				// A pair is skipped when either side has already been absorbed, and a relation is
				// never merged with itself (same BH).
				if( MapUtils.getBoolean(other, "needDelete") || MapUtils.getBoolean(relation, "needDelete") ){
					continue;
				} else if( otherBh.equals(bh) ){
				} else if( !stepId.equals(otherStepId) || !parentStepId.equals(otherParentStepId) ){
				}else{
					// Example: relations A, B and C all run from step S to parent P. A absorbs B
					// and C, so the result holds only A, with three ortherTodo entries.
					other.put("needDelete", true);
					( (List<Map<String, Object>>)relation.get("ortherTodo") ).addAll((List<Map<String, Object>>) other.get("ortherTodo"));
				}
			}
		}
		
		// Only relations that were not flagged needDelete are kept, in their original order.
		List<Map<String, Object>> result = new ArrayList<Map<String,Object>>();
		for (Map<String, Object> map : relations) {
			if( !MapUtils.getBoolean(map, "needDelete") ){
				result.add(map);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns 1 as soon as a record is Underway and 2 otherwise, including for an empty list.
	 * Records after the first Underway one are not visited.
	 */
	private int getGraphicsStepStatus(List<Map<String, Object>> stepInfo){
		if( CollectionUtils.isNotEmpty(stepInfo) ){
			WorkflowStepState state;
			for (Map<String, Object> map : stepInfo) {
				state = (WorkflowStepState) map.get("stepState");
				map.remove("stepState");
				if( WorkflowStepState.Underway == state ){
					return 1;
				}
			}
		}
		return 2;
	}
	
	/**
	 * Builds one relation per parent of step, each with a fresh BH, isBackUp set to true and one
	 * ortherTodo entry holding the parent's end time and an action text naming the parent's
	 * processor and this step's description. Returns null when step or its parents are null.
	 */
	private List<Map<String, Object>> getSendbackRelation(WorkflowStep step){
		List<Map<String, Object>> relations = new ArrayList<Map<String,Object>>();
		if( null == step || null == step.getParents() ){
			return null;
		}
		
		for (WorkflowStep parentStep : step.getParents() ) {
			Map<String, Object> relation = new HashMap<String, Object>();
			relation.put("BH", Toolkit.getID());
			relation.put("BZBH", step.getStepDefId());
			relation.put("FBZBH", parentStep.getStepDefId());
			relation.put("isBackUp", true);
			List<Map<String, Object>> ortherTodo = new ArrayList<Map<String,Object>>();
			Map<String, Object> redo  = new HashMap<String, Object>();
			redo.put("dateTime", null == parentStep.getEnd() ? "" : DateFormatUtils.format(parentStep.getEnd(), "yyyy-MM-dd HH:mm"));
			redo.put("actions", UserHelper.getUser(parentStep.getProcesser()).getYhmc() + "退回至" + step.getDefinition().getStepDesc() );
			ortherTodo.add(redo);
			relation.put("ortherTodo", ortherTodo);
			
			relations.add(relation);
		}
		return relations;
	}

	@Override
	public boolean saveWorkflow(Map<String, Object> data) throws DefinitionException {
		try{
			// Syncs the edited drawing of definition lcbh in three phases: relations are compared
			// with the stored ones, submitted steps are updated and stored steps missing from the
			// submission are deleted, and positions are added or updated. params and dynaform are
			// reused by every service call, with their keys swapped between phases.
			List<Object> lstRelations = (ArrayList<Object>)data.get("relations");
			Map<String,Object> params = new HashMap<String,Object>();
			Map<String,Object> dynaform = new HashMap<String,Object>();
			params.put("dynaform", dynaform);
			
			List<Map<String, Object>> lstBzgx = workflowDefineDAO.queryBZYFBZGXEntity((String)data.get("lcbh"));
			List<String> toDelBzgxIds = new ArrayList<String>();
			// Each stored relation is matched against the submitted ones by FBZBH and BZBH. A
			// match is removed from lstRelations, so what remains is new, and each unmatched
			// stored row is marked for deletion by its BH. Example: stored A→B and B→C, submitted
			// A→B and C→D: B→C is deleted and C→D is added.
			for (Map<String, Object> objBzgx : lstBzgx) {
				String fbzbh = (String)objBzgx.get("FBZBH");
				String bzbh = (String)objBzgx.get("BZBH");
				String bh = (String)objBzgx.get("BH");
				boolean exists = false;
				// Scanning backwards lets remove(i) run inside the loop; each stored row consumes
				// at most one submitted entry.
				for(int i = lstRelations.size()-1;i >= 0; --i) {
					Map<String, String> mapInfo = (HashMap<String, String>)lstRelations.get(i);
					if(fbzbh.equals(mapInfo.get("FBZBH")) && bzbh.equals(mapInfo.get("BZBH"))) {
						exists = true;
						lstRelations.remove(i);
						break;
					}
				}
				if(!exists) {
					toDelBzgxIds.add(bh);
				}
			}
			dynaform.put("table", "T_WORKFLOW_BZYFBZGX");
			if(!CollectionUtils.isEmpty(toDelBzgxIds)) {
				dynaform.put("primaryColumn", "BH");
				// Values is a list of one-entry maps, each holding one key under "value".
				dynaform.put("Values", toDelBzgxIds.stream().map(v -> Collections.singletonMap("value", v)).collect(Collectors.toList()));
				dynamicFormService.deleteBatch(params);
			}
			for (Object object : lstRelations) {
				@SuppressWarnings("unchecked")
				Map<String, Object> mapInfo = (HashMap<String, Object>)object;
				// Each new relation gets a fresh UUID as BH and PXH 0.
				mapInfo.put("BH", Toolkit.getUUID());
				mapInfo.put("PXH", 0);
				dynaform.put("info", mapInfo);
				dynamicFormService.add(params);
			}
		
			// lstExistSteps starts as all stored steps. Each submitted BZBH removes its match,
			// which leaves the steps to delete.
			List<Map<String,Object>> lstExistSteps = workflowDefineDAO.queryLCBZDYLCBHEntity((String)data.get("lcbh"));
			List<Object> lstSteps = (ArrayList<Object>)data.get("steps");
			dynaform.put("table", "T_WORKFLOW_LCBZDY");
			dynaform.put("primaryColumn", "BZBH");
			for (Object object : lstSteps) {
				String curBzbh = (String)((Map<String,Object>)object).get("BZBH");
				// Each submitted step is written as an update of the row whose BZBH equals its
				// own.
				dynaform.put("value", curBzbh);
				dynaform.put("info", object);
				dynamicFormService.update(params);
				for (Map<String,Object> existStep : lstExistSteps) {
					if(((String)existStep.get("BZBH")).equals(curBzbh)) {
						// break follows the remove at once, so the for-each never continues over
						// the changed list.
						lstExistSteps.remove(existStep);
						break;
					}
				}
			}
			// Stored steps missing from the submission are deleted together with their dependent
			// rows. "info" and "value" are cleared first so the batch delete works only
			// from Values.
			if(!CollectionUtils.isEmpty(lstExistSteps)) {
				dynaform.remove("info");
				dynaform.remove("value");
				List<String> toDelStepsId = new ArrayList<String>();
				for (Map<String, Object> existStep : lstExistSteps) {
					toDelStepsId.add((String)existStep.get("BZBH"));
					// deleteInvalidStep clears each step's dependent rows before the steps
					// themselves are batch deleted.
					this.deleteInvalidStep((String)existStep.get("BZBH"));
				}
				dynaform.put("Values", toDelStepsId.stream().map(v -> Collections.singletonMap("value", v)).collect(Collectors.toList()));
				dynamicFormService.deleteBatch(params);
				dynaform.remove("Values");
			}
			
			// One timestamp serves as XGSJ for every position and as CJSJ for new ones.
			Date curDate = new Date();
			List<Map<String,Object>> lstPositions = (ArrayList<Map<String, Object>>)data.get("positions");
			dynaform.put("table", "T_WORKFLOW_LCSTZB");
			dynaform.put("primaryColumn", "BH");
			for (Map<String, Object> object : lstPositions) {
				dynaform.put("info", object);
				// ZSYS is rebuilt from the coordinates as a style string. For example, YZB 40 and
				// XZB 120 give TOP: 40px and LEFT: 120px.
				String zsys = "Z-INDEX: 999; BORDER-BOTTOM: 0px; POSITION: absolute; BORDER-LEFT: 0px; BORDER-TOP: 0px; TOP: " +
						object.get("YZB") + "px; CURSOR: n-resize; BORDER-RIGHT: 0px; LEFT: " + object.get("XZB") + "px";
				object.put("ZSYS", zsys);
				object.put("XGSJ", curDate);
				// A position without BH is new and is inserted with a fresh UUID; one with BH
				// updates the row with that BH.
				if(null == object.get("BH")) {
					object.put("BH", Toolkit.getUUID());
					object.put("CJSJ", curDate);
					dynamicFormService.add(params);
				}else {
					dynaform.put("value", object.get("BH"));
					dynamicFormService.update(params);
				}
			}	
			// This DAO call runs only after every position has been written.
			workflowDefineDAO.deleteLCSTZB((String)data.get("lcbh"));
			
		}catch(Exception e){
			LoggerUtil.error(getClass(), "保存流程绘制信息出错" + data.toString(), e);
			throw new DefinitionException("保存流程绘制信息出错" + data.toString(), e);
		}
		return true;
	}

	@Override
	public boolean insertLcbz(Map<String, Object> data, UserVO userVO) throws DefinitionException {
		// Creates one new step with a fresh BZBH and default flags, then its position row linked
		// to it by that BZBH. On failure it logs the error and returns false instead of throwing.
		try {
			Map<String,Object> step = (Map<String,Object>)data.get("step");
			Map<String,Object> params = new HashMap<String,Object>();
			Map<String,Object> dynaform = new HashMap<String,Object>();
			params.put("dynaform", dynaform);
			dynaform.put("table", "T_WORKFLOW_LCBZDY");
			dynaform.put("info", step);
			// The generated BZBH is used again below as the position's BZBH.
			String bzbh = Toolkit.getUUID();
			step.put("BZBH", bzbh);
			Date newDate = new Date();
			step.put("CJSJ", newDate);
			step.put("CJR", userVO.getYhmc());
			step.put("XGSJ", newDate);
			step.put("XGR", userVO.getYhmc());
			// Every flag starts as "0" except SFYX, which is "1"; both join types start as
			// FirstStepJoin.
			step.put("BZQX", "0");
			step.put("SFTXFZ", "0");
			step.put("SFYXQZ", "0");
			step.put("SFYXTH", "0");
			step.put("SFKYCH", "0");
			step.put("SFYXJB", "0");
			step.put("SFYXZDLZ", "0");
			step.put("SFKYHBBX", "0");
			step.put("SFZLCHBD", "0");
			step.put("SFKYCLWB", "0");
			step.put("SFKYJSLC", "0");
			step.put("SFYXFDX", "0");
			step.put("SFYXZDYLZ", "0");
			step.put("SFGLRW", "0");
			step.put("SFYXSJCL", "0");
			step.put("SFYX", "1");
			step.put("HBLX", "FirstStepJoin");
			step.put("ZLCHBLX", "FirstStepJoin");
			// If this insert fails, the position is never written.
			dynamicFormService.add(params);
			
			Map<String,Object> position = (Map<String,Object>)data.get("position");
			// The same params map is reused, and swapping table and info turns the second add into
			// the position insert.
			dynaform.put("table", "T_WORKFLOW_LCSTZB");
			dynaform.put("info", position);
			position.put("BH", Toolkit.getUUID());
			position.put("BZBH", bzbh);
			position.put("CJSJ", newDate);
			position.put("CJR", userVO.getYhmc());
			position.put("XGSJ", newDate);
			position.put("XGR", userVO.getYhmc());
			position.put("XZ", "RoundRect");
			// Same style string as in saveWorkflow, built from YZB and XZB.
			String zsys = "Z-INDEX: 999; BORDER-BOTTOM: 0px; POSITION: absolute; BORDER-LEFT: 0px; BORDER-TOP: 0px; TOP: " +
					position.get("YZB") + "px; CURSOR: n-resize; BORDER-RIGHT: 0px; LEFT: " + position.get("XZB") + "px";
			position.put("ZSYS", zsys);
			dynamicFormService.add(params);
			
		}catch (Exception e) {
			LoggerUtil.error(getClass(), "新增流程步骤和位置信息出错" + data.toString(), e);
			return false;
		}
		
		return true;
	}

	@Override
	public Map<String, Object> readLcbzgxByBzbh(Map<String, Object> params) throws DefinitionException {
		// Returns the first matching relation row. If there is none, or the query fails, it
		// returns an empty map; errors are only logged and never thrown.
		try {
			List<Map<String,Object>> lstMap = workflowDefineDAO.readLcbzgxByBzbh(params);
			if (!CollectionUtils.isEmpty(lstMap)) {
				return lstMap.get(0);
			}
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "根据流程父步骤编号和子步骤编号查询步骤关系" + params.toString(), e);
		}
		return new HashMap<String, Object>();
	}

	/**
	 * One dynaform map is reused for all deletes. value stays bzbh while table and key
	 * column change. T_WORKFLOW_BZFJDY and T_WORKFLOW_LSBZ key the step as BZDYBH, the others as
	 * BZBH.
	 */
	private void deleteInvalidStep(String bzbh){
		Map<String,Object> delBzDynaform = new HashMap<String,Object>();
		delBzDynaform.put("value",bzbh);
		Map<String,Object> delBzData = new HashMap<String,Object>();
		delBzDynaform.put("table", "T_WORKFLOW_BZDYDZ");
		delBzDynaform.put("primaryColumn", "BZBH");
		delBzData.put("dynaform", delBzDynaform);
		dynamicFormService.delete(delBzData);
		delBzDynaform.put("table", "T_WORKFLOW_BZFJDY");
		delBzDynaform.put("primaryColumn", "BZDYBH");
		delBzData.put("dynaform", delBzDynaform);
		dynamicFormService.delete(delBzData);
		delBzDynaform.put("table", "T_WORKFLOW_SQL_SCRIPT");
		delBzDynaform.put("primaryColumn", "BZBH");
		delBzData.put("dynaform", delBzDynaform);
		dynamicFormService.delete(delBzData);
		delBzDynaform.put("table", "T_WORKFLOW_BZZLCDY");
		delBzDynaform.put("primaryColumn", "BZBH");
		delBzData.put("dynaform", delBzDynaform);
		dynamicFormService.delete(delBzData);
		delBzDynaform.put("table", "T_WORKFLOW_BZZDYXX");
		delBzDynaform.put("primaryColumn", "BZBH");
		delBzData.put("dynaform", delBzDynaform);
		dynamicFormService.delete(delBzData);
		// The DAO delete runs before the T_WORKFLOW_LSBZ rows for this step are removed.
		workflowDeleteDAO.delBzlsgx(bzbh);
		delBzDynaform.put("table", "T_WORKFLOW_LSBZ");
		delBzDynaform.put("primaryColumn", "BZDYBH");
		delBzData.put("dynaform", delBzDynaform);
		dynamicFormService.delete(delBzData);
	}

}
