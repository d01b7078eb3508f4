/*
 * Holds the state of one transition out of the current step of a workflow instance. That state is
 * the workflow, the current step, the command, a validate code, a user-defined flag and the
 * candidate next steps as WorkflowStepPreTransition children. The can* queries delegate to the
 * current step's definition, which is resolved lazily through the workflow definition. If the
 * workflow definition is not yet set, it is loaded from WorkflowFactory by the workflow's flow
 * type and stored on the workflow. A workflow and a current step must be set before any can*
 * query, or a WorkflowException is thrown.
 */
package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.workflow.engine.WorkflowFactory;
import com.fenrito.platform.workflow.exception.WorkflowException;

import java.util.ArrayList;
import java.util.List;

public class WorkflowTransition {

    private IWorkflow workflow = null;

    private WorkflowStep current = null;

    private IWorkflowStepDefinition definition = null;

    private WorkflowCommand command = null;

    private String validateCode = null;

    private boolean userdefine;

    /**
     * Starts as an empty list, but setChildrens can replace it with null; hasChildrens checks for
     * null before reading the size.
     */
    private List<WorkflowStepPreTransition> childrens = new ArrayList();

    public WorkflowTransition() {
    }

    public WorkflowTransition(IWorkflow parent, WorkflowStep current) {
        this.workflow = parent;
        this.current = current;
    }

    public WorkflowStep getCurrent() {
        return current;
    }

    /**
     * The cached definition is cleared so that the next getCurrentDefinition call resolves the new
     * step's definition instead of returning the old one.
     */
    public void setCurrent(WorkflowStep current) {
        this.current = current;
        this.definition = null;
    }

    public IWorkflow getWorkflow() {
        return workflow;
    }

    public void setWorkflow(IWorkflow workflow) {
        this.workflow = workflow;
    }

    public boolean canFinish() {
        return getCurrentDefinition().canFinish();
    }

    public boolean canSendback() {
        return getCurrentDefinition().canGoBack();
    }

    public boolean canSignature() {
        getCurrentDefinition().canStopWorkflow();
        return getCurrentDefinition().canSignature();
    }

    public boolean canSplit() {
        return getCurrentDefinition().canSplit();
    }

    public boolean canStop() {
        return getCurrentDefinition().canStopWorkflow();
    }

    public boolean canAutoTransition() {
        return getCurrentDefinition().isAutoTransable();
    }
    
    /**
     * Throws if no current step is set. The step definition is looked up once and cached, and
     * setCurrent clears it so the next call looks up the new step's definition.
     */
    public IWorkflowStepDefinition getCurrentDefinition() {
        if (current == null) {
            throw new WorkflowException("流转信息不全，请先设置当前流转的节点信息!");
        }
        if (definition == null) {
            definition = getWorkflowDefiniton().findStepDefinition(current.getStepDefId());
        }
        return definition;
    }

    /**
     * The loaded definition is stored on the workflow object itself, so later calls, and other
     * code holding the same workflow, reuse it without another factory lookup.
     */
    public IWorkflowDefinition getWorkflowDefiniton() {
        if (workflow == null) {
            throw new WorkflowException("流转信息不全，请先设置工作流程实例信息!");
        }
        if (workflow.getWorkflowDefinition() == null) {
            workflow.setWorkflowDefinition(WorkflowFactory.getWorkflowDefinition(workflow.getWorkflowInfo().getFlowType()));
        }
        return workflow.getWorkflowDefinition();
    }

    public WorkflowCommand getCommand() {
        return command;
    }

    public void setCommand(WorkflowCommand command) {
        this.command = command;
    }

    public List<WorkflowStepPreTransition> getChildrens() {
        return childrens;
    }

    /**
     * Returns 0 whenever BeanUtils.emptyCollection reports the children as empty; otherwise it
     * returns the list size.
     */
    public int getChildrenCount() {
        return BeanUtils.emptyCollection(childrens) ? 0 : childrens.size();
    }

    public void setChildrens(List<WorkflowStepPreTransition> childrens) {
        this.childrens = childrens;
    }

    /**
     * Returns the first child whose step definition id equals stepDefId, or null when there are no
     * children or none matches. stepDefId must be non-null whenever there are children, because
     * equals is called on it.
     */
    public WorkflowStepPreTransition findPreTraisition(String stepDefId) {
        if (hasChildrens()) {
            for (WorkflowStepPreTransition preTransition : childrens) {
                if (stepDefId.equals(preTransition.getDefinition().getStepId())) {
                    return preTransition;
                }
            }
        }
        return null;
    }

    private boolean hasChildrens() {
        return childrens != null && childrens.size() > 0;
    }

    public String getValidateCode() {
        return validateCode;
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }

    /**
     * beforeUserDefinedTransition copies this flag from the command's isUserdefine.
     */
    public boolean isUserdefine() {
        return userdefine;
    }

    public void setUserdefine(boolean userdefine) {
        this.userdefine = userdefine;
    }
}
