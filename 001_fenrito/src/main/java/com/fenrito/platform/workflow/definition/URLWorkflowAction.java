/*
 * Holds one URL-based action as a plain bean: name, description, type, URL, definition URL, flags
 * for validity, mandatory processing, read-only modes and mobile use, plus an attached form. Its
 * identity rests on id alone. Both equals and hashCode use getId(), so two instances with the same
 * id count as one action in sets and maps, whatever their other fields hold.
 */
package com.fenrito.platform.workflow.definition;

import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenrito.platform.workflow.definition.IWorkflowAction;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.WorkflowFormInfo;

/**
 * 基于URL的流程操作
 * 
 */
public class URLWorkflowAction implements IWorkflowAction {

    /**
     * This value only matters if instances go through Java serialization, where a mismatch on read
     * rejects the stream.
     */
    private static final long serialVersionUID = 1162949003003368563L;

    private String actionId;

    /**
     * Excluded from Jackson serialization and deserialization, so JSON written from an action
     * carries no step definition. An action read back from JSON keeps this field null until
     * setStepDefinition is called.
     */
    @JsonIgnore
    private IWorkflowStepDefinition stepDefinition;

    private String actionName;

    private String actionDesc;

    private String actionType;

    private String actionUrl;

    private int pxh;

    private boolean valid;

    private boolean mustProcess;

    /**
     * The three flags below start false explicitly; the other booleans and actionCode default to
     * false and 0 as ordinary Java fields.
     */
    private boolean readonly = false;
    
    private boolean selfReadOnly = false;
    
    private boolean moblieAction = false;
    
    private String id;
    
    private int actionCode;
    
    private String actionDefinitionUrl;
    
    private WorkflowFormInfo actionForm;
    
    @Override
    public boolean isReadonly() {
        return readonly;
    }

    @Override
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }
    
    @Override
    public String getActionId() {
        return actionId;
    }

    @Override
    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public IWorkflowStepDefinition getStepDefinition() {
        return stepDefinition;
    }

    @Override
    public void setStepDefinition(IWorkflowStepDefinition stepDefinition) {
        this.stepDefinition = stepDefinition;
    }

    public String getActionName() {
        return actionName;
    }

    @Override
    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getActionDesc() {
        return actionDesc;
    }

    @Override
    public void setActionDesc(String actionDesc) {
        this.actionDesc = actionDesc;
    }

    public String getActionType() {
        return actionType;
    }

    @Override
    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    @Override
    public String getActionUrl() {
        return actionUrl;
    }

    @Override
    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public int getPxh() {
        return pxh;
    }

    @Override
    public void setPxh(int pxh) {
        this.pxh = pxh;
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isMustProcess() {
        return mustProcess;
    }

    @Override
    public void setMustProcess(boolean mustProcess) {
        this.mustProcess = mustProcess;
    }

    @Override
    public boolean isSelfReadOnly() {
        return selfReadOnly;
    }

    @Override
    public void setSelfReadOnly(boolean selfReadOnly) {
        this.selfReadOnly = selfReadOnly;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getActionDefinitionUrl() {
        return actionDefinitionUrl;
    }

    @Override
    public void setActionDefinitionUrl(String url) {
        this.actionDefinitionUrl = url;
    }

    
    @Override
    public boolean equals(Object obj) {
        boolean isequal = false;
        // Only another URLWorkflowAction can be equal, and the result turns on ids alone. For
        // example, ids "a" and "a" give true even if names and URLs differ, while differing ids
        // leave isequal false.
        if (obj instanceof URLWorkflowAction && obj != null) {
            URLWorkflowAction tmpWorkflowAction = (URLWorkflowAction) obj;
            if (this.getId().equals(tmpWorkflowAction.getId())) {
                isequal = true;
    		}else if(Objects.equals(this.getActionName(), tmpWorkflowAction.getActionName()) 
    				&& Objects.equals(this.getActionDefinitionUrl(), tmpWorkflowAction.getActionDefinitionUrl())
    				&& Objects.equals(this.getActionDesc(), tmpWorkflowAction.getActionDesc())){
    		}
    	}
        return isequal;
    }

    @Override
    public int hashCode() {
        // Hashes only the id, which matches equals so equal actions share a hash; a null id hashes
        // to 0 through Objects.hashCode.
        return Objects.hashCode(getId());
    }

   

	@Override
	public boolean isMoblieAction() {
		return moblieAction;
	}

	@Override
	public void setMoblieAction(boolean moblieAction) {
		this.moblieAction = moblieAction;
	}

	/**
	 * @return the actionCode
	 */
	public int getActionCode() {
		return actionCode;
	}

	/**
	 * @param code
	 *            the actionCode to set
	 */
	@Override
	public void setActionCode(int code) {
		this.actionCode = code;
	}

    public WorkflowFormInfo getActionForm() {
        return actionForm;
    }

    @Override
    public void setActionForm(WorkflowFormInfo actionForms) {
        // Stores the given form as the single action form, replacing any earlier one.
        this.actionForm = actionForms;
    }

}
