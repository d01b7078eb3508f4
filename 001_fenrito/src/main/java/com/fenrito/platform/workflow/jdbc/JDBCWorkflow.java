/*
 * Concrete subclass of AbstractOaWorkflow with no members of its own; all of its behaviour is
 * inherited, which makes it an instantiable default.
 */
package com.fenrito.platform.workflow.jdbc;

import com.fenrito.platform.workflow.engine.AbstractOaWorkflow;

/**
 * 默认的流程实例类（配置项 platform.workflow.IWorkflowImpl 未指定、流程定义也未指定实现类时使用）：
 * 流程数据由 JDBCWorkflowManager 存取，不关联业务数据的加载、保存和删除。
 */
public class JDBCWorkflow extends AbstractOaWorkflow {

	private static final long serialVersionUID = 1L;

}
