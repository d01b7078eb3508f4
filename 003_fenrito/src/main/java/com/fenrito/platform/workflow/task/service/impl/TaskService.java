package com.fenrito.platform.workflow.task.service.impl;

import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.workflow.task.service.ITaskService;

/**
 * 
 * @ClassName: TaskService 
 * @Description: TODO(任务配置TaskService实现类) 
 *
 */
public class TaskService extends BaseService implements ITaskService {

}
