/*
 * Validates a workflow definition's steps, starters, processors and forms, and saves related
 * configuration rows through two DAOs and a dynamic form service. The bean is request-scoped
 * behind an interface proxy, so the workflow number and step list kept in fields last for one HTTP
 * request. initSteps must run before buildStepRelations and the check methods. It loads the
 * workflow's step maps, attaches each step's parent and child lists plus an isValid flag, and
 * stores them. buildStepRelations may then replace those links, and the checks read the stored
 * list to return error messages. The query methods pass through to the DAOs, while the save
 * methods insert, update or reconcile rows by building dynaform maps that name a table, primary
 * column, value and info record.
 */
package com.fenrito.platform.workflow.definition.service.impl;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.component.dynaform.service.IDynamicFormService;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.SQLUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.workflow.definition.WorkflowFormType;
import com.fenrito.platform.workflow.definition.dao.WorkflowConfigDAO;
import com.fenrito.platform.workflow.definition.dao.WorkflowDefineDAO;
import com.fenrito.platform.workflow.definition.exception.DefinitionException;
import com.fenrito.platform.workflow.definition.service.IWorkflowConfigService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;
import org.springframework.web.context.WebApplicationContext;

/**
 *
 * <pre>
 * Title:工作流定义类
 * </pre>
 *
 */
@Service
@Scope(value = WebApplicationContext.SCOPE_REQUEST, proxyMode = ScopedProxyMode.INTERFACES)
public class WorkflowConfigService implements IWorkflowConfigService {
	@Autowired
	private WorkflowDefineDAO workflowDefineDAO = null;

	@Autowired
	private WorkflowConfigDAO workflowConfigDAO = null;
	
    /**
     * In this class every call to this service gets a map whose dynaform entry names the table
     * and, as needed, primaryColumn with value, Values for a batch delete, or the info record to
     * write.
     */
    @Autowired
    private IDynamicFormService dynamicFormService = null;

	/**
	 * Workflow number set by either initSteps and read by getWorkflowStepsInfo, checkStartInfo,
	 * checkWorkflowForms and the form helpers; it stays null until initSteps runs in the same
	 * request.
	 */
	private String lcbh = null;

	/**
	 * 该流程拥有的步骤列表
	 */
	private List<Map<String, Object>> lstSteps;

	/**
	 * 传入流程编号,初始化流程步骤列表
	 */
	@Override
	public void initSteps(String lcbh) throws DefinitionException {
		try {
			// Stored before the load because getWorkflowStepsInfo queries by this field rather
			// than by a parameter.
			this.lcbh = lcbh;
			List<Map<String, Object>> steps = getWorkflowStepsInfo();
			if (!CollectionUtils.isEmpty(steps)) {
				// 默认所有步骤有效
				for (Map<String,Object> map : steps) {
					// getStartSteps, getEndSteps and the check methods cast isValid to Boolean, so
					// each stored step must carry this key.
					map.put("isValid", true);
				}
			}

			this.lstSteps = steps;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "获取流程" + lcbh + "的步骤信息异常", e);
			// The exception wraps the cause; lcbh has already been replaced at this point, while
			// lstSteps keeps its previous value.
			throw new DefinitionException("获取流程" + lcbh + "的步骤信息异常", e);
		}
	}


	/**
	 * 传入流程编号,及修改后的流程步骤信息,初始化获得最新的流程步骤信息 子流程 在isValid中表示是否有效
	 */
	@Override
	public void initSteps(String lcbh, List<Map<String, Object>> validSteps) throws DefinitionException {
		try {
			this.lcbh = lcbh;
			// 获取编辑后有效的步骤
			List<String> stepsBh = new ArrayList<String>();
			// Only entries with a non-empty BZBH count; a null or empty validSteps leaves this
			// list empty, which marks every stored step invalid below.
			if (!CollectionUtils.isEmpty(validSteps)) {
				for (Map<String,Object> map : validSteps) {
					if (StringUtils.isNotEmpty(map.get("BZBH"))) {
						stepsBh.add((String) map.get("BZBH"));
					}
				}
			}

			// 获取所有步骤信息,设置父步骤和子步骤
			List<Map<String, Object>> steps = getWorkflowStepsInfo();

			// 设置所有步骤是否有效
			if (!CollectionUtils.isEmpty(steps)) {
				for (Map<String,Object> map : steps) {
					// 如果需要修改的步骤实体中包括当前步骤,设置为有效
					if (CollectionUtils.contains(stepsBh.iterator(), map.get("BZBH"))) {
						map.put("isValid", true);
					}
					// 否则设置所有步骤为无效(删除的步骤)
					else {
						map.put("isValid", false);
					}
				}
			}

			this.lstSteps = steps;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "获取流程" + lcbh + "的步骤信息异常", e);
			throw new DefinitionException("获取流程" + lcbh + "的步骤信息异常", e);
		}
	}

	/**
	 * 构建步骤之间的关系
	 */
	@Override
	public void buildStepRelations(List<Map<String, Object>> relations) throws DefinitionException {
	    // 初始化步骤 && 构件关联关系存在 则进行初始化
        if (CollectionUtils.isNotEmpty(this.lstSteps) && CollectionUtils.isNotEmpty(relations)) {
            // Reached only when steps are loaded and relations are given; otherwise the links from
            // getWorkflowStepsInfo stay as they are. This map is keyed by parent step number and
            // lists child references shaped as {BZBH: child}. parentSteps is the reverse index,
            // keyed by child.
            Map<String, List<Map<String,Object>>> sonSteps = new HashMap<String, List<Map<String,Object>>>();
            Map<String, List<Map<String,Object>>> parentSteps = new HashMap<String, List<Map<String,Object>>>();
            
            String parentStep = "";
            String sonStep = "";
            for (Map<String,Object> rel : relations) {
                parentStep = MapUtils.getString(rel, "FBZBH");
                sonStep = MapUtils.getString(rel, "BZBH");
                // Relations missing either end are skipped; a repeated relation is added twice, so
                // a step can list the same neighbour more than once.
                if (StringUtils.isNotEmpty(parentStep) && StringUtils.isNotEmpty(sonStep)) {
                    if (null == parentSteps.get(sonStep)) {
                        parentSteps.put(sonStep, new ArrayList<Map<String,Object>>());
                    }
                    Map<String,Object> parentRel = new HashMap<String, Object>();
                    parentRel.put("BZBH", parentStep);
                    parentSteps.get(sonStep).add(parentRel);
                    
                    if (null == sonSteps.get(parentStep)) {
                        sonSteps.put(parentStep, new ArrayList<Map<String,Object>>());
                    }
                    Map<String,Object> sonRel = new HashMap<String, Object>();
                    sonRel.put("BZBH", sonStep);
                    sonSteps.get(parentStep).add(sonRel);
                }
            }
            
            String bzbh = "";
            for (Map<String, Object> map : this.lstSteps) {
                // Each step's links are reset to null first, so links loaded from the database are
                // replaced, not merged. Example: relations A→B and A→C give A sonSteps [B, C] with
                // null parents, and give B and C parentSteps [A] with null sons.
                map.put("sonSteps", null);
                map.put("parentSteps", null);
                bzbh = MapUtils.getString(map, "BZBH");
                if (CollectionUtils.isNotEmpty(sonSteps.get(bzbh))) {
                    map.put("sonSteps", sonSteps.get(bzbh));
                }
                if (CollectionUtils.isNotEmpty(parentSteps.get(bzbh))) {
                    map.put("parentSteps", parentSteps.get(bzbh));
                }
            }
        }
	}

	/**
	 * 检查是否设置启动人信息
	 */
	@Override
	public String checkStartInfo() throws DefinitionException {
		try {
			String message = null;
			// 查询启动权限信息
			List<Map<String,Object>> lstQDQX = workflowDefineDAO.queryQDQXEntity(this.lcbh);
			// 查询启动人信息
			List<Map<String,Object>> lstQDRDY = workflowDefineDAO.queryQDRDYEntity(this.lcbh);
			// 查询流程启动人
			List<Map<String,Object>> lstLCQDR = workflowDefineDAO.queryLCQDREntity(this.lcbh);
			// The message is produced only when all three queries come back empty; a non-empty
			// result from any one of them passes, and the method returns null.
			if (CollectionUtils.isEmpty(lstQDRDY) && CollectionUtils.isEmpty(lstQDQX) 
			        && CollectionUtils.isEmpty(lstLCQDR)) {
				message = "尚未设置流程[" + this.lcbh + "]的启动信息,流程将无法启动;";
			}
			return message;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "检查是否设置启动信息异常", e);
			throw new DefinitionException("检查是否设置启动信息异常", e);
		}
	}

	/**
	 * 获取流程的步骤信息
	 */
	private List<Map<String, Object>> getWorkflowStepsInfo() throws Exception {
		// Each step then costs two more queries, one for children and one for parents, so a
		// workflow with N steps issues 2N + 1 queries.
		List<Map<String, Object>> lstMap = workflowDefineDAO.queryLCBZDYLCBHEntity(this.lcbh);
		// 每个步骤设置自己的子步骤 和 父步骤
		if (!CollectionUtils.isEmpty(lstMap)) {
			// One params map is reused: BZBH is overwritten for each step, and isSon flips between
			// true and false to select children or parents in queryWorkStepGxByBh.
			Map<String,Object> params = new HashMap<String, Object>();
			for (Map<String,Object> map : lstMap) {
				params.put("BZBH", map.get("BZBH"));
				params.put("isSon", true);
				// 获得该步骤的所有子步骤
				List<Map<String, Object>> lstSons = workflowDefineDAO.queryWorkStepGxByBh(params);
				params.put("isSon", false);
				// 获得该步骤的所有父步骤
				List<Map<String, Object>> lstParents = workflowDefineDAO.queryWorkStepGxByBh(params);
				// The keys are set only for non-empty results, so an absent key, read as null,
				// means no children or no parents in the later checks.
				if (!CollectionUtils.isEmpty(lstSons)) {
					map.put("sonSteps", lstSons);
				}
				if (!CollectionUtils.isEmpty(lstParents)) {
					map.put("parentSteps", lstParents);
				}
			}
		}
		return lstMap;
	}

	/**
	 * 获取所有有效的起始步骤(没有父步骤的步骤)
	 */
	private List<Map<String,Object>> getStartSteps() {
		List<Map<String,Object>> lstStartSteps = new ArrayList<Map<String,Object>>();
		// 获取所有的起始步骤
		for (Map<String,Object> map : this.lstSteps) {
			// A start step is valid and has no parents: the key is absent, set to null by
			// buildStepRelations, or holds an empty list. lstSteps must have been filled by
			// initSteps.
			if ((Boolean) map.get("isValid") && (null == map.get("parentSteps") || CollectionUtils.isEmpty((List<Map<String,Object>>)map.get("parentSteps")))){
				lstStartSteps.add(map);
			}
		}
		return lstStartSteps;
	}
	
	/**
	 * 获取所有有效的结束步骤(没有子步骤的步骤)
	 */
	private List<Map<String,Object>> getEndSteps() {
		List<Map<String,Object>> lsteEndSteps = new ArrayList<Map<String,Object>>();
		for (Map<String,Object> map : this.lstSteps) {
			// Mirrors getStartSteps on sonSteps: a valid step with no children is treated as an
			// end step.
			if ((Boolean) map.get("isValid") && (null == map.get("sonSteps") || CollectionUtils.isEmpty((List<Map<String,Object>>)map.get("sonSteps")))){
				lsteEndSteps.add(map);
			}
		}
		return lsteEndSteps;
	}

	
	/**
	 * 检查流程中的步骤,必须有一个流程起始步骤
	 * 若存在多个起始步骤,那多个起始步骤中最多有一个有可以接收子步骤
	 * @return-- 返回若干个错误信息，若全部通过，则返回空
	 */
	@Override
	public List<String> checkStepsInfo() throws DefinitionException {
		try {
			List<String> message = new ArrayList<String>();
			if (!CollectionUtils.isEmpty(this.lstSteps)) {
				List<Map<String,Object>> lstStartSteps = getStartSteps();
				List<Map<String,Object>> lsteEndSteps = getEndSteps();
				if (CollectionUtils.isEmpty(lstStartSteps)) {
					message.add("该流程[" + this.lcbh + "]未设置起始步骤信息，请检查流程的逻辑性;");
				}
				// 若存在多个起始步骤,那多个起始步骤中最多有一个有可以接收子步骤
				if (lstStartSteps.size() > 1) {
					// Counts only the start steps that have children. Example: three start steps,
					// two of them with children, give first = 2 and one message naming those two
					// and reporting 3 start steps.
					int first = 0;
					StringBuffer name = new StringBuffer();
					for (Map<String,Object> startMap : lstStartSteps) {
						if (null != startMap.get("sonSteps")) {
							name.append(startMap.get("BZMC") + "  ");
							first++;
						}
					}
					if (first > 1) {
						message.add("该流程[" + this.lcbh + "]设置[" + name + "]" + (lstStartSteps.size()) + "个起始步骤信息，请检查流程的逻辑性;");
					}
				}
				
				if (CollectionUtils.isEmpty(lsteEndSteps)) {
				    message.add("该流程[" + this.lcbh + "]未设置结束步骤信息，请检查流程的逻辑性;");
				}
				
				// The per-step checks run only when the structural checks found nothing, so a
				// workflow lacking start or end steps reports just those problems.
				if (CollectionUtils.isEmpty(message)) {
					for (Map<String,Object> map : this.lstSteps) {
						if (!(Boolean) map.get("isValid")) {
							continue;
						}
						// Both loaders leave the key null when its list would be empty, so this
						// catches a valid step with no links in either direction.
						if (null == map.get("sonSteps") && null == map.get("parentSteps")) {
							message.add("步骤[" + map.get("BZMC") + "]为孤立步骤未进行关联，请检查流程的逻辑性;");
						}
						// 每一个步骤都配置步骤期限和期限单位
						if (StringUtils.isEmpty(map.get("BZQX")) || StringUtils.isEmpty(map.get("QXDW"))) {
							message.add("步骤[" + map.get("BZMC") + "]未设置步骤期限信息，请检查流程的步骤信息;");
						}
					}
				}
			}
			else {
				// A workflow with no steps gets only this message, and the start, end and per-step
				// checks are skipped.
				message.add("该流程[" + this.lcbh + "]未设置步骤信息，无法获取步骤列表;");
			}

			return message;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "检查流程是否设置起始步骤异常", e);
			throw new DefinitionException("检查流程是否设置起始步骤异常", e);
		}
	}
	
	
	/**
	 * 检查流程是否设置可以结束流程的步骤信息 且，所有需要启动处理人的步骤，都有处理人的定义
	 */
	@Override
	public List<String> checkStepsProcessor() throws DefinitionException {
		try {
			List<String> message = new ArrayList<String>();

			// The lookup map for T_WORKFLOW_CLRDY keyed by DYBH is built once; only value changes
			// for each step before the get call.
			Map<String, Object> paramCLRDY = new HashMap<String, Object>();
			Map<String, Object> dynaform = new HashMap<String, Object>();
			paramCLRDY.put("dynaform", dynaform);
			dynaform.put("table", "T_WORKFLOW_CLRDY");
			dynaform.put("primaryColumn", "DYBH");

			boolean canFinishWorkflow = false;
			// Iterates lstSteps directly, so initSteps must have run earlier in this request.
			for (Map<String,Object> map : this.lstSteps) {
				if (!(Boolean) map.get("isValid")) {
					continue;
				}

				Map<String, Object> mapClrdy = null;
				if (null != map.get("CLRDYBH")) {
					dynaform.put("value", map.get("CLRDYBH"));
					mapClrdy = dynamicFormService.get(paramCLRDY);
				}
				// Only the Groups and Select modes are counted, each by its own DAO query; other
				// modes pass without a count. Example: mode Select with a count of 0 from
				// getLCBZCLRYCountInZDYH adds a message for that step.
				if (mapClrdy != null && StringUtils.isNotEmpty(MapUtils.getString(mapClrdy, "CLRXZFS"))) {
					int num = 0;
					boolean judge = false;
					if ("Groups".equals(mapClrdy.get("CLRXZFS"))) {
						judge = true;
						num = workflowDefineDAO.getLCBZCLRYCount((String) mapClrdy.get("DYBH"));
					}
					else if ("Select".equals(mapClrdy.get("CLRXZFS"))) {
						judge = true;
						num = workflowDefineDAO.getLCBZCLRYCountInZDYH((String) mapClrdy.get("DYBH"));
					}
					
					if (judge && num == 0) {
						message.add("步骤[" + map.get("BZMC") + "]未设置具体的处理人信息;\n");
					}
				} 
				// 没有子步骤的步骤可以不设置处理人
				else if (null != map.get("sonSteps")) {
					// Reached when the step has no CLRDYBH, its definition is not found, or
					// CLRXZFS is empty.
					message.add("步骤[" + map.get("BZMC") + "]未设置处理人信息;\n");
				}

				// One valid step with SFKYJSLC equal to "1" is enough for the finish check;
				// invalid steps were skipped above, so they never satisfy it.
				if ("1".equals((String) map.get("SFKYJSLC"))) {
					canFinishWorkflow = true;
				}
			}

			if (!canFinishWorkflow) {
				message.add("该流程未设置可以结束的步骤;\n");
			}

			return message;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "检查流程处理人信息异常", e);
			throw new DefinitionException("检查流程处理人信息异常", e);
		}
	}


	/**
	 * 检查流程业务定义中配置的表单信息是否是完整
	 */
	@Override
	public List<String> checkWorkflowForms() throws DefinitionException {
		try {
			List<String> messages = new ArrayList<String>();
			
			// 查询流程业务定义是否存在,不存在不检查表单信息是否完整
			List<Map<String, Object>> lstYWLCDY = workflowDefineDAO.queryYWLCDYEntity(this.lcbh);
			// 当前流程定义
			Map<String, Object> curDefinition = null;
			// With no business workflow definition the form checks are skipped and an empty list
			// is returned.
			if (CollectionUtils.isEmpty(lstYWLCDY)) {
			    return messages;
			}
			
			// When several definition rows are returned, only the first is checked.
			curDefinition = lstYWLCDY.get(0);
			
			// 检查启动页面信息是否完整
			String startType = (String) curDefinition.get("QDYMLX");
			// Start and render page types are checked independently; only the value FORM triggers
			// a check.
			String indexType = (String) curDefinition.get("XRYMLX");

			/**
			 * 检查启动页面的表单元素是否完整
			 */
			if ("FORM".equals(startType)) {
				String message = checkStartForm();
				// The helpers return an empty string on success, so nothing is added then.
				if (!StringUtils.isEmpty(message)) {
					messages.add(message);
				}
			}
			
			// 检查渲染页面信息是否完整,渲染页面必须配置表单信息的属性，不然无法获取具体的数据
			if ("FORM".equals(indexType)) {
				String message = checkIndexForm();
				if (!StringUtils.isEmpty(message)) {
					messages.add(message);
				}
			}

			return messages;
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "检查流程表单信息是否完整异常", e);
			throw new DefinitionException("检查流程表单信息是否完整异常", e);
		}
	}
	
	/**
	 * 检查启动页面的表单元素是否完整
	 */
	private String checkStartForm() {
		// Reads the form field links registered for this workflow under the WORKFLOW_START form
		// type.
		List<Map<String, Object>> lstMap = workflowDefineDAO.queryLCBDGX(WorkflowFormType.WORKFLOW_START.toString(), this.lcbh);
		if (CollectionUtils.isEmpty(lstMap)) {
			return "流程定义的启动页面类型为FORM表单,但没有设置关联的表单字段信息!";
		}
		
		boolean businessIdSetted = false;
		boolean workflowIdSetted = false;
		boolean dwmcSetted = false;
		
		// Each link maps one workflow attribute named in LCZD; other attributes are ignored, and
		// repeats only set the same flag again.
		for (Map<String,Object> map : lstMap) {
			String field = (String) map.get("LCZD");
			if ("businessId".equals(field)) {
				businessIdSetted = true;
			}
			else if ("workflowId".equals(field)) {
				workflowIdSetted = true;
			}
			else if ("dwmc".equals(field)) {
				dwmcSetted = true;
			}
		}
		
		// 三个属性都已设置则验证通过
		if (businessIdSetted && workflowIdSetted && dwmcSetted) {
			return "";
		}
		
		StringBuffer message = new StringBuffer();
		message.append("流程定义的启动页面类型为FORM表单,但没有为流程以下属性设置关联字段:[");
		if (!businessIdSetted) {
			message.append("businessId,");
		}
		
		if (!workflowIdSetted) {
			message.append("workflowId,");
		}
		
		if (!dwmcSetted) {
			message.append("dwmc,");
		}
		
		// At least one flag is false when this line runs, so a trailing comma exists to remove.
		// Example: with only businessId linked, the brackets end up holding workflowId,dwmc.
		message.deleteCharAt(message.length()-1);
		
		message.append(']');
		
		return message.toString();
	}
	
	/**
	 * 检查渲染页面信息是否完整,渲染页面必须配置表单信息的属性，不然无法获取具体的数据
	 */
	private String checkIndexForm() {
		List<Map<String, Object>> lstMap = workflowDefineDAO.queryRenderPages(this.lcbh);
		if (CollectionUtils.isEmpty(lstMap)) {
			return "流程定义的渲染页面类型为FORM表单,但没有设置关联显示的字段信息!";
		}
		
		// Any render page row passes; the rows' content is not inspected.
		return "";
	}

	@Override
	public List<Map<String, Object>> queryClrList(String dybh) throws DefinitionException {
		try {
			return workflowConfigDAO.queryClrList(dybh);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "获取处理人信息失败", e);
			// The log keeps the cause, but the thrown exception carries only the message; the
			// pass-through queries down to queryStepList follow the same pattern.
			throw new DefinitionException("获取处理人信息失败");
		}
	}

	@Override
	public List<Map<String, Object>> queryUserList(String dybh) throws DefinitionException {
		try {
			return workflowConfigDAO.queryUserList(dybh);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "获取处理人信息失败", e);
			throw new DefinitionException("获取处理人信息失败");
		}
	}

	@Override
	public List<Map<String, Object>> queryScriptList(String jbbh) throws DefinitionException {
		try {
			return workflowConfigDAO.queryScriptList(jbbh);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询脚本信息失败", e);
			throw new DefinitionException("查询脚本信息失败");
		}
	}

	@Override
	public List<Map<String, Object>> queryLCDYDZEntity(String flowType) throws DefinitionException {
		try {
			return workflowDefineDAO.queryLCDYDZEntity(flowType);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询动作信息", e);
			throw new DefinitionException("查询动作信息");
		}
	}

	@Override
	public List<Map<String, Object>> queryBZDYDZList(String bzbh) throws DefinitionException {
		try {
			return workflowConfigDAO.queryBZDYDZList(bzbh);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询流程动作列表失败", e);
			throw new DefinitionException("查询流程动作列表失败");
		}
	}
	
	@Override
	public List<Map<String, Object>> queryLCTYDZList(Map<String, Object> param) throws DefinitionException {
		try {
			// The caller's own map is passed, so whatever fillLike does to DZMC and SFYX stays
			// visible to the caller after this query.
			SQLUtils.fillLike(param, "DZMC");
			SQLUtils.fillLike(param, "SFYX");
			return workflowConfigDAO.queryLCTYDZList(param);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "查询流程通用动作", e);
			throw new DefinitionException("查询流程通用动作");
		}
	}

	@Override
	public List<Map<String, Object>> queryAttchemntList(Map<String, Object> param) throws DefinitionException {
		try {
			return workflowConfigDAO.queryAttchemntList(param);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "根据流程编号查询附件信息", e);
			throw new DefinitionException("根据流程编号查询附件信息");
		}
	}
	
	@Override
	public List<Map<String, Object>> queryStepList(Map<String, Object> param) throws DefinitionException {
		try {
			return workflowConfigDAO.queryStepList(param);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "根据流程编号查询步骤列表", e);
			throw new DefinitionException("根据流程编号查询步骤列表");
		}
	}

	/*
	 * 保存启动人定义: BMBH为'ORG'的记录对应全部部门,
	 * 其余按部门保存; 新增缺少的角色记录, 删除不再选择的角色记录
	 */
	@Override
    public boolean saveOrgEntitys(Map<String, Object> param, String userName)
            throws DefinitionException {
	   try {
	        // orgjs holds '#'-separated role values, and each one becomes a row whose BMBH is ORG.
	        String orgjs = (String) param.get("orgjs");
	        String lcbh = (String) param.get("lcbh");
	        // One timestamp is shared by every record created in this call.
	        Date curDate = new Date();
	        List<Map<String,Object>> toAddJss = new ArrayList<Map<String,Object>>();
	        List<String> toDelJss = new ArrayList<String>();
	        
	        Map<String,Object> paramOrg = new HashMap<String,Object>();
	        paramOrg.put("BMBH", "ORG");
	        paramOrg.put("LCBH", lcbh);
	        // The stored ORG rows. Each role matched below is removed from this list, so the rows
	        // left afterwards are scheduled for deletion.
	        List<Map<String, Object>> lstOrgMap = workflowConfigDAO.queryOrgUserList(paramOrg);
	        if (StringUtils.isNotEmpty(orgjs)) {
	            String[] orgjsArr = orgjs.split("#");
	            for (String strJS : orgjsArr) {
	                boolean exists = false;
	                // Iterating backwards lets rows be removed by index without skipping the next
	                // one; every row with the matching role is removed, not only the first.
	                for (int i = lstOrgMap.size() - 1; i >= 0 ; i--) {
	                    String bmjs = (String) lstOrgMap.get(i).get("BMJS");
	                    if (bmjs != null && bmjs.equals(strJS)) {
	                        lstOrgMap.remove(i);
	                        exists = true;
	                    }
	                }
	                
	                // Example: stored roles R1 and R2 with orgjs R2#R3 keep R2, queue R3 for
	                // insert and leave R1 to be deleted. A repeated role such as R3#R3 with no
	                // stored R3 is queued twice, because nothing is removed for it.
	                if (!exists) {
	                    Map<String,Object> map = new HashMap<String,Object>();
	                    map.put("BH", Toolkit.getUUID());
	                    map.put("LCBH", lcbh);
	                    map.put("BMBH", "ORG");
	                    map.put("BMJS", strJS);
                        map.put("CJR", userName);
                        map.put("CJSJ", curDate);
                        map.put("XGR", userName);
                        map.put("XGSJ", curDate);
                        toAddJss.add(map);
	                }
	            }
	        }
	        // An empty or null orgjs skips the loop above, so every stored ORG row is deleted
	        // here.
	        for (Map<String,Object> orgMap : lstOrgMap) {
	            toDelJss.add((String)orgMap.get("BH"));
	        }
	        
	        // Each entry names a department BMBH and its '#'-separated roles BMJS; entries missing
	        // either value are skipped, and departments not listed keep their rows.
	        List<Map<String, Object>> bmjsLst = (ArrayList<Map<String, Object>>) param.get("bmjsLst");
	        if (!CollectionUtils.isEmpty(bmjsLst)) {
	            for (Map<String,Object> objBmjs : bmjsLst) {
	                String bmbh = (String) objBmjs.get("BMBH");
	                String bmjss = (String) objBmjs.get("BMJS");
	                if (!StringUtils.isEmpty(bmbh) && !StringUtils.isEmpty(bmjss)) {
	                    // paramOrg is reused, keeping LCBH and swapping BMBH, so each department
	                    // is reconciled against its own stored rows the same way as the ORG rows.
	                    paramOrg.put("BMBH", bmbh);
	                    List<Map<String, Object>> lstBMMap = workflowConfigDAO.queryOrgUserList(paramOrg);
	                    String[] lstBmjs = bmjss.split("#");
	                    for (String strJS : lstBmjs) {
	                        boolean exists = false;
	                        for (int i = lstBMMap.size() - 1; i >= 0 ; i--) {
	                            String bmjs = (String) lstBMMap.get(i).get("BMJS");
	                            String curBmbh = (String) lstBMMap.get(i).get("BMBH");
	                            if (bmjs.equals(strJS) && curBmbh.equals(bmbh)) {
	                                lstBMMap.remove(i);
	                                exists = true;
	                            }
	                        }
	                        
	                        if (!exists) {
	                            Map<String,Object> map = new HashMap<String,Object>();
	                            map.put("BH", Toolkit.getUUID());
	                            map.put("LCBH", lcbh);
	                            map.put("BMBH", bmbh);
	                            map.put("BMJS", strJS);
                                map.put("CJR", userName);
                                map.put("CJSJ", curDate);
                                map.put("XGR", userName);
                                map.put("XGSJ", curDate);
                                toAddJss.add(map);
	                        }
	                    }
	                    for (Map<String,Object> orgMap : lstBMMap) {
	                        toDelJss.add((String)orgMap.get("BH"));
	                    }
	                }
	            }
	        }
	        
	        

	        // All deletions go in one deleteBatch keyed by BH, with each id wrapped as a map under
	        // the key value. The inserts then follow one at a time through the same params map,
	        // replacing info each time.
	        Map<String, Object> params = new HashMap<String, Object>();
	        Map<String, Object> dynaform = new HashMap<String, Object>();
	        params.put("dynaform", dynaform);
	        dynaform.put("table", "T_WORKFLOW_QDRDY");
	        
	        // 批量删除 和  新增
	        if (!CollectionUtils.isEmpty(toDelJss)) {
	            dynaform.put("primaryColumn", "BH");
	            dynaform.put("Values", toDelJss.stream().map(v -> Collections.singletonMap("value", v)).collect(Collectors.toList()));
	            dynamicFormService.deleteBatch(params);
	        }
	        
	        for (Map<String,Object> map : toAddJss) {
                dynaform.put("info", map);
                dynamicFormService.add(params);
            }
	    }
	    catch(Exception ex) {
	        // Failures are logged and reported as false rather than thrown; this method makes no
	        // call to reverse writes already issued.
	        LoggerUtil.error(this.getClass(), "工作流程启动角色配置信息保存出错param" + param.toString(), ex);
	        return false;
	    }
	    
		return true;
    }


	@Override
	public List<Map<String, Object>> queryOrgUserList(
			Map<String, Object> param) throws DefinitionException {
		try {
		    // Unlike the three user-list queries below, which log and return an empty list, this
		    // one rethrows with the cause.
		    return workflowConfigDAO.queryOrgUserList(param);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "已选择的组织用户列表获取 param:" + param.toString(), e);
            throw new DefinitionException("已选择的组织用户列表获取失败", e);
        }
	}


	@Override
	public List<Map<String, Object>> queryCanStartUserList(
			Map<String, Object> param) throws DefinitionException {
		try {
            return workflowConfigDAO.queryCanStartUserList(param);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "能启动该流程的用户列表获取 param:" + param.toString(), e);
            // Returns an empty list instead of throwing, so callers cannot tell a failed query
            // from a result with no users.
            return new ArrayList<Map<String,Object>>();
        }
	}


	@Override
	public List<Map<String, Object>> queryCanNotStartUserList(
			Map<String, Object> param) throws DefinitionException {
		try {
            return workflowConfigDAO.queryCanNotStartUserList(param);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "不能启动该流程的用户列表获取 param:" + param.toString(), e);
            return new ArrayList<Map<String,Object>>();
        }
	}


	@Override
	public List<Map<String, Object>> querySpecifyUserList(
			Map<String, Object> param) throws DefinitionException {
		try {
            return workflowConfigDAO.querySpecifyUserList(param);
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "指定用户用户列表获取 param:" + param.toString(), e);
            return new ArrayList<Map<String,Object>>();
        }
	}


	@Override
	public void saveEntitys(Map<String, Object> param) throws DefinitionException {
		try {
		    // The caller's dynaform map must be present. It is reused for every call below, so
		    // keys put here, such as info and value, remain in it afterwards.
		    Map<String, Object> dynaform = (Map<String, Object>) param.get("dynaform");
		    
		    // 若存在需要删除的表及其条件
		    if (null != dynaform.get("deletePrimaryColumn")) {
		        // The optional delete runs first, on the same table, matching deletePrimaryColumn
		        // to deletePrimaryValue, before any info record is written.
		        Map<String, Object> deleteParam = new HashMap<String, Object>();
		        Map<String, Object> deleteDynaform = new HashMap<String, Object>();
		        deleteParam.put("dynaform", deleteDynaform);
		        deleteDynaform.put("table", dynaform.get("table"));
		        deleteDynaform.put("primaryColumn", dynaform.get("deletePrimaryColumn"));
		        deleteDynaform.put("value", dynaform.get("deletePrimaryValue"));
		        dynamicFormService.delete(deleteParam);
		    }
		    
		    
		    // 保存更新表单
		    List<Map<String,Object>> infos = (ArrayList<Map<String,Object>>) dynaform.get("infos");
		    if (!CollectionUtils.isEmpty(infos)) {
		        String strPrimaryColumn = (String) dynaform.get("primaryColumn");
		        for (Map<String,Object> info : infos) {
		            if (StringUtils.isNotEmpty(strPrimaryColumn)) {
		                String strPrimaryValue = (String) info.get(strPrimaryColumn);
		                
                        // info is stored before its key is filled in; because the same map object
                        // is referenced, the UUID set below still reaches add.
                        dynaform.put("info", info);
		                // A blank primary value means a new record, which gets a UUID and is
		                // inserted; otherwise the row whose primary column equals that value is
		                // updated.
		                if (StringUtils.isEmpty(strPrimaryValue)) {
		                	info.put(strPrimaryColumn, Toolkit.getUUID());
		                    dynamicFormService.add(param);
		                }
		                else {
                            dynaform.put("value", strPrimaryValue);
	                        dynamicFormService.update(param);
		                }
		            }
		            else {
		                dynamicFormService.add(param);
		            }
		        }
		    }
        } catch (Exception e) {
            LoggerUtil.error(this.getClass(), "批量保存失败" + param.toString(), e);
            throw new DefinitionException("批量保存失败");
        }
	}


	@Override
	public Map<String, Object> deleteQdrdys(Map<String, Object> param)
			throws DefinitionException  {
		// Success is marked by result set to success. On failure only resp_msg is set, no result
		// key exists and nothing is thrown.
		Map<String, Object> returnMap = new HashMap<String, Object>();
		try {		
			workflowConfigDAO.deleteQdrdys(param);
			returnMap.put("result", "success");
			returnMap.put("resp_msg", "删除成功!");
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "根据流程编号 部门id删除启动人定义信息出错param=" + param.toString(), e);
			returnMap.put("resp_msg", "删除启动人信息失败");
		}			
		return returnMap;
	}


	@Override
	public PageInfo<Map<String, Object>> queryYwlcjtcxList(Map<String, Object> param)
			throws DefinitionException {

		Integer pageNum = (Integer) param.get("pageNum");
		Integer pageSize = (Integer) param.get("pageSize");
		// Missing paging values fall back to page 1 and a page size of 1. Paging is started before
		// the DAO query, whose list is then wrapped as a page.
		DataHelper.startPage((pageNum != null ? pageNum : 1), (pageSize != null ? pageSize : 1));
		try {
			SQLUtils.fillLike(param, "JTCXMC");
			List<Map<String, Object>> lstMap = workflowConfigDAO.queryYwlcjtcxList(param);
			return new PlatformPageInfo<Map<String, Object>>(lstMap);
		} catch (Exception e) {
			LoggerUtil.error(this.getClass(), "获取流程监听器失败", e);
			// A failure returns an empty PageInfo rather than an exception.
			return new PageInfo<Map<String,Object>>();
		}
	}


	@Override
    public boolean saveNoticeSetEntitys(Map<String, Object> param, UserVO userVO) throws DefinitionException  {
        // definition is required, since it always goes through beforeCommit and an update;
        // beforeInfo and afterInfo are optional.
        Map<String, Object> beforeInfo = (Map<String, Object>) param.get("beforeInfo");
        Map<String, Object> afterInfo = (Map<String, Object>) param.get("afterInfo");
        Map<String, Object> definition = (Map<String, Object>) param.get("definition");
        Map<String, Object> saveMap = new HashMap<String, Object>();
        Map<String, Object> dynaform = new HashMap<String, Object>();
        saveMap.put("dynaform", dynaform);
        
        try {
            if (null != beforeInfo) {
                String beforeId = (String) beforeInfo.get("DYBH");
                // addFlag is read before beforeCommit, because beforeCommit fills an empty DYBH
                // with a UUID; read afterwards, it would always see an id and update instead of
                // insert.
                boolean addFlag = StringUtils.isEmpty(beforeId);
                beforeCommit(beforeInfo,userVO,"DYBH");
                dynaform.put("info", beforeInfo);
                dynaform.put("table", "T_WORKFLOW_TZCL");
                if (addFlag) {
                    dynamicFormService.add(saveMap);
                    // A newly created before-notice record is linked into the definition as
                    // TQTXFS; an existing record leaves the definition's link as it already is.
                    definition.put("TQTXFS", (String) beforeInfo.get("DYBH"));
                }
                else {
                    dynaform.put("primaryColumn", "DYBH");
                    dynaform.put("value", beforeInfo.get("DYBH"));
                    dynamicFormService.update(saveMap);
                }
            }
            
            if (null != afterInfo) {
                String afterId = (String) afterInfo.get("DYBH");
                boolean addFlag = StringUtils.isEmpty(afterId);
                beforeCommit(afterInfo,userVO,"DYBH");
                dynaform.put("info", afterInfo);
                dynaform.put("table", "T_WORKFLOW_TZCL");
                if (addFlag) {
                    dynamicFormService.add(saveMap);
                    // Same as for the before-notice record; a new after-notice record is linked as
                    // CSTXFS.
                    definition.put("CSTXFS", (String) afterInfo.get("DYBH"));
                }
                else {
                    dynaform.put("primaryColumn", "DYBH");
                    dynaform.put("value", afterInfo.get("DYBH"));
                    dynamicFormService.update(saveMap);
                }
            }
            
            // 更新流程定义
            beforeCommit(definition,userVO,"LCBH");
            // The definition is written last so that the TQTXFS and CSTXFS values set above are
            // saved with it, as an update keyed by LCBH.
            dynaform.put("info", definition);
            dynaform.put("table", "T_WORKFLOW_YWLCDY");
            dynaform.put("primaryColumn", "LCBH");
            dynaform.put("value", definition.get("LCBH"));
            dynamicFormService.update(saveMap);
        }
        catch(Exception ex) {
            LoggerUtil.error(this.getClass(), "流程定义保存提醒设置出错。param=" + param.toString(), ex);
            throw new DefinitionException("流程定义保存提醒设置出错",ex);
        }
        
        // Returns true on success; failures throw instead of returning false, unlike
        // saveOrgEntitys.
        return true;
    }
	
	private void beforeCommit(Map<String, Object> map, UserVO userVO, String primaryKey) {
		// Example: a map with no id gets a UUID, CJR and XGR both set to the user's Yhmc, and CJSJ
		// equal to XGSJ. A map that already has an id keeps it and only has XGR and XGSJ
		// refreshed.
		String primaryId = (String) map.get(primaryKey);
		Date curDate = new Date();
		// 新增时，创建人信息初始化
		if (StringUtils.isEmpty(primaryId)) {
			map.put(primaryKey, Toolkit.getUUID());
			map.put("CJR", userVO.getYhmc());
			map.put("CJSJ", curDate);
		}

		// 修改人　信息初始化
		map.put("XGR", userVO.getYhmc());
		map.put("XGSJ", curDate);
	}
	
}
