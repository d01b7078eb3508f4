package com.fenrito.platform.workflow.definition.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.workflow.definition.exception.DefinitionException;

import java.util.List;
import java.util.Map;

/**
 * 操作流程定义服务
 */
public interface IWorkflowDefineService{
	/**
	 * 分页查询流程定义列表
	 * @param map
	 * @return
	 * @throws DefinitionException
	 */	
	PageInfo<Map<String, Object>> queryWorkflowDefineList(Map<String,Object> map) throws DefinitionException;
	
	/**
	 * This takes one definition map, whereas insertWorkflowlist takes a list of maps whose values
	 * are row lists.
	 */
	boolean insertDefinition(Map<String,Object> map) throws DefinitionException;

	/**
	 * 删除流程
	 * @param id
	 * @return
	 * @throws DefinitionException
	 */
	boolean deleteWorkflow(String id) throws DefinitionException;

	/**
	 * 通过id查找流程
	 * @param id
	 * @return
	 * @throws DefinitionException
	 */
	Map<String,Object> queryWorkflowById(String id) throws DefinitionException;

	/**
	 * 新增、修改流程定义
	 * @param workflows
	 * @return
	 * @throws DefinitionException
	 */
	boolean insertWorkflowlist(List<Map<String, List<Map<String,Object>>>> workflows) throws DefinitionException;

	/**
	 * 流程步骤配置读取
	 * @param id
	 * @return
	 * @throws DefinitionException
	 */
	Map<String, List<Map<String, Object>>> readWorkflowInfo(String id) throws DefinitionException;

	/**
	 * 读取指定流程的指定步骤
	 * @param wfid
	 * @param bzbh
	 * @return
	 * @throws DefinitionException
	 */
	Map<String, List<Map<String, Object>>> readWorkflowStepInfo(String wfid, String bzbh) throws DefinitionException;

	/**
	 * This returns only a boolean, so no generated key or id comes back to the caller.
	 */
	boolean saveWorkflow(Map<String, Object> map) throws DefinitionException;

	/**
	 * The logged-in user is passed beside the map rather than inside it.
	 */
	boolean insertLcbz(Map<String, Object> map, UserVO loginuser) throws DefinitionException;

	/**
	 * This returns a single map, while the DAO method of the same name returns a list of rows.
	 */
	Map<String, Object> readLcbzgxByBzbh(Map<String, Object> queryMap) throws DefinitionException;
}
