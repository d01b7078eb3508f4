/*
 * Declares the operations for configuring a workflow: loading its steps, linking them, validating
 * the setup, and reading and saving related records. initSteps comes in two forms, one taking just
 * a workflow code and one also taking a step list, and buildStepRelations works on such a list.
 * The check methods take no arguments, so whatever they inspect must come from state the
 * implementation holds, not from the call. Each check returns its messages as a String or a list
 * of Strings.
 */
package com.fenrito.platform.workflow.definition.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.workflow.definition.exception.DefinitionException;

import java.util.List;
import java.util.Map;

/**
 * 操作流程配置服务
 */
public interface IWorkflowConfigService{
	
	/**
	 * 初始化步骤列表
	 * @param workflowCode
	 * @throws DefinitionException
	 */
	void initSteps(String workflowCode) throws DefinitionException;
	
	/**
	 * 初始化步骤列表
	 * @param workflowCode
	 * @param steps
	 * @throws DefinitionException
	 */
	void initSteps(String workflowCode,List<Map<String, Object>> steps) throws DefinitionException;
	
	/**
	 * 构造步骤父子级、连接进、连接出
	 * @param steps
	 * @throws DefinitionException
	 */
	public void buildStepRelations(List<Map<String, Object>> steps) throws DefinitionException;
	
	/**
	 * 检查流程初始信息
	 * @return
	 * @throws DefinitionException
	 */
	String checkStartInfo() throws DefinitionException;
	
	/**
	 * 检查步骤信息
	 * @return
	 * @throws DefinitionException
	 */
	List<String> checkStepsInfo() throws DefinitionException;

	/**
	 * 检查步骤处理人
	 * @return
	 * @throws DefinitionException
	 */
	List<String> checkStepsProcessor() throws DefinitionException;
	
	/**
	 * 检查流程表单设置
	 * @return
	 * @throws DefinitionException
	 */
	List<String> checkWorkflowForms() throws DefinitionException;
	
    /**
     * 流程步骤处理人预览
     * @param zbh
     * @return
     * @throws DefinitionException
     */
    List<Map<String, Object>> queryClrList(String zbh) throws DefinitionException;

    /**
     * 流程步骤处理人预览
     * @param wfid
     * @return
     * @throws DefinitionException
     */
    List<Map<String, Object>> queryUserList(String wfid) throws DefinitionException;

    /**
     * Takes a wfid String. The DAO counterpart has the same shape but declares no checked
     * exception.
     */
    List<Map<String, Object>> queryScriptList(String wfid) throws DefinitionException;

    /**
     * 查询流程传递的动态字段信息
     * @param wfid
     * @return
     * @throws DefinitionException
     */
    List<Map<String, Object>> queryLCDYDZEntity(String wfid) throws DefinitionException;

    List<Map<String, Object>> queryBZDYDZList(String wfid) throws DefinitionException;

    /**
     * From here on, most lookups take a parameter map whose keys the signature does not fix.
     */
    List<Map<String, Object>> queryLCTYDZList(Map<String, Object> map) throws DefinitionException;

    List<Map<String, Object>> queryAttchemntList(Map<String, Object> map) throws DefinitionException;

    List<Map<String, Object>> queryStepList(Map<String, Object> map) throws DefinitionException;

    /**
     * Takes a map plus a separate wfid and reports the outcome as a boolean. saveEntitys below
     * returns void and reports failure only by an exception.
     */
    boolean saveOrgEntitys(Map<String, Object> map, String wfid) throws DefinitionException;

    //查询机构用户列表
    List<Map<String, Object>> queryOrgUserList(Map<String, Object> map) throws DefinitionException;
    //查询已授权可发起流程的用户
    List<Map<String, Object>> queryCanStartUserList(Map<String, Object> map) throws DefinitionException;
    //查询未授权可发起流程的用户
    List<Map<String, Object>> queryCanNotStartUserList(Map<String, Object> map) throws DefinitionException;
    //查询可指定发起人的用户
    List<Map<String, Object>> querySpecifyUserList(Map<String, Object> map) throws DefinitionException;

    //修改流程权限
    void saveEntitys(Map<String, Object> map) throws DefinitionException;

    /**
     * Returns a Map although the DAO method of the same name returns void, so any result the
     * caller receives is built at this layer.
     */
    Map<String, Object> deleteQdrdys(Map<String, Object> map) throws DefinitionException;

    /**
     * Returns PageInfo over what the DAO gives as a plain List.
     */
    PageInfo<Map<String, Object>> queryYwlcjtcxList(Map<String, Object> map) throws DefinitionException;

    /**
     * This is the only method here that takes the logged-in UserVO.
     */
    boolean saveNoticeSetEntitys(Map<String, Object> map, UserVO loginuser) throws DefinitionException;
}
