package com.fenrito.platform.workflow.definition;

import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.interfaces.IMultipartFormData;

import java.sql.Connection;
import java.util.List;

import org.apache.commons.fileupload.FileItem;

/**
 * 流程附件处理接口
 * 
 */
public interface IWorkflowAttachmentHandler {
	
	/**
	 * 保存附件
	 * 
	 * @param formData
	 * @param step
	 * @param command
	 * @throws PlatformException
	 */
	public void saveWorkflowAttachments(IMultipartFormData formData,WorkflowStep step,WorkflowCommand command) throws PlatformException;
	
	/**
	 * 保存附件
	 * 
	 * @param fileItems
	 * @param sate
	 * @param step
	 * @param command
	 * @throws PlatformException
	 */
	public void saveWorkflowAttachments(FileItem[] fileItems,String sate,WorkflowStep step,WorkflowCommand command)throws PlatformException ;
	
	/**
	 * 保存附件记录
	 * 
	 * @param conn
	 * @param attachments
	 * @throws PlatformException
	 */
	public void saveWorkflowAttachmentRecord(Connection conn,List<WorkflowAttachment> attachments)throws PlatformException;
	
	/**
	 * Loads the attachments of the given step using the flow definition.
	 */
	public void loadWorkflowAttachments(Connection conn,IWorkflowDefinition definition,WorkflowStep step)throws PlatformException;
	
	/**
	 * actionCode is a String here, while IWorkflowAction.getActionCode returns int, so callers
	 * convert.
	 */
	public void deleteWorkflowAttachments(Connection conn,String actionCode)throws PlatformException;
	
	/**
	 * Takes the attachments to delete as a list.
	 */
	public void updateWorkflowAttachments(Connection conn,List<WorkflowAttachment> delAttachments)throws PlatformException;
	
	/**
	 * Unlike the other methods here, it takes no Connection and declares no PlatformException.
	 */
	public WorkflowAttachment selectWorkflowAttachments(String attachmentId);
	
}
