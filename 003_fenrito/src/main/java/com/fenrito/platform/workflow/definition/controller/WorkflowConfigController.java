/*
 * Exposes HTTP endpoints for configuring workflows: validating a submitted workflow graph;
 * reading, saving and deleting generic dynamic-form records; and querying processors, users,
 * scripts, form links, attachments, steps and start permissions. Most handlers pass their input
 * straight to the workflow configuration service or the dynamic form service and return the result
 * as JSON. The two dynamic-form save handlers first run each record map through
 * autoWriteBeforesaveEntity, which stamps the date, user and system columns that the request's
 * dynaform section names. Several save and delete handlers catch exceptions and report a "result"
 * of "success" or "failed" instead of letting the error reach the client.
 */
package com.fenrito.platform.workflow.definition.controller;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.common.base.BaseController;
import com.fenrito.platform.common.component.dynaform.service.IDynamicFormService;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.workflow.definition.service.IWorkflowConfigService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/platform/workflow/workflowConfigController")
public class WorkflowConfigController extends BaseController {

	/**
	 * Backs workflow validation, the batch, organisation and notice-setting saves, and every query
	 * endpoint.
	 */
	@Autowired
	private IWorkflowConfigService workflowConfigService;
	
	/**
	 * Backs the single-record read, save and delete endpoints for dynamic forms.
	 */
	@Autowired
	private IDynamicFormService dynamicFormService;
	
	
	/**
	 * 工作流检查：校验开始信息、步骤信息、步骤办理人及表单
	 *
	 * @param data　数据对象
	 * @return 错误信息列表
	 * @throws Exception
	 */
	@RequestMapping(value="/checkWorkflow",method={RequestMethod.POST})
	@ResponseBody
	public List<String> checkWorkflow(@RequestBody Map<String, Object> data) throws Exception {
		String lcbh = MapUtils.getString(data, "LCBH");
		List<String> errors=new ArrayList<String>();
		// Steps are loaded in two calls, first by workflow number alone and then with the
		// submitted step list, before relations are built. The order matters because the check
		// calls below take no arguments and so work on whatever these three calls prepared in the
		// service.
		this.workflowConfigService.initSteps(lcbh);
		List<Map<String, Object>> validSteps=(List)data.get("steps");
		this.workflowConfigService.initSteps(lcbh,validSteps);
		List<Map<String, Object>> relations=(List)data.get("relations");
		this.workflowConfigService.buildStepRelations(relations);
		String startInfos=this.workflowConfigService.checkStartInfo();
		// The start check returns a single message, and an empty or null one means no problem, so
		// nothing is added. The other checks return lists that are appended whole, so an empty
		// result means a valid workflow.
		if(!StringUtils.isEmpty(startInfos)){
			errors.add(startInfos);
		}
		errors.addAll(this.workflowConfigService.checkStepsInfo());
		
		errors.addAll(this.workflowConfigService.checkStepsProcessor());
		
		errors.addAll(this.workflowConfigService.checkWorkflowForms());
		return errors;
	}
	
	
	/**
	 * 读取动态表单数据
	 *
	 * @param param
	 * @return Map
	 */
	@RequestMapping(value="/readEntiy",method={RequestMethod.POST})
	@ResponseBody
	public Map<String, Object> readEntiy(@RequestBody Map<String, Object> param) {
		return dynamicFormService.get(param);
	}
	
	/**
	 * 保存动态表单数据，无主键值时新增，否则更新
	 *
	 * @param param
	 * @return Map
	 */
	@RequestMapping(value="/saveEntity",method={RequestMethod.POST})
	@ResponseBody
	public Map<String, Object> saveEntity(@RequestBody Map<String, Object> param) {
		Map<String, Object> mapInfo=new HashMap<String,Object>();
		try{
			Map<String, Object> dynaform=(Map<String, Object>)param.get("dynaform");
			Map<String, Object> info = (Map<String, Object>)dynaform.get("info");
			String strPrimaryColumn=(String)dynaform.get("primaryColumn");
			
			// Auto-fill runs before the key is resolved, so a configured auto column overwrites
			// any value the client sent. This includes the primary key column if it is listed.
			autoWriteBeforesaveEntity(dynaform,info);
		
			if(StringUtils.isNotEmpty(strPrimaryColumn)){
				// The key is taken from the record itself, then from dynaform.primaryValue, and is
				// generated only if both are empty. Example: primaryColumn "ID", info without an
				// ID and primaryValue "abc" leads to an update with primaryValue "abc"; with
				// neither present, a new ID is written into info and the record is added.
				String strPrimaryValue=(String)info.get(strPrimaryColumn);
				if (StringUtils.isEmpty(strPrimaryValue)){
					strPrimaryValue=(String)dynaform.get("primaryValue");
				}
				if (StringUtils.isEmpty(strPrimaryValue)){
					// info is the same map held inside param, so the generated ID reaches the add
					// call and also the "data" returned to the client.
					info.put(strPrimaryColumn, Toolkit.getID());
					dynamicFormService.add(param);
				}else{
					// Writing the resolved key back into dynaform means update always receives a
					// primaryValue, even when the key came only from info.
					dynaform.put("primaryValue", strPrimaryValue);
					dynamicFormService.update(param);
				}
			}else{
				// Without a configured primary column there is no way to tell a new record from an
				// existing one, so the record is always inserted.
				dynamicFormService.add(param);
			}	
			// The returned data is the filled-in record, including auto-filled columns and any
			// generated key, so the client can refresh its form without reading it again.
			mapInfo.put("data", info);
			mapInfo.put("result", "success");
		}catch(Exception e){
			LoggerUtil.error(getClass(), "保存信息失败"+param.toString(), e);
			mapInfo.put("result", "failed");
		}
		return mapInfo;
	}
	
	
	
	/**
	 * 批量保存信息（多表保存）
	 *
	 * @param param
	 * @return Map
	 */
	@RequestMapping(value="/saveEntitys",method={RequestMethod.POST})
	@ResponseBody
	public Map<String, Object> saveEntitys(@RequestBody Map<String, Object> param){
		Map<String, Object> mapInfo=new HashMap<String,Object>();
		try{
			Map<String, Object> dynaform=(Map<String, Object>)param.get("dynaform");
			//对多表保存的数据遍历自动填充
			List<Map<String, Object>> infos=(ArrayList)dynaform.get("infos");
			for(Map<String, Object> info:infos){
				autoWriteBeforesaveEntity(dynaform,info);
			}
			this.workflowConfigService.saveEntitys(param);
			mapInfo.put("result", "success");
			mapInfo.put("resp_msg", "批量保存成功");
		}catch(Exception e){
			LoggerUtil.error(getClass(), "批量保存信息失败"+param.toString(), e);
			mapInfo.put("result", "failed");
			mapInfo.put("resp_msg", "批量保存失败");
		}
		return mapInfo;
	}
	
	/**
	 * 自动填充保存数据 
	 */
	private void autoWriteBeforesaveEntity(Map<String, Object> dynaform,Map<String, Object> info){
		// Each group of columns is optional; a missing or empty list skips that group. A present
		// list that is not an ArrayList would fail the cast.
		List<String> autoDateColumn =(ArrayList<String>)dynaform.get("autoDateColumn");
		if(!CollectionUtils.isEmpty(autoDateColumn)){
			// One Date instance is shared across every listed column, so all stamped timestamps in
			// a record are identical.
			Date curDate=new Date();
			for(String column:autoDateColumn){
				info.put(column, curDate);
			}
		}
		
		List<String> autoUserIdColumn =(ArrayList<String>)dynaform.get("autoUserIdColumn");
		if(!CollectionUtils.isEmpty(autoUserIdColumn)){
			// The current user is fetched only when a user column is listed, so saves without user
			// columns do not depend on a user being present.
			UserVO user=this.getCurrUser();
			for(String column:autoUserIdColumn){
				info.put(column, user.getYhid());
			}
		}
		
		List<String> autoUserNameColumn =(ArrayList<String>)dynaform.get("autoUserNameColumn");
		if(!CollectionUtils.isEmpty(autoUserNameColumn)){
			UserVO user=this.getCurrUser();
			for(String column:autoUserNameColumn){
				info.put(column, user.getYhmc());
			}
		}
		
		List<String> autoSystemIdColumn =(ArrayList<String>)dynaform.get("autoSystemIdColumn");
		if(!CollectionUtils.isEmpty(autoSystemIdColumn)){
			// Falls back to "platform" when the system id setting is absent.
			String systemId=Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.systemId", "platform");
			for(String column:autoSystemIdColumn){
				info.put(column, systemId);
			}
		}
	}
	
	
	/**
	 * 删除动态表单数据
	 *
	 * @param param
	 * @return Map
	 */
	@RequestMapping(value="/deleteEntiy",method={RequestMethod.POST})
	@ResponseBody
	public Map<String, Object> deleteEntiy(@RequestBody Map<String, Object> param) {
		Map<String, Object> mapInfo=new HashMap<String,Object>();
		try{
			// Exceptions are logged with the full request and turned into a "failed" result
			// instead of an error response.
			dynamicFormService.delete(param);
			mapInfo.put("result", "success");
		}catch(Exception e){
			LoggerUtil.error(getClass(), "工作流程通用配置删除失败"+param.toString(), e);
			mapInfo.put("result", "failed");
		}
		return mapInfo;
	}
	
	/**
	 * 查询工作流程步骤办理人配置
	 *
	 * @param dybh
	 * @return List
	 * @throws Exception 
	 */
	@RequestMapping(value="/queryClrList",method={RequestMethod.POST})
	@ResponseBody
	public List<Map<String, Object>> queryClrList(String dybh) throws Exception {
		// The argument has no @RequestBody, so Spring binds dybh from the request parameter of the
		// same name; the same holds for the next three string-parameter queries.
		return this.workflowConfigService.queryClrList(dybh);
	}

	/**
	* 查询用户列表
	*
	* @param dybh
	* @return List
	* @throws Exception
	*/
	@RequestMapping(value="/queryUserList",method={RequestMethod.POST})
	@ResponseBody
	public List<Map<String, Object>> queryUserList(String dybh) throws Exception {
		return this.workflowConfigService.queryUserList(dybh);
	}
	
	
	/**
	 * 查询工作流程步骤办理脚本
	 *
	 * @param jbbh
	 * @return List
	 */
	@RequestMapping(value="/queryScriptList",method={RequestMethod.POST})
	@ResponseBody
	public List<Map<String, Object>> queryScriptList(String jbbh) {
		return this.workflowConfigService.queryScriptList(jbbh);
	}
	
	/**
	 * 业务流程和表单关联部分查询
	 *
	 * @param flowType
	 * @return 
	 */
	@RequestMapping(value="/queryLCDYDZList",method={RequestMethod.POST})
	@ResponseBody
	public List<Map<String, Object>> queryLCDYDZList(String flowType) {
		return this.workflowConfigService.queryLCDYDZEntity(flowType);
	}
	
	/**
	 * 业务流程和表单关联部分查询
	 *
	 * @param param 传递参数map
	 * @return 
	 */
	@RequestMapping(value="/queryLCTYDZList",method={RequestMethod.POST})
	@ResponseBody
	public List<Map<String, Object>> queryLCTYDZList(@RequestBody Map<String,Object> param) throws Exception {
		return this.workflowConfigService.queryLCTYDZList(param);
	}
	
	/**
	 * 附件列表查询
	 *
	 * @param param 传递参数map
	 * @return 
	 */
	@RequestMapping(value="/queryAttchemntList",method={RequestMethod.POST})
	@ResponseBody
	public List<Map<String, Object>> queryAttchemntList(@RequestBody Map<String,Object> param) throws Exception {
		return this.workflowConfigService.queryAttchemntList(param);
	}

	/**
	 * 查询工作流程步骤
	 *
	 * @param params
	 * @return 
	 * @throws Exception 
	 */
	@RequestMapping(value="/querysteplist",method={RequestMethod.POST})
	@ResponseBody
	public List<Map<String, Object>> queryStepList(@RequestBody Map<String,Object> params) throws Exception {
		return this.workflowConfigService.queryStepList(params);
	}
	
	/**
	 * 批量保存组织配置信息
	 *
	 * @param param
	 * @return Map
	 */
	@RequestMapping(value="/saveOrgEntitys",method={RequestMethod.POST})
	@ResponseBody
	public Map<String, Object> saveOrgEntitys(@RequestBody Map<String, Object> param) {
		String userName = this.getCurrUser().getYhmc();
		Map<String, Object> returnMap = new HashMap<>();
		// The current user's display name is passed along, and the boolean outcome is mapped to
		// "success" or "failed".
		boolean flag = workflowConfigService.saveOrgEntitys(param,userName);
		returnMap.put("result", flag?"success":"failed");
		return returnMap;
	}
	
	/**
	 * 查询可启动、不可启动、指定人员及当前组织下用户
	 *
	 * @param param
	 * @return Map
	 */
	@RequestMapping(value="/queryStartUserList",method={RequestMethod.POST})
	@ResponseBody
	public Map<String, Object> queryStartUserList(@RequestBody Map<String, Object> param) {
		Map<String, Object> returnMap = new HashMap<>();
        
        //获取可启动的人
        List<Map<String,Object>> canStartTeams=workflowConfigService.queryCanStartUserList(param);
        returnMap.put("canStartTeams", canStartTeams);
        
        //获取不可以启动的人
        List<Map<String,Object>> canNotStartTeams=workflowConfigService.queryCanNotStartUserList(param);
        returnMap.put("canNotStartTeams", canNotStartTeams);
        
        //获取指定人员
        List<Map<String,Object>> specifyUser=workflowConfigService.querySpecifyUserList(param);
        returnMap.put("specifyUser", specifyUser);
        
        //获取当前组织下用户
        List<Map<String,Object>> orgUserList=workflowConfigService.queryOrgUserList(param);
        returnMap.put("orgUserList", orgUserList);
		
		return returnMap;
	}
	
	
	/**
	 * 删除启动人配置
	 *
	 * @param param
	 * @return Map
	 * @throws Exception 
	 */
	@RequestMapping(value="/deleteQdrdys",method={RequestMethod.POST})
	@ResponseBody
	public Map<String, Object> deleteQdrdys(@RequestBody Map<String, Object> param) throws Exception {
		// The service builds the response map itself, and any exception propagates to the caller.
		return workflowConfigService.deleteQdrdys(param);
	}
	
	/**
	 * 业务流程分页查询，失败时返回空分页
	 *
	 * @param param
	 * @return PageInfo
	 */
	
	@RequestMapping(value="/queryYwlcjtcxList",method={RequestMethod.POST})
	@ResponseBody
	public PageInfo<Map<String, Object>> queryYwlcjtcxList(@RequestBody Map<String, Object> param) {
		try {
			return workflowConfigService.queryYwlcjtcxList(param);
		} catch (Exception e) {
			LoggerUtil.error(getClass(), "获取启动监听器失败", e);
			// On failure the client gets an empty page, not an error, so the list view renders
			// blank and the cause appears only in the log.
			return new PlatformPageInfo(new ArrayList<Map<String,Object>>());
		}
	}
	
	/**
	 * 业务流程通知设置表单保存
	 *
	 * @param param
	 * @return Map
	 * @throws Exception
	 */
	@RequestMapping(value="/saveNoticeSetEntitys",method={RequestMethod.POST})
	@ResponseBody
	public Map<String,Object> saveNoticeSetEntitys(@RequestBody Map<String, Object> param) throws Exception {
		UserVO userVO = this.getCurrUser();
		// The request map is returned as the response with only resp_msg added, so the client
		// receives its own submitted data back.
		boolean flag = workflowConfigService.saveNoticeSetEntitys(param,userVO);
		if(flag){
			param.put("resp_msg", "更新成功");
		}else{
			param.put("resp_msg", "更新失败");
		}
		return param;
	}
	
	/**
	 * 工作流程参数配置页面
	 *
	 * @return 视图路径
	 * @throws Exception
	 */
	@RequestMapping(value="/workflowparamter",method={RequestMethod.GET})
	public String saveNoticeSetEntitys() throws Exception {
		// With no @ResponseBody, the returned string is resolved as a view name and renders the
		// parameter configuration page. This method shares its name with the save handler above
		// but takes no arguments.
		return "/platform/workflow/definition/workflowParamter";
	}

}
