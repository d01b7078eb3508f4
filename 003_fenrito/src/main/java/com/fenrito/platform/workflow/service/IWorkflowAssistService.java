package com.fenrito.platform.workflow.service;

import com.fenrito.platform.workflow.exception.WorkflowException;

import java.util.List;
import java.util.Map;

/**
 * @ClassName: IWorkflowAssistService
 * @Description: 流程辅助
 */
public interface IWorkflowAssistService {

    /**
     * 加载流程快捷回复
     *
     * @param kjj  流程快捷回复
     * @return
     * @throws WorkflowException
     */
    public List<Map<String, Object>> loadShortCuts(Map<String, Object> kjj) throws WorkflowException;

    /**
     * 保存流程快捷回复
     *
     * @param kjj  流程快捷回复
     * @return
     * @throws WorkflowException
     */
    public int addShortCuts(Map<String, Object> kjj) throws WorkflowException;

    /**
     * 更新流程快捷回复
     *
     * @param kjj  流程快捷回复
     * @return
     * @throws WorkflowException
     */
    public int updateShortCuts(Map<String, Object> kjj) throws WorkflowException;

    /**
     * 删除流程快捷回复
     *
     * @param kjj  流程快捷回复
     * @return
     * @throws WorkflowException
     */
    public int deleteShortCuts(Map<String, Object> kjj) throws WorkflowException;

    /**
     * 查询当前办理方法是否能撤回
     *
     * @param busInfo   办理信息
     * @return Map(context canrevoke:是否可以撤回 revokeId:上个办理信息id)
     * @throws WorkflowException
     */
    public Map<String, Object> queryWorkflowCanRevokeInfo(Map<String, Object> busInfo) throws WorkflowException;
}
