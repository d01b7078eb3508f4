package com.fenrito.platform.workflow.workbench.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.workbench.exception.WorkbenchException;

import java.util.List;
import java.util.Map;

/**
 * 工作台DAO接口
 */
@AutoLoadDAO
public interface WorkbenchDAO extends BaseDAO {

    /**
     * 获取事项催办催缴数量
     */
    Map<String,Object> queryZsZcCsBjNumber(Map<String, Object> params);

    /**
     * 获取各种类型流程数量信息
     */
    List<Map<String, Object>> queryWorkflowTypeNumber(Map<String, Object> params);
    /**
     * 获取进行中流程信息
     */
    List<Map<String, Object>> queryUnderwayWorkflow(Map<String, Object> params);
    /**
     * 获取已办结流程日期信息
     */
    List<Map<String, Object>> queryFinishedWorkflowCount(Map<String, Object> params);
    /**
     * 获取已结流程日期信息
     */
    List<Map<String, Object>> queryProcessedWorkflowCount(Map<String, Object> params) throws WorkbenchException;
    /**
     * 获取已办截止
     */
    List<Map<String, Object>> queryFinishedWorkflow(Map<String, Object> params) throws WorkbenchException;
    /**
     * 获取待办截止
     */
    List<Map<String, Object>> queryProcessedWorkflow(Map<String, Object> params) throws WorkbenchException;
    /**
     * 获取各种类型流程进行中工作量信息
     */
    List<Map<String, Object>> queryBTUnderwayWorkflow(Map<String, Object> params) throws WorkbenchException;
    /**
     * 获取各种类型流程进行中工作量总数
     */
    List<Map<String, Object>> queryBTUnderwayWorkflowTypes(Map<String, Object> params) throws WorkbenchException;
    /**
     * 加载用户发起的工作流记录信息
     */
    List<Map<String, Object>> loadWorkflowStartRecord(Map<String, Object> params) throws WorkflowException;
    /**
     * 加载用户发起的工作流的类型信息
     * @param userId 用户ID
     */
    List<Map<String, Object>> loadWorkflowStartType(String userId) throws WorkflowException;
    /**
     * 加载用户处理工作流的完成状态信息
     */
    List<Map<String, Object>> getActionFinishedState(Map<String, Object> params) throws WorkflowException;

    /**
     * 更新工作流已读
     */
    int updateWorkflowReadStatus(Map<String, Object> params) throws WorkflowException;
}
