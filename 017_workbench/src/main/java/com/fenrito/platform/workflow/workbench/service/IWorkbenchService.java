package com.fenrito.platform.workflow.workbench.service;

import com.github.pagehelper.PageInfo;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.workbench.exception.WorkbenchException;

import java.util.List;
import java.util.Map;

/**
 * 工作台开发接口
 */
public interface IWorkbenchService {

    /**
     * 获取事项催办催缴数量
     * @param userId 用户ID
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    Map<String,Object>  queryZsZcCsBjNumber(String userId, String startTime, String endTime) throws WorkbenchException;

    /**
     * 获取指定用户发起的流程信息
     * @param userId 用户id
     * @return 返回指定用户的已发起流程信息
     */
    List<Map<String,Object>> loadUserStartWorkflow(String userId) throws WorkflowException;

    /**
     * 获取指定用户发起的流程信息(分页)
     */
    PageInfo<Map<String,Object>>  loadUserStartWorkflowRecord(int pageNum, int pageSize, Map<String, Object> params) throws WorkflowException;

    /**
     * 获取指定用户发起的工作流类型和数量信息
     * @param userId 用户ID
     * @return 返回指定用户发起的所有的工作流类型的名称和数量信息
     */
    List<Map<String,Object>> loadUserStartWorkflowType(String userId) throws WorkflowException;
    /**
     * 获取各种类型流程数量信息
     */
    List<Map<String,Object>> queryWorkflowTypeNumber(String userId, String startTime, String endTime) throws WorkbenchException;

    /**
     * 获取进行中流程信息
     */
    List<Map<String,Object>> queryUnderwayWorkflow(Map<String, Object> params, String createType) throws WorkbenchException;

    /**
     * 获取已办截止数据(分页)
     */
    PageInfo<Map<String,Object>> queryFinishedWorkflow(Map<String, Object> params, int pageNum, int pageSize)throws WorkbenchException;

    /**
     * 获取待办截止数据(分页)
     */
    PageInfo<Map<String,Object>> queryProcessedWorkflow(Map<String, Object> params, int pageNum, int pageSize)throws WorkbenchException;

    /**
     * 获取已办结流程日期信息
     */
    List<Map<String,Object>> queryFinishedWorkflowCount(String userId)throws WorkbenchException;
    
    /**
     * 获取已办结流程日期信息
     */
    List<Map<String,Object>> queryFinishedWorkflowCount(Map<String, Object> params)throws WorkbenchException;

    /**
     * 获取已结流程日期信息
     */
    List<Map<String,Object>> queryProcessedWorkflowCount(String userId)throws WorkbenchException;
    
    /**
     * 获取已结流程日期信息
     */
    List<Map<String,Object>> queryProcessedWorkflowCount(Map<String, Object> params)throws WorkbenchException;
    
    /**
     * 获取各种类型流程进行中工作量信息
     */
    Map<String, List<Map<String,Object>>> queryBTUnderwayWorkflow(Map<String, Object> params)throws WorkbenchException;
    
    /**
     * 获取各种类型流程进行中工作量总数
     */
    List<Map<String,Object>> queryBTUnderwayWorkflowTypes(Map<String, Object> params)throws WorkbenchException;
    
    /**
     * 　获取当前环节基本信息和表单信息（包括是否为开始环节，是否为结束环节，并查询工作流运行实例ID等）
     */
    Map<String, Object> findWorkflowStepInfo (Map<String, Object> params) throws WorkbenchException;
    
    /**
     * 获取当前环节基本信息和表单信息（包括是否为开始环节，是否为结束环节，并查询工作流运行实例ID等）
     */
    Map<String, Object> findWorkflowInfo (Map<String, Object> params) throws WorkbenchException;
    
    /**
     * 获取流程内容页信息
     */
    Map<String, Object> findContentPage(Map<String, Object> params) throws WorkbenchException;
    
    /**
     * 获取表单明细地址
     */
    Map<String, Object> getDetailUrl(Map<String, Object> params) throws WorkbenchException;
    
    /**
     * 修改已读未读状态
     * @param id 流程记录ID
     */
    void updateReadStatus(String id)throws WorkbenchException;
}
