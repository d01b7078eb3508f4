package com.fenrito.dynamicform.viewresolver.service;

import java.util.Map;

/**
 * 动态表单（表单定制）服务：表单模板（T_YDZF_DTBD_MBB）的读取，表单数据的保存及启动业务流程
 */
public interface IViewResolverService {

	/**
	 * 按版本序号取表单模板
	 * @param param bbxh：模板版本序号
	 * @return 模板记录（含 MODELJSON），不存在时为null
	 */
	Map<String, Object> findModelByBBXH(Map<String, Object> param);

	/**
	 * 保存表单数据到模板的业务表（记录主键 RECORDERID）
	 * @param params template_id：模板版本序号，record_id：记录主键（为空时新增），其余为表单字段值
	 */
	void saveForm(Map<String, Object> params);

	/**
	 * 保存表单数据，并以记录主键为业务数据标识启动业务流程 ywlcdybh（记录已启动过流程时只保存）
	 * @param params 同 saveForm，另有 ywlcdybh：业务流程定义编号，userid：发起人
	 */
	void saveFormAndStartWorkflow(Map<String, Object> params);
}
