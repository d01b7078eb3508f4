/*
 * Declares the data-access operations for workflow steps, their handlers and handler groups, as an
 * interface with no state. Every method takes one String-keyed parameter map. Reads return rows as
 * lists of maps, and writes return an int. The signatures do not fix which keys a map must carry,
 * so each caller and the statement behind each method have to agree on them.
 */
package com.fenrito.platform.workflow.definition.dao;

import com.fenrito.platform.common.annotation.AutoLoadDAO;
import com.fenrito.platform.common.base.BaseDAO;

import java.util.List;
import java.util.Map;

/**
 * Shares the AutoLoadDAO marker and the BaseDAO parent with every DAO interface in this package.
 * getClrYHZList and getClryhz have the same Javadoc and signature, and so do getBZClrList and
 * getBZClrJobList, so check which one a caller uses before changing either.
 */
@AutoLoadDAO
public interface WorkflowBZDAO extends BaseDAO {

	/**
	 * 查询步骤SQL
	 */
	List<Map<String, Object>> getBZSqlList(Map<String, Object> map);

	/**
	 * 删除步骤处理人员
	 */
	int delBZClrList(Map<String, Object> map);

	/**
	 * 插入步骤处理人员
	 */
	int saveBZClrList(Map<String, Object> map);

	/**
	 * 根据步骤编号查找步骤处理人员
	 */
	List<Map<String, Object>> getBZClrList(Map<String, Object> map);

	/**
	 * 根据步骤编号查找步骤处理人员
	 */
	List<Map<String, Object>> getBZClrJobList(Map<String, Object> map);

	/**
	 * 查询步骤处理人群组
	 */
	List<Map<String, Object>> getClrYHZList(Map<String, Object> map);

	/**
	 * 查询步骤处理人群组
	 */
	List<Map<String, Object>> getClryhz(Map<String, Object> map);

	/**
	 * 查询步骤处理人群组与用户关系
	 */
	List<Map<String, Object>> getClryhzRelation(Map<String, Object> map);

	/**
	 * 保存步骤处理人群组与用户关系
	 */
	int saveClryhzRelation(Map<String, Object> map);

	/**
	 * 修改默认处理人
	 */
	int updateClryhzMrclr(Map<String, Object> map);

	/**
	 * 根据步骤编号查询步骤处理人群组
	 */
	List<Map<String, Object>> getClryhByzbh(Map<String, Object> map);

	/**
	 * 查询步骤处理人群组用户列表
	 */
	List<Map<String, Object>> getZlcBZlist(Map<String, Object> map);

	/**
	 * 查询步骤处理人群组用户
	 */
	List<Map<String, Object>> getBzdzlist(Map<String, Object> map);

	/**
	 * 保存步骤处理人群组用户
	 */
	int saveDZ2BZ(Map<String, Object> map);

	/**
	 * 修改步骤处理人群组用户
	 */
	int updateBZClr(Map<String, Object> map);

	/**
	 * 查询表单步骤
	 */
	List<Map<String, Object>> getWorkflowSteps(Map<String, Object> map);
}
