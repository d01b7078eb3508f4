package com.fenrito.platform.workflow.definition;

import java.io.Serializable;

/**
 * 
 * @Description  流程处理器顶级接口<br>
 * @ClassName IWorkflowProcessor
 */
public interface IWorkflowProcessor extends Serializable {

}
