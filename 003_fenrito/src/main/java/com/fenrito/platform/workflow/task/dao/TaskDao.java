package com.fenrito.platform.workflow.task.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: TaskDao 
 * @Description: TODO(任务配置dao接口) 
 *
 */
@AutoLoadDAO
public interface TaskDao extends BaseDAO {

	/** 
	 * @Title: queryTaskList 
	 * @Description: TODO(查询任务列表) 
	 * @param map
	 * @return
	 */
	List<Map<String, Object>> queryTaskList(Map<String, Object> map);

}
