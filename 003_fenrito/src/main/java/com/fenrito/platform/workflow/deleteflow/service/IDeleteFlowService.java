package com.fenrito.platform.workflow.deleteflow.service;

/**
 * <p>  功能描述：
 *  删除流程接口
 * <p/>
 *
 */
public interface IDeleteFlowService {
    /**
     * 流程实例删除
     * @param workflowId 流程ID
     * @param workflowDefId 流程定义ID
     * @throws Exception
     */
    boolean deleteFlow(String workflowId,String workflowDefId ) throws Exception;

}
