/*
 * Holds the string keys shared by the free-flow code: listener stage names, the configuration key
 * that names a manager class, the scope codes ALL, ORG, DEPT and U, the ONE processing mode, and
 * two identifier keys.
 */
package com.fenrito.platform.freeflow;

/**
 * 
 * @Description: 自由流常量类
 */
public class FreeflowConstants {
	
	/**自由流操作流程状态:  开始*/
	public static String FREEFLOW_LISTENER_START = "onStart";
	
	/**自由流操作流程状态: 流转 就是完成某个动作状态*/
	public static String FREEFLOW_LISTENER_TRANSITION = "onTransition";
	
	/**自由流操作流程状态: 结束*/
	public static String FREEFLOW_LISTENER_FINISH = "onFinish";
	
	/**自由流相关配置项*/
	public final static String FREEFLOW_MANAGER = "platform.freeflow.manager";//自由流Manager类
	
	/**自由流定义：ALL:全部，ORG：机构，DEPT：部门，U：人员*/
	public final static String ALL = "ALL";
	public final static String ORG = "ORG";
	public final static String DEPT = "DEPT";
	public final static String U = "U";
	
	public final static String ONE = "ONE";//至少一个
	
	public final static String WORKFLOW_ID = "workflowId";
	public final static String BUSINESS_ID = "businessId";
}
