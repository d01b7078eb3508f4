package com.fenrito.platform.workflow.task.service;

/**
 * 
 * @ClassName: ITaskService 
 * @Description: TODO(任务配置ITaskService接口) 
 *
 */
public interface ITaskService {

}
