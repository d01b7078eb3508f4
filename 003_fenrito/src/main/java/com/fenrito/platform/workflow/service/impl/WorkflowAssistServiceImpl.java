/*
 * Spring service, registered as "WorkflowAssistService", that hands shortcut-reply load, add,
 * update and delete requests and the revoke check to WorkflowInnerDao. The four shortcut methods
 * catch any Exception from the DAO. They log it with the parameter map appended and rethrow it as
 * a WorkflowException that keeps the cause. The revoke query passes through without wrapping.
 */
package com.fenrito.platform.workflow.service.impl;

import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.workflow.exception.WorkflowException;
import com.fenrito.platform.workflow.dao.WorkflowInnerDao;
import com.fenrito.platform.workflow.service.IWorkflowAssistService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WorkflowAssistService")
public class WorkflowAssistServiceImpl implements IWorkflowAssistService {

    /**
     * Only collaborator; every method forwards its argument map to it unchanged.
     */
    @Autowired
    private WorkflowInnerDao workflowInnerDao;

    /**
     * 加载流程快捷回复
     */
    @Override
    public List<Map<String, Object>> loadShortCuts(Map<String, Object> kjj)
            throws WorkflowException {
        try {
            return workflowInnerDao.loadShortCuts(kjj);
        } catch (Exception e) {
            // The map is joined to the message through its toString, so every entry of the request
            // shows in the log and in the exception text.
            LoggerUtil.error(getClass(), "加载流程快捷回复异常" + kjj, e);
            throw new WorkflowException("加载流程快捷回复异常" + kjj, e);
        }
    }

    /**
     * 保存流程快捷回复
     */
    @Override
    public int addShortCuts(Map<String, Object> kjj) throws WorkflowException {
        try {
            return workflowInnerDao.addShortCuts(kjj);
        } catch (Exception e) {
            LoggerUtil.error(getClass(), "保存流程快捷回复异常" + kjj, e);
            throw new WorkflowException("保存流程快捷回复异常" + kjj, e);
        }
    }

    /**
     * 更新流程快捷回复
     */
    @Override
    public int updateShortCuts(Map<String, Object> kjj) throws WorkflowException {
        try {
            return workflowInnerDao.updateShortCuts(kjj);
        } catch (Exception e) {
            LoggerUtil.error(getClass(), "更新流程快捷回复异常" + kjj, e);
            throw new WorkflowException("更新流程快捷回复异常" + kjj, e);
        }
    }

    /**
     * 删除流程快捷回复
     */
    @Override
    public int deleteShortCuts(Map<String, Object> kjj) throws WorkflowException {
        try {
            return workflowInnerDao.deleteShortCuts(kjj);
        } catch (Exception e) {
            LoggerUtil.error(getClass(), "删除流程快捷回复异常" + kjj, e);
            throw new WorkflowException("删除流程快捷回复异常" + kjj, e);
        }
    }

	/**
	 * This method has no try/catch, unlike the shortcut methods, so any unchecked exception from
	 * the DAO reaches the caller unwrapped and unlogged.
	 */
	@Override
	public Map<String, Object> queryWorkflowCanRevokeInfo(Map<String, Object> workflowInfo) throws WorkflowException {
		return this.workflowInnerDao.queryWorkflowCanRevokeInfo(workflowInfo);
	}
}
