/*
 * Reads form templates and saves form data into the business table named by each template's BM
 * column, optionally starting a workflow for the saved record. Both public save methods go through
 * save, which opens one JDBC connection with auto-commit off. The record write, the workflow start
 * and the relation row therefore commit or roll back together. saveRecord finds the template by
 * template_id, copies the request parameters and sets RECORDERID. startWorkflow passes that same
 * map to the workflow as business data, and skips the start when the record already has a relation
 * row.
 */
package com.fenrito.dynamicform.viewresolver.service.impl;

import com.fenrito.dynamicform.viewresolver.service.IViewResolverService;
import com.fenrito.platform.common.utils.BaseToolkit;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.CloseUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.workflow.definition.IBusiness;
import com.fenrito.platform.workflow.definition.IWorkflow;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;
import org.springframework.stereotype.Service;

/**
 * 动态表单服务实现：模板表 T_YDZF_DTBD_MBB（BBXH 版本序号，BM 业务表名，MODELJSON 模板），
 * 表单记录以 RECORDERID 为主键存入业务表，记录与流程实例的对应存于 T_YDZF_DTBD_SXJCJG（RECORDERID，BWBH）
 */
@Service
public class ViewResolverServiceImpl implements IViewResolverService {

	private static final String MODEL_TABLE = "T_YDZF_DTBD_MBB";

	private static final String RELATION_TABLE = "T_YDZF_DTBD_SXJCJG";

	private static final String RECORD_KEY = "RECORDERID";

	@Override
	@SuppressWarnings("unchecked")
	public Map<String, Object> findModelByBBXH(Map<String, Object> param) {
		DynaBean model = findModel(null, MapUtils.getString(param, "bbxh"));
		return model == null ? null : BeanUtils.convertDynaBeanToMap(model);
	}

	@Override
	public void saveForm(Map<String, Object> params) {
		save(params, false);
	}

	@Override
	public void saveFormAndStartWorkflow(Map<String, Object> params) {
		save(params, true);
	}

	private void save(Map<String, Object> params, boolean startWorkflow) {
		Connection conn = null;
		try {
			conn = new JdbcDAO().getConnection();
			// With auto-commit off, the record save, the workflow start and the relation insert
			// form one unit; commit runs only after all of them return normally.
			conn.setAutoCommit(false);
			Map<String, Object> record = saveRecord(conn, params);
			if (startWorkflow) {
				startWorkflow(conn, params, record);
			}
			conn.commit();
		} catch (Exception e) {
			// Any failure, including a missing template, rolls back the work done on this
			// connection and is rethrown as PlatformException with the cause's message appended.
			JdbcDAO.rollback(conn);
			throw new PlatformException("保存表单数据出错：" + e.getMessage(), e);
		} finally {
			// The connection is closed on both the success and the failure path.
			CloseUtils.close(conn);
		}
	}

	/**
	 * 按模板的业务表新增或修改表单记录
	 */
	private Map<String, Object> saveRecord(Connection conn, Map<String, Object> params) {
		String bbxh = MapUtils.getString(params, "template_id");
		DynaBean model = findModel(conn, bbxh);
		if (model == null) {
			throw new PlatformException("表单模板[" + bbxh + "]不存在");
		}
		// Working on a copy means adding RECORDERID does not change the caller's parameter map.
		Map<String, Object> record = new HashMap<String, Object>(params);
		String recordId = MapUtils.getString(params, "record_id");
		// An empty or missing record_id gets a new ID from BaseToolkit.getID; otherwise the given
		// value is reused, so record_id "42" saves under RECORDERID "42".
		record.put(RECORD_KEY, StringUtils.isEmpty(recordId) ? BaseToolkit.getID() : recordId);
		new FormBeanDAO().save(conn, BeanUtils.getString(model, "BM"), record);
		return record;
	}

	/**
	 * 记录尚未启动流程时启动业务流程，并记下记录与流程实例的对应
	 */
	private void startWorkflow(Connection conn, Map<String, Object> params, Map<String, Object> record) {
		FormBeanDAO dao = new FormBeanDAO();
		Map<String, Object> relation = new HashMap<String, Object>();
		relation.put(RECORD_KEY, record.get(RECORD_KEY));
		// Only records without a relation row start a workflow, so saving the same record again
		// does not create a second workflow instance.
		if (dao.isExistsByKey(conn, RELATION_TABLE, relation)) {
			return;
		}
		String starter = MapUtils.getString(params, "userid");
		// Without userid the starter falls back to ActionHelper.getShareId(); the same value is
		// passed as both user arguments of startAndSend.
		if (StringUtils.isEmpty(starter)) {
			starter = ActionHelper.getShareId();
		}
		IWorkflow workflow = WorkflowFactory.createNewWorkflow(MapUtils.getString(params, "ywlcdybh"));
		IBusiness business = workflow.buildBusiness(record);
		workflow.init(business);
		workflow.startAndSend(conn, starter, starter);
		// BWBH takes the new workflow's ID so the relation row links the record to its instance;
		// the insert uses the same connection and transaction.
		relation.put("BWBH", workflow.getWorkflowInfo().getWorkflowId());
		dao.insert(conn, RELATION_TABLE, relation);
	}

	private DynaBean findModel(Connection conn, String bbxh) {
		// An empty version number returns null without a query, which saveRecord reports as a
		// missing template.
		if (StringUtils.isEmpty(bbxh)) {
			return null;
		}
		Map<String, Object> conditions = new HashMap<String, Object>();
		conditions.put("BBXH", bbxh);
		return new FormBeanDAO().select(conn, MODEL_TABLE, conditions);
	}
}
