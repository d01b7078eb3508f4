/*
 * Places workflow attachment files on disk and keeps their rows in T_WORKFLOW_BZFJ in step with
 * those files. The constructor fixes two base directories, and getRelationPath, getAbsolutePath
 * and buildAttachmentPath turn a workflow name and id into a relative path stored in FJLJ plus an
 * absolute path for file I/O. loadWorkflowAttachments seeds a new workflow's first step from its
 * attachment definitions, copying template files where required. The upload methods write posted
 * files and hand the new rows to the command. deleteWorkflowAttachments removes a file, then
 * either deletes its row or resets it to await a new upload.
 */
package com.fenrito.platform.workflow.event;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.util.interfaces.IMultipartFormData;
import com.fenrito.platform.util.io.FileUtils;
import com.fenrito.platform.util.listener.SystemListener;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.resources.SystemParamConfigCache;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.definition.IWorkflowAttachmentHandler;
import com.fenrito.platform.workflow.definition.IWorkflowDefinition;
import com.fenrito.platform.workflow.definition.IWorkflowStepDefinition;
import com.fenrito.platform.workflow.definition.WorkflowAttachment;
import com.fenrito.platform.workflow.definition.WorkflowAttachmentDefinition;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;

public class WorkflowAttachmentHandler implements IWorkflowAttachmentHandler {
	private Logger log = Logger.getLogger(WorkflowAttachmentHandler.class);

	/**
	 * webRootPath is the web application root; webPhyPath is the base for stored paths without
	 * "WEB-INF/", chosen in the constructor.
	 */
	private String webRootPath;
	private String webPhyPath;
	private String documentRoot;

	/**
	 * Configured attachment folder, with "workflow" passed as the default value; whether it
	 * contains "WEB-INF/" decides the base directory and whether getRelationPath repeats the
	 * folder in stored paths.
	 */
	private String workflowFlodar;

	public WorkflowAttachmentHandler() {
		this(null);
	}

	/**
	 * @param webRoot Web 应用根目录的完整路径，为空时取系统的 Web 根目录
	 */
	public WorkflowAttachmentHandler(String webRoot) {
		// Any failure here is only logged, so the handler is still built with whichever fields
		// were set before the error.
		try {
			workflowFlodar = Configuration.getProperty("workflow.upload.fj.path", "workflow");
			documentRoot = SystemParamConfigCache.getSystemParamer("system.wdlj");
			webRootPath = webRoot != null ? webRoot : SystemListener.getSysApplication().getRealPath("");
			// A folder outside WEB-INF goes under the document root, e.g. document root
			// "/data/docs" gives webPhyPath "/data/docs/workflow" where the separator is "/"; a
			// folder inside WEB-INF goes under the web root.
			if (StringUtils.isNotEmpty(workflowFlodar) && workflowFlodar.indexOf("WEB-INF/") == -1) {
				webPhyPath = documentRoot + File.separator + workflowFlodar;
			} else {
				webPhyPath = webRootPath + File.separator + workflowFlodar;
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("无法加载工作流附件路径配置", e);
		}
	}

	@Override
	public void loadWorkflowAttachments(Connection conn, IWorkflowDefinition workflow, WorkflowStep firstWorkflowStep)
			throws PlatformException {
		List<WorkflowAttachmentDefinition> workflowattachments = workflow.getWorkflowAttachment();
		if (!BeanUtils.emptyCollection(workflowattachments)) {
			List<WorkflowAttachment> listWorkflowAttachments = new ArrayList<WorkflowAttachment>();
			for (WorkflowAttachmentDefinition attachmetnDefinition : workflowattachments) {
				// filePath is the absolute target, its directories created by buildAttachmentPath;
				// relationPath is the same location in the relative form saved in FJLJ.
				String filePath = buildAttachmentPath(firstWorkflowStep.getWorkflowId(), workflow.getFlowDesc(),
						attachmetnDefinition.getAttachmentPath(), attachmetnDefinition.getAttachmentName());
				String relationPath = getRelationPath(firstWorkflowStep.getWorkflowId(), workflow.getFlowDesc(),
						attachmetnDefinition.getAttachmentPath(), attachmetnDefinition.getAttachmentName());
				// flag tells whether the definition's template file exists, resolved against the
				// same base directories as stored paths.
				boolean flag = FileUtils
						.isExists(getAbsolutePath(FileUtils.controlPath(attachmetnDefinition.getAttachmentPath())));
				// A template is copied only when it exists and the definition requires it;
				// otherwise no file is written and the row is created empty.
				if (flag && attachmetnDefinition.isMust()) {
					copyFile(attachmetnDefinition.getAttachmentPath(), filePath);
				}
				WorkflowAttachment workflowAttachment = new WorkflowAttachment();
				workflowAttachment.setAttachmentName(attachmetnDefinition.getAttachmentName());
				workflowAttachment.setAttachmentPath(relationPath);
				workflowAttachment.setWorkflowStepID(firstWorkflowStep.getStepId());
				workflowAttachment.setWorkflowID(firstWorkflowStep.getWorkflowId());
				workflowAttachment.setEidt(attachmetnDefinition.isEdit());
				workflowAttachment.setMustUpload(attachmetnDefinition.isMustUpload());
				workflowAttachment.setAttachmentDefineId(attachmetnDefinition.getId());
				// The flag follows the copy: "L" where a file was placed, "U" where the step still
				// has to receive one, matching the values uploads and deleteWorkflowAttachments
				// set.
				workflowAttachment.setAtatchmentFlag((flag && attachmetnDefinition.isMust()) ? "L" : "U");
				listWorkflowAttachments.add(workflowAttachment);
			}
			// With no connection from the caller, a new one is opened for the inserts and closed afterwards.
			boolean ownConn = conn == null;
			if (ownConn) {
				conn = (new JdbcDAO()).getConnection();
			}
			try {
				saveWorkflowAttachmentRecord(conn, listWorkflowAttachments);
				// A caller's connection is left uncommitted so the inserts join its transaction;
				// an own connection is committed only when auto-commit is off, since otherwise
				// each insert is already committed.
				if (ownConn && !conn.getAutoCommit()) {
					conn.commit();
				}
			} catch (SQLException e) {
				throw new PlatformException("保存步骤附件出错!", e);
			} finally {
				if (ownConn) {
					try {
						conn.close();
					} catch (SQLException e) {
						log.error("关闭数据库连接出错:" + e.getMessage());
					}
				}
			}
		}
	}

	@Override
	public void saveWorkflowAttachments(IMultipartFormData imulitFormdata, WorkflowStep workflowStep,
			WorkflowCommand command) throws PlatformException {
		try {
			// Files come from the form field "workflowAttachment" and an optional existing row id
			// from "workflowAttachmentBH"; any failure, including a PlatformException from the
			// array overload, is rewrapped with the upload message.
			FileItem fileItems[] = imulitFormdata.getFiles("workflowAttachment");
			String workflowAttachmentBh = imulitFormdata.getParameter("workflowAttachmentBH");
			saveWorkflowAttachments(fileItems, workflowAttachmentBh, workflowStep, command);
		} catch (Exception e) {
			e.printStackTrace();
			throw new PlatformException("上传步骤附件出错！", e);
		}
	}

	@Override
	public void saveWorkflowAttachments(FileItem fileItems[], String workflowAttachmentId, WorkflowStep workflowStep,
			WorkflowCommand command) throws PlatformException {
		// Nothing happens for a null or empty array. Rows are not written here: the built list
		// goes to the command, and saveFile writes the files in the same order.
		if (fileItems != null && fileItems.length > 0) {
			String flodarPath;
			IWorkflowStepDefinition workflowStepdefinition = workflowStep.getDefinition();
			flodarPath = null;
			// An empty flow description falls back to "default", matching getRelationPath's own
			// fallback, so both paths below name one directory.
			String savePath = !StringUtils
					.isEmpty(workflowStepdefinition.getWorkflowDefinition().getFlowDesc())
							? workflowStepdefinition.getWorkflowDefinition().getFlowDesc()
							: "default";

			// flodarPath is the absolute directory, created if missing; folder is its relative
			// form with a trailing separator, prefixed to each stored file name.
			flodarPath = buildAttachmentPath(workflowStep.getWorkflowId(), savePath, "", "");

			String folder = getRelationPath(workflowStep.getWorkflowId(), savePath, "", "") + File.separator;
			List<WorkflowAttachment> workflowAttachmentList = new ArrayList<WorkflowAttachment>();
			for (FileItem fileItem : fileItems) {
				WorkflowAttachment workflowAttachment = new WorkflowAttachment();
				// Stored name is a 14-digit year-to-second stamp, then "@", then the client base
				// name, for example "<stamp>@report.doc". A path already taken in this upload gets
				// "_" and the file's index after the stamp.
				String stamp = DateUtils.stringFormat(new Date(), "%1$tY%1$tm%1$td%1$tH%1$tM%1$tS");
				String fileName = baseFileName(fileItem.getName());
				String attachmentPath = folder + FileUtils.parseFileName(stamp + "@" + fileName);
				// Only entries from this same upload are compared; for three files all named a.doc
				// in one second, the second and third get _1 and _2, the list size being the new
				// file's index.
				for (WorkflowAttachment previous : workflowAttachmentList) {
					if (attachmentPath.equals(previous.getAttachmentPath())) {
						attachmentPath = folder + FileUtils.parseFileName(stamp + "_" + workflowAttachmentList.size() + "@" + fileName);
						break;
					}
				}
				workflowAttachment.setAttachmentPath(attachmentPath);
				workflowAttachment.setWorkflowStepID(workflowStep.getStepId());
				// With a row id given, the entry reuses it and fills only step, flag, path, step
				// definition, uploader and size, the columns the update statement sets; without
				// one it becomes a new editable, not required attachment named after the client
				// file.
				if (!StringUtils.isEmpty(workflowAttachmentId)) {
					workflowAttachment.setBh(workflowAttachmentId);
				} else {
					workflowAttachment.setAttachmentName(FileUtils.parseFileName(fileItem.getName()));
					workflowAttachment.setWorkflowID(workflowStep.getWorkflowId());
					workflowAttachment.setEidt(true);
					workflowAttachment.setMustUpload(false);
				}
				workflowAttachment.setAtatchmentFlag("L");
				workflowAttachment.setStepDefId(workflowStepdefinition.getStepId());
				workflowAttachment.setUploadUserId(ActionHelperAuditor.getInstance().getActionHelper().getId());
				workflowAttachment.setSize(fileItem.getSize());
				workflowAttachmentList.add(workflowAttachment);
			}
			saveFile(fileItems, flodarPath, workflowAttachmentList);
			command.setWorkflowAttachments(workflowAttachmentList);
		}
	}

	/**
	 * Keeps the part after the last "/" or "\", so a client path such as C:\docs\a.doc yields
	 * a.doc; a name without separators is returned unchanged and null stays null.
	 */
	private static String baseFileName(String name) {
		if (name == null) {
			return null;
		}
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return idx >= 0 ? name.substring(idx + 1) : name;
	}

	@Override
	public void deleteWorkflowAttachments(Connection conn, String workflowAttachmentBH) throws PlatformException {
		// A missing row ends the call without touching the disk.
		WorkflowAttachment workflowAttachment = selectWorkflowAttachments(workflowAttachmentBH);
		if (workflowAttachment == null) {
			return;
		}
		// The file is removed first, whichever way the row is handled afterwards.
		FileUtils.deleteFile(getAbsolutePath(FileUtils.controlPath(workflowAttachment.getAttachmentPath())));
		boolean isMustUpload = false;
		// Rows created from a definition take the must-upload rule from the current workflow
		// definition, looked up by FJDYBH; ad-hoc uploads use the SFBXSC value stored on the row.
		// A definition no longer found counts as not required.
		boolean hasDefineId = !StringUtils.isEmpty(workflowAttachment.getAttachmentDefineId());
		if (hasDefineId) {
			IWorkflow workflow = WorkflowFactory.loadWorkflow(workflowAttachment.getWorkflowID());
			WorkflowAttachmentDefinition attachmentDefinition = workflow.getWorkflowDefinition()
					.getWorkflowAttachmentById(workflowAttachment.getAttachmentDefineId());
			if (attachmentDefinition != null) {
				isMustUpload = attachmentDefinition.isMustUpload();
			}
		} else {
			isMustUpload = workflowAttachment.isMustUpload();
		}
		// A required attachment keeps its row, switched back to "U" so a new upload is expected;
		// any other row is deleted.
		if (isMustUpload) {
			workflowAttachment.setAtatchmentFlag("U");
			updateWorkflowAttachment(null, workflowAttachment);
		} else {
			deleteAttachments(conn, workflowAttachmentBH);
		}
	}

	@Override
	public void saveWorkflowAttachmentRecord(Connection conn, List<WorkflowAttachment> workflowAttachments)
			throws PlatformException {
		// Inserts run one by one on the given connection; the first failure rolls that connection
		// back, including work the caller did on it before, and is rethrown as PlatformException.
		if (!BeanUtils.emptyCollection(workflowAttachments)) {
			try {
				for (WorkflowAttachment workflowAttment : workflowAttachments) {
					insertWorkflowAttachments(conn, workflowAttment);
				}
			} catch (Exception e) {
				JdbcDAO.rollback(conn);
				e.printStackTrace();
				throw new PlatformException("保存步骤附件出错!", e);
			}
		}
	}

	@Override
	public void updateWorkflowAttachments(Connection conn, List<WorkflowAttachment> workflowAttachments)
			throws PlatformException {
		// Failures here are wrapped without a rollback, leaving that choice to the caller.
		if (!BeanUtils.emptyCollection(workflowAttachments)) {
			try {
				for (WorkflowAttachment workflowAttment : workflowAttachments) {
					updateWorkflowAttachment(conn, workflowAttment);
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new PlatformException("更新步骤附件出错!", e);
			}
		}
	}

	protected void insertWorkflowAttachments(Connection conn, WorkflowAttachment workflowAttachment) {
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		// A missing BH gets a random UUID, set on the passed object so the caller sees the new
		// key.
		if (StringUtils.isEmpty(workflowAttachment.getBh())) {
			workflowAttachment.setBh(UUID.randomUUID().toString());
		}
		sql.append(
				"INSERT INTO T_WORKFLOW_BZFJ(BH,LCSLBH,BZSLBH,FJM,SFBJ,SFBXSC,FJBS,FJLJ,CJSJ,CJR,XGSJ,XGR,FJDYBH,BZDYBH,SCR,FJDX) ");
		sql.append("VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
		String userName = helper == null ? "" : helper.getName();
		QueryHelper query = new QueryHelper(sql.toString());
		if (StringUtils.isEmpty(workflowAttachment.getBh())) {
			workflowAttachment.setBh(UUID.randomUUID().toString());
		}
		// The sixteen parameters follow the column list exactly; flags are stored as "1"/"0",
		// which selectWorkflowAttachments reads back by comparing with "1". Creation and
		// modification get the same time and user, the name being empty when no action helper is
		// bound.
		query.addParameter(Types.VARCHAR, workflowAttachment.getBh());
		query.addParameter(Types.VARCHAR, workflowAttachment.getWorkflowID());
		query.addParameter(Types.VARCHAR, workflowAttachment.getWorkflowStepID());
		query.addParameter(Types.VARCHAR, workflowAttachment.getAttachmentName());
		query.addParameter(Types.VARCHAR, workflowAttachment.isEidt() ? "1" : "0");
		query.addParameter(Types.VARCHAR, workflowAttachment.isMustUpload() ? "1" : "0");
		query.addParameter(Types.VARCHAR, workflowAttachment.getAtatchmentFlag());
		query.addParameter(Types.VARCHAR, workflowAttachment.getAttachmentPath());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, userName);
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, userName);
		query.addParameter(Types.VARCHAR, workflowAttachment.getAttachmentDefineId());
		query.addParameter(Types.VARCHAR, workflowAttachment.getStepDefId());
		// The uploader defaults to the current user's id when the attachment carries none.
		query.addParameter(Types.VARCHAR,
				StringUtils.isEmpty(workflowAttachment.getUploadUserId()) ? helper.getId()
						: workflowAttachment.getUploadUserId());
		query.addParameter(Types.NUMERIC, Long.valueOf(workflowAttachment.getSize()));
		dao.executeSQL(conn, query);
	}

	protected void updateWorkflowAttachment(Connection conn, WorkflowAttachment workflowAttachment) {
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		if (StringUtils.isEmpty(workflowAttachment.getBh())) {
			workflowAttachment.setBh(UUID.randomUUID().toString());
		}
		// Name, workflow instance, edit and must-upload flags and definition id keep their stored
		// values; the bind order must follow the SET list, with BH last for the WHERE.
		sql.append("UPDATE T_WORKFLOW_BZFJ SET BZSLBH=?,FJBS=?,FJLJ=?,XGSJ=?,XGR=?,BZDYBH=?,SCR=?,FJDX=? ");
		sql.append("WHERE BH = ? ");
		ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
		String userName = helper == null ? "" : helper.getName();
		QueryHelper query = new QueryHelper(sql.toString());
		if (StringUtils.isEmpty(workflowAttachment.getBh())) {
			workflowAttachment.setBh(UUID.randomUUID().toString());
		}
		query.addParameter(Types.VARCHAR, workflowAttachment.getWorkflowStepID());
		query.addParameter(Types.VARCHAR, workflowAttachment.getAtatchmentFlag());
		query.addParameter(Types.VARCHAR, workflowAttachment.getAttachmentPath());
		query.addParameter(Types.DATE, new Date());
		query.addParameter(Types.VARCHAR, userName);
		query.addParameter(Types.VARCHAR, workflowAttachment.getStepDefId());
		query.addParameter(Types.VARCHAR,
				StringUtils.isEmpty(workflowAttachment.getUploadUserId()) ? helper.getId()
						: workflowAttachment.getUploadUserId());
		query.addParameter(Types.NUMERIC, Long.valueOf(workflowAttachment.getSize()));
		query.addParameter(Types.VARCHAR, workflowAttachment.getBh());
		dao.executeSQL(conn, query);
	}

	@Override
	public WorkflowAttachment selectWorkflowAttachments(String workflowAttachmentsBh) {
		WorkflowAttachment workflowAttachment = null;
		JdbcDAO dao = new JdbcDAO();
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM T_WORKFLOW_BZFJ WHERE BH =? ");
		QueryHelper query = new QueryHelper(sql.toString());
		query.addParameter(Types.VARCHAR, workflowAttachmentsBh);
		DynaBean bean = dao.getSingleRow(null, query);
		// Returns null when no row has the given BH; otherwise each column maps back to the field
		// insertWorkflowAttachments took it from.
		if (bean != null) {
			workflowAttachment = new WorkflowAttachment();
			workflowAttachment.setBh(BeanUtils.getProperty(bean, "BH"));
			workflowAttachment.setWorkflowID(BeanUtils.getString(bean, "LCSLBH"));
			workflowAttachment.setWorkflowStepID(BeanUtils.getString(bean, "BZSLBH"));
			workflowAttachment.setAttachmentName(BeanUtils.getString(bean, "FJM"));
			workflowAttachment.setMustUpload("1".equals(BeanUtils.getString(bean, "SFBXSC")));
			workflowAttachment.setEidt("1".equals(BeanUtils.getString(bean, "SFBJ")));
			workflowAttachment.setAtatchmentFlag(BeanUtils.getString(bean, "FJBS"));
			workflowAttachment.setAttachmentPath(BeanUtils.getString(bean, "FJLJ"));
			workflowAttachment.setAttachmentDefineId(BeanUtils.getString(bean, "FJDYBH"));
			workflowAttachment.setStepDefId(BeanUtils.getString(bean, "BZDYBH"));
			workflowAttachment.setUploadUserId(BeanUtils.getString(bean, "SCR"));
			workflowAttachment.setSize(BeanUtils.getInteger(bean, "FJDX").intValue());
		}
		return workflowAttachment;
	}

	protected void deleteAttachments(Connection conn, String workflowAttachmentsBh) {
		JdbcDAO dao = new JdbcDAO();
		// Only the row goes; deleteWorkflowAttachments removes the file before calling this.
		QueryHelper query = new QueryHelper("DELETE FROM T_WORKFLOW_BZFJ WHERE BH =? ");
		query.addParameter(Types.VARCHAR, workflowAttachmentsBh);
		dao.executeSQL(conn, query);
	}

	public String buildAttachmentPath(String workflowId, String workflowName, String attachmentModelPath,
			String attachmentName) {
		// Creates the directory if missing and returns its absolute path; with an
		// attachmentModelPath the path ends in that template path, which loadWorkflowAttachments
		// uses as the copy target.
		String relationPath = getRelationPath(workflowId, workflowName, attachmentModelPath, attachmentName);
		String flodarPath = getAbsolutePath(FileUtils.controlPath(relationPath));
		FileUtils.createNoExists(flodarPath);
		return flodarPath;
	}

	protected String getAbsolutePath(String attachmentPath) {
		// The base is chosen per path: an empty path or one containing "WEB-INF/" resolves under
		// the web root, any other under webPhyPath, so "/Leave/42" becomes webPhyPath + "/" +
		// "/Leave/42".
		if (StringUtils.isNotEmpty(attachmentPath) && attachmentPath.indexOf("WEB-INF/") == -1) {
			return webPhyPath + File.separator + attachmentPath;
		} else {
			return webRootPath + File.separator + attachmentPath;
		}
	}

	public String getRelationPath(String workflowId, String workflowName, String attachmentModelPath,
			String attachmentName) {
		String savePath = !StringUtils.isEmpty(workflowName) ? workflowName : "default";
		String relationPath = "";
		// Outside WEB-INF the folder is already part of webPhyPath, so it is left out; inside, it
		// is written into the path, whose "WEB-INF/" makes getAbsolutePath use the web root.
		// Folder "WEB-INF/wf", name "Leave", id "42" and "/" give "/WEB-INF/wf/Leave/42".
		if (StringUtils.isNotEmpty(workflowFlodar) && workflowFlodar.indexOf("WEB-INF/") == -1) {
			relationPath = File.separator + savePath + File.separator + workflowId;
		} else {
			relationPath = File.separator + workflowFlodar + File.separator + savePath + File.separator + workflowId;
		}
		if (StringUtils.isNotEmpty(attachmentModelPath)) {
			relationPath += File.separator + attachmentModelPath;
		}
		return relationPath;
	}

	protected void copyFile(String sourceFile, String filePath) throws PlatformException {
		try {
			// The template path is resolved like a stored path; any failure is logged with the
			// source name and rethrown.
			String sourceFilePath = getAbsolutePath(FileUtils.controlPath(sourceFile));
			FileUtils.createFile(new FileInputStream(sourceFilePath), filePath);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("工作流启动加载文件[" + sourceFile + "]出错:" + e.getMessage());
			throw new PlatformException(e);
		}
	}

	public void saveFile(FileItem fileItems[], String filePath, List<WorkflowAttachment> workflowAttachmentList)
			throws PlatformException {
		if (fileItems != null && fileItems.length > 0) {
			FileUtils.createNoExists(filePath);
			// Entry i of workflowAttachmentList must describe fileItems[i], since its stored path
			// names where that file is written.
			for (int i = 0; i < fileItems.length; i++) {
				FileItem fileItem = fileItems[i];
				// A failing file stops the upload with an error; files written before it stay on
				// disk.
				try {
					FileUtils.createFile(fileItem.getInputStream(),
							getAbsolutePath(workflowAttachmentList.get(i).getAttachmentPath()));
				} catch (Exception e) {
					e.printStackTrace();
					throw new PlatformException("上传步骤附件出错！", e);
				}
			}
		}
	}

	public static void main(String args[]) {
		Pattern pattern = Pattern.compile("\\.[a-zA-Z]{2,4}$");
		Matcher matcher = pattern.matcher("C:\\这的文案的那个.sa");
		System.out.println(matcher.find());
		System.out.println(matcher.group());
	}
}
