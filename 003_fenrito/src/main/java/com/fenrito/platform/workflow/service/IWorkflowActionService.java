package com.fenrito.platform.workflow.service;

import com.fenrito.platform.workflow.exception.WorkflowException;

import java.util.Map;

/**
 * 流程操作接口
 */
public interface IWorkflowActionService {

    /**
     * 流程办理(转发)
     *
     * @param workflowInfo  流程的参数
     * @return
     * @throws WorkflowException
     */
    public Map<String, Object> transition(Map<String, String> workflowInfo) throws WorkflowException;

    /**
     * 抄送阅办人办理(转发)
     *
     * @param workflowInfo  流程的参数
     * @return
     * @throws WorkflowException
     */
    public Map<String, Object> copyReader(Map<String, String> workflowInfo) throws WorkflowException;

    /**
     * 退回
     *
     * @param workflowInfo   流程的参数
     * @return
     * @throws WorkflowException
     */
    public Map<String, Object> sendBack(Map<String, String> workflowInfo) throws WorkflowException;

    /**
     * 撤回
     *
     * @param workflowInfo   流程的参数
     * @return
     * @throws WorkflowException
     */
    public Map<String, Object> revoke(Map<String, String> workflowInfo) throws WorkflowException;

    /**
     * 办结
     *
     * @param workflowInfo   流程的参数
     * @return
     * @throws WorkflowException
     */
    public Map<String, Object> finish(Map<String, String> workflowInfo) throws WorkflowException;

    /**
     * 会签
     *
     * @param workflowInfo   流程的参数
     * @return
     * @throws WorkflowException
     */
    public Map<String, Object> countersign(Map<String, String> workflowInfo) throws WorkflowException;

    /**
     * 暂存
     *
     * @param workflowInfo   流程的参数
     * @return
     * @throws WorkflowException
     */
    public String endorse(Map<String, String> workflowInfo) throws WorkflowException;

    /**
     * 回复/反馈
     *
     * @param workflowInfo   流程的参数
     * @return
     * @throws WorkflowException
     */
    public Map<String, Object> feedback(Map<String, String> workflowInfo) throws WorkflowException;


    /**
     * 并联抄送进行流转
     *
     * @param workflowInfo   流程的参数
     * @return
     * @throws WorkflowException
     */
    public Map<String, Object> jointProcess(Map<String, String> workflowInfo) throws WorkflowException;

    /**
     * 并联抄送进行反馈结束
     *
     * @param workflowInfo   流程的参数
     * @return
     * @throws WorkflowException
     */
    public Map<String, Object> jointProcessFeedback(Map<String, String> workflowInfo) throws WorkflowException;


    /**
     * 前台多人处理(前台定制，需要自己编写，约定返回信息)
     *
     * @param workflowInfo   流程的参数
     * @return
     * @throws WorkflowException
     */
    public String jointProcessTransition(Map<String, String> workflowInfo) throws WorkflowException;

    /**
     * 传阅、抄送、转发自动流转(起草节点直接流转到传阅节点)
     *
     * @param workflowInfo   流程的参数
     * @return
     * @throws WorkflowException
     */
    public Map<String, Object> autoTransition(Map<String, String> workflowInfo) throws WorkflowException;


    /**
     * 查询上节点未完成阅办次数和附件总数量
     *
     * @param workflowInfo   流程的参数
     * @return
     * @throws WorkflowException
     */
    public Map<String, Object> queryUnfinishedActionAndAttachment(Map<String, String> workflowInfo) throws WorkflowException, Exception;

    /**
     * 根据业务键删除完成的办理附件
     * @throws WorkflowException
     */
    public Map<String, Object> delAttachment(Map<String, String> map) throws WorkflowException;

    /**
     * 获取下个节点是否可以撤回
     *
     * @param workflowInfo   流程的参数
     * @return
     * @throws WorkflowException
     */
    public Map<String, Object> canRevoke(Map<String, Object> workflowInfo) throws WorkflowException;

    /**
     * 提前确认完成
     */
    public Map<String, Object> singleFinish(Map<String, String> workflowInfo) throws WorkflowException;


    /**
     * 转办（用于往后面节点首先增加一个用户）
     *
     * @param workflowInfo
     * @return
     * @throws WorkflowException
     */
    public Map<String, Object> turnDeal(Map<String, String> workflowInfo) throws WorkflowException;

}
