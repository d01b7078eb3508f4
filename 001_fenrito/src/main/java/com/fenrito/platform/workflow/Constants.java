/*
 * Holds the string keys and default values that the workflow code uses for configuration, plus the
 * command, type and status labels passed between its parts. The class is final and has only static
 * final String fields set from literals, so each one is a compile-time constant that Java copies
 * into every class that reads it. After changing a value, recompile every user, or the old text
 * stays in them. Several keys ending in PARAM sit beside a default with a matching name, such as
 * the data source key and DEFAULT_DATA_SOURCE.
 */
package com.fenrito.platform.workflow;

/**
 * <p>工作流常量定义类</p>
 */

public final class Constants
{

	public static final String DATA_SOURCE_PARAM = "platform.workflow.dataSource";

	public static final String WORKFLOW_DEF_IMP_PARAM = "platform.workflow.IWorkflowDefinitionImpl";

	public static final String WORKFLOW_IMP_PARAM = "platform.workflow.IWorkflowImpl";

	public static final String WORKFLOW_ID_GEN_IMP_PARAM = "platform.workflow.IWorkflowIDGenerator";

	public static final String WORKFLOW_PERSISTENCE_BUSINESS_PARAM = "platform.workflow.persistenceBusiness";

	public static final String WORKFLOW_MANAGER_IMP_PARAM = "platform.workflow.IWorkflowManagerImpl";

	public static final String SENDBACK_OPINION_PARAM = "platform.workflow.sendbackMessage";

	public static final String TRANSITION_OPINION_PARAM = "platform.workflow.opinonMessage";
	
	public static final String WORKFLOW_GLOBAL_LISTENER_PARAM = "platform.workflow.global.listeners";

	public static final String DEFAULT_DATA_SOURCE = "jdbc/workflow";

	/**
	 * The value is a fully qualified class name held as plain text, so the compiler does not check
	 * it, and moving or renaming that class leaves this string stale.
	 */
	public static final String DEFAULT_WF_DEF_IMP = "com.fenrito.platform.workflow.jdbc.JDBCWorkflowDefinition";

	public static final String DEFAULT_WF_IMP = "com.fenrito.platform.workflow.jdbc.JDBCWorkflow";

	public static final String DEFAULT_ID_IMP_PARAM = "com.fenrito.platform.workflow.engine.DefaultWorkflowIDGenerator";

	/**
	 * Kept as the text "true" rather than a boolean, so any reader must compare it as a string.
	 */
	public static final String WORKFLOW_PERSISTENCE_BUSINESS = "true";

	public static final String DEFAULT_WORKFLOW_MANAGER = "com.fenrito.platform.workflow.jdbc.JDBCWorkflowManager";

	/**
	 * The Chinese text in this default and the next is stored as literal characters, so the source
	 * file's encoding must match the encoding the compiler is told to use.
	 */
	public static final String DEFAULT_SENDBACK_OPINION = "撤消来文，发回重新处理!";

	public static final String DEFAULT_TRANSITION_OPINION = "办理完毕";
	
	public static final String DEFAULT_MAIL_SERVER_CONF="platform.workflow.mail.config";
	
	public static final String WORKFLOW_MQ_DEST_PARAM = "platform.workflow.mq.dest";
	
	public static final String DEFAULT_WORKFLOW_MQ_DEST = "";
	
	public static final String WORKFLOW_MQ_QUEUE_PARAM = "platform.workflow.mq.queue";
	
	public static final String WORKFLOW_MQ_DEFAULT_QUEUE = "WORKFLOW";
	
	public static final String WORKLFOW_REFERENCE_CLASS_NAME ="platform.workflow.reference.implclass";
	
	/**
	 * Like the other class-name defaults, this text must match the package and class name exactly.
	 */
	public static final String WORKLFOW_REFERENCE_CLASS ="com.fenrito.platform.workflow.engine.DefaultWorkflowReference";
	
	public static final String WORKFLOW_DISPATCH_CLASS_NAME ="platform.workflow.dispatch.implclass";
	
	public static final String WORKFLOW_REFERENCE_NUMBER_NAME ="P_ZLCSLZ";

	/***** 以下常量是关于扩展的子流程     ***/
	public static final String WORKFLOW_REFERENCE_INFOS="P_ZLCXX"; //文来程相关信息 ,包含数量 ，条件
	
	/*****工作的常量的key   *****/
	public static final String WORKFLOW_SQL_TRANSITION = "TRANSITION";
	
	/**
	 * Every value from here to the end differs from the others, so any two can share one map or
	 * string switch without clashing; keep new values distinct.
	 */
	public static final String WORKFLOW_SQL_SENDBACK = "SENDBACK";
	
	public static final String FORCE_FINISH_COMMAND="FORCE_FINISH";
	
	/*****加签&加签反馈 & 加签干涉 *****/
	public static final String COUNTERSIGN_COMMAND = "COUNTERSIGN_COMMAND";
	
	public static final String COUNTERSIGN = "COUNTERSIGN";
	
	public static final String ENDORSE="ENDORSE";
	
	public static final String FEEDBACK="FEEDBACK";
	
	public static final String ALL = "ALL";
	
	public static final String SINGLE ="SINGLE";
	
    public static final String FINISH ="FINISH";
	
	public static final String WAIT ="WAIT";
    
    public static final String TYPE = "TYPE";
     
    public static final String STATUS="STATUS";
    
    public static final String ACTIVE_POINT = "ACTIVE_POINT";
    
    public static final String OPINION_PROCESSOR = "OPINION_PROCESSOR";
   
    /**
     * Unlike the upper-case labels around it, this value is lower camel case, so lookups must use
     * that exact case.
     */
    public static final String CHILD_ID  = "childId";
    
    public static final String COUNTERSIGN_OPINION ="COUNTERSIGN_OPINION";
    public static final String FORM ="FORM";
   
    
    public static final String SELECT_STEP_ID = "SELECT_STEP_ID";
    
    public static final String SELECT_STEP_STATE = "SELECT_STEP_STATE";
    
    
    /* joint_process start */
    public final static String JOINT_PROCESS ="JOINT_PROCESS";
    
	/**
	 * Each joint-process value carries the JOINT_PROCESS prefix, which keeps it apart from the
	 * plain TRANSITION and FEEDBACK values.
	 */
	public final static String JOINT_PROCESS_TRANSITION = "JOINT_PROCESS_TRANSITION";

	public final static String JOINT_PROCESS_FEEDBACK = "JOINT_PROCESS_FEEDBACK";
	
	public final static String JOINT_PROCESS_COMMAND = "JOINT_PROCESS_COMMAND";
	
	public final static String IS_COLLECT = "IS_COLLECT";
	
	public final static String JOINT_PROCESS_OPINION = "JOINT_PROCESS_OPINION";
	
	public final static String TURN_DEAL = "TURN_DEAL";
	
	public final static String IS_SEND_SHORTMESSAGE = "IS_SEND_SHORTMESSAGE";/** 是否发送短信 */
	
	public final static String MESSAGE_CONTENT = "MESSAGE_CONTENT";/** 短信内容 */
    
	/* joint_process end */
	
	
}
