/*
 * Deletes one workflow instance by wrapping its workflow id and definition id in a DELETE
 * WorkflowCommand and handing that command to the WorkflowConsole singleton.
 */
package com.fenrito.platform.workflow.deleteflow.service.impl;

import com.fenrito.platform.common.base.BaseException;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.workflow.engine.WorkflowConsole;
import com.fenrito.platform.workflow.deleteflow.service.IDeleteFlowService;

import org.springframework.stereotype.Service;

@Service("deleteFlowService")
public class DeleteFlowServiceImpl extends BaseService implements IDeleteFlowService {
    /**
     * 流程实例删除
     * @param workflowId
     * @param workflowDefId
     * @throws Exception
     */
    @Override
    public boolean deleteFlow(String workflowId, String workflowDefId) throws Exception {
        boolean result = false;
        try{
            WorkflowCommand command = new WorkflowCommand();
            command.setCommandType(WorkflowCommandType.DELETE);
            command.setWorkflowId(workflowId);
            command.setWorkflowDefineId(workflowDefId);
            WorkflowConsole console = WorkflowConsole.getInstance();
            console.delete(command);
            // Reached only when console.delete returns normally, so the method never returns
            // false: it either returns true or throws.
            result = true;
        }catch(Exception e) {
            LoggerUtil.error(this.getClass(),"删除流程异常:"+workflowId+","+workflowDefId,e);
            // Failures are logged and rethrown as BaseException, with the original exception as
            // cause and both ids in the message; for example, ids w1 and d1 give 删除流程异常:w1,d1.
            throw new BaseException("删除流程异常:"+workflowId+","+workflowDefId,e);
        }
        return result;
    }
}
