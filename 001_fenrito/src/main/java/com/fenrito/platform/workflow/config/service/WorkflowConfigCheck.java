/*
 * Checks the configuration of the workflow identified by lcbh and returns each problem as a
 * message string. The constructor loads the step list once. checkWorkflow runs the start-info,
 * step-structure, processor and form checks in turn and collects every non-empty message. Steps
 * form a graph through hasParent and hasSon: steps without a parent count as start steps, and
 * steps without a son count as end steps. checkStepsInfo stores the end steps in listendSteps,
 * which isEndSteps reuses.
 */
package com.fenrito.platform.workflow.config.service;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.FormBeanDAO;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.helper.QueryHelper;
import com.fenrito.platform.workflow.config.bean.TWorkflowClrdy;
import com.fenrito.platform.workflow.config.bean.TWorkflowLcbzdy;
import com.fenrito.platform.workflow.definition.WorkflowFormType;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.DynaBean;

/**
 * 流程配置验证
 *
 */
public class WorkflowConfigCheck implements IWorkflowCheck {

	private String lcbh;

	@Override
	public String getLcbh() {
		return lcbh;
	}

	/**
	 * Setting lcbh does not reload listSteps, so the step checks keep using the steps loaded for
	 * the constructor's id while the other checks query with the new one.
	 */
	@Override
	public void setLcbh(String lcbh) {
		this.lcbh = lcbh;
	}

	/**
	 * Filled once by the constructor and never reloaded; the step checks and
	 * getStartSteps/getEndSteps all iterate it.
	 */
	private List<TWorkflowLcbzdy> listSteps = null;
	/**
	 * Null until checkStepsInfo or isEndSteps computes it.
	 */
	private List<TWorkflowLcbzdy> listendSteps = null;

	public WorkflowConfigCheck(String lcbh) {
		this.lcbh = lcbh;
		TWorkflowLcbzdyService lcbzdyService = new TWorkflowLcbzdyService();
		listSteps = lcbzdyService.getWorkflowStepsInfo(this.lcbh);
	}

	/**
	 * 验证启动信息是否配置
	 * 
	 * @return
	 */
	@Override
	public String checkStartInfo() {
		String message = null;
		TWorkflowQdqxService qdqxService = new TWorkflowQdqxService();
		Object qdInfo = qdqxService.getWorkflowQdInfo(lcbh);
		Object qdrdyInfo = qdqxService.getWorkflowQdrdyInfo(lcbh);
		// Either a start record or a start-person record is enough; the message is set only when
		// both lookups return null.
		if (qdInfo == null && qdrdyInfo == null) {
			message = "尚未设置流程[" + lcbh + "]的启动信息,流程将无法启动！";
		}
		return message;
	}

	/**
	 * 校验步骤配置：起始必须一个
	 * 
	 * @return
	 */
	@Override
	public String checkStepsInfo() {

		StringBuffer message = new StringBuffer();
		if (!BeanUtils.emptyCollection(listSteps)) {
			// getStartSteps always returns a new list, so starts is never null and starts.size()
			// below needs no null check, even after the missing-start message was added.
			List<TWorkflowLcbzdy> starts = getStartSteps();
			listendSteps = getEndSteps();
			if (BeanUtils.emptyCollection(starts)) {
				message.append("该流程[" + lcbh + "]未设置起始步骤信息，请检查流程的逻辑性");
			}

			// Multiple starts are reported only when more than one of them has a son, because
			// isolated steps count in starts but not in first; e.g. three parentless steps, one of
			// them isolated, give first = 2 and a message naming two steps but citing 3.
			if (starts.size() > 1) {
				int first = 0;
				StringBuffer name = new StringBuffer();
				for (TWorkflowLcbzdy bzdys : starts) {
					if (bzdys.hasSon()) {
						name.append(bzdys.getBzmc() + "  ");
						first++;
					}
				}

				if (first > 1) {
					message.append("该流程[" + lcbh + "]设置[" + name + "]" + starts.size() + "个起始步骤信息，请检查流程的逻辑性");
				}

			}

			if (BeanUtils.emptyCollection(listendSteps)) {
				message.append("该流程[" + lcbh + "]未设置结束步骤信息，请检查流程的逻辑性");
			}

			// The isolated-step scan runs only when no other structure problem was found; messages
			// are appended with no separator between them.
			if (StringUtils.isEmpty(message.toString())) {
				for (TWorkflowLcbzdy bzdy : listSteps) {
					if (!bzdy.hasSon() && !bzdy.hasParent()) {
						message.append("步骤[" + bzdy.getBzmc() + "]为孤立步骤未进行关联，请检查流程的逻辑性");
					}
				}
			}

		} else {
			message.append("该流程[" + lcbh + "]未设置步骤信息，无法获取步骤列表");
		}

		return message.toString();
	}

	/**
	 * 校验每个步骤是否设置处理人
	 * 
	 * @return
	 */
	@Override
	public String checkStepsProcessor() {
		StringBuffer message = new StringBuffer();
		TWorkflowClrdyService clrService = new TWorkflowClrdyService();
		TWorkflowLcbzclryService lcbzclryService = new TWorkflowLcbzclryService();
		TWorkflowClrdy clryDy = null;
		boolean hasSet = false;
		boolean canFinishWorkflow = false;
		for (TWorkflowLcbzdy bzdy : listSteps) {
			clryDy = clrService.getTWorkflowClrdyByBH(bzdy.getClrdybh());
			if (clryDy != null) {
				// Only the Groups and Select modes need concrete processors stored for the
				// definition; any other mode passes once a definition exists.
				if ("Groups".equals(clryDy.getClrxzfs()) || "Select".equals(clryDy.getClrxzfs())) {
					hasSet = lcbzclryService.hasClryInfo(clryDy.getDybh());
					if (!hasSet) {
						message.append("该流程[" + bzdy.getBzmc() + "]未设置具体的处理人信息\n");
					}
				}
			} else {
				message.append("该流程[" + bzdy.getBzmc() + "]未设置处理人信息\n");
			}

			// At least one step must have SFKYJSLC equal to "1"; otherwise one extra line is added
			// after the loop.
			if ("1".equals(bzdy.getSfkyjslc())) {
				canFinishWorkflow = true;
			}
		}

		if (!canFinishWorkflow) {
			message.append("该流程未设置可以结束的步骤\n");
		}
		return message.toString();
	}

	@Override
	public List<String> checkWorkflow() {
		List<String> errors = new ArrayList<String>();
		// 启动信息
		String startInfos = checkStartInfo();
		if (!StringUtils.isEmpty(startInfos)) {
			errors.add(startInfos);
		}

		// 步骤配置
		String stepsInfo = checkStepsInfo();
		if (!StringUtils.isEmpty(stepsInfo)) {
			errors.add(stepsInfo);
		}
		// 处理人
		String processor = checkStepsProcessor();
		if (!StringUtils.isEmpty(processor)) {
			errors.add(processor);
		}

		List<String> checkFormMessages = checkWorkflowForms();
		// Added without the empty check used above, because checkWorkflowForms only ever adds
		// non-empty messages.
		errors.addAll(checkFormMessages);

		return errors;
	}

	private List<String> checkWorkflowForms() {
		List<String> messages = new ArrayList<String>();
		FormBeanDAO dao = new FormBeanDAO();

		Map<String, String> map = new HashMap<String, String>();
		map.put("LCBH", lcbh);

		DynaBean bean = dao.select(null, "T_WORKFLOW_YWLCDY", map);
		// Without a T_WORKFLOW_YWLCDY row for this workflow there are no page types to check, so
		// no form messages are produced.
		if(bean == null){
			return messages;
		}
		
		// 启动页面类型
		String startType = BeanUtils.getString(bean, "QDYMLX");
		
		// 渲染页面类型
		String indexType = BeanUtils.getString(bean, "XRYMLX");

		if ("FORM".equals(startType)) {
			String message = checkStartForm();
			if (!StringUtils.isEmpty(message)) {
				messages.add(message);
			}
		}
		if ("FORM".equals(indexType)) {
			String message = checkIndexForm();
			if (!StringUtils.isEmpty(message)) {
				messages.add(message);
			}
		}
		return messages;
	}

	private String checkStartForm() {
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper();
		// 启动信息的定义值字段
		query.setHql("SELECT ZB.DYLCZD LCZD FROM T_WORKFLOW_LCBDGX GX "
				+ "JOIN T_WORKFLOW_LCBDGXZB ZB ON GX.XH = ZB.GXXH "
				+ "WHERE GX.LX = ? AND GX.GLBH = ?");

		// Rows must match both the start form type and this workflow's id, so mappings registered
		// under other form types do not count.
		query.addParameter(Types.VARCHAR, WorkflowFormType.WORKFLOW_START.toString());
		query.addParameter(Types.VARCHAR, this.lcbh);

		List<DynaBean> list = dao.getListValue(null, query);
		if (list == null || list.size() == 0) {
			return "流程定义的启动页面类型为FORM表单,但没有设置关联的表单字段信息!";
		} else {
			boolean businessIdSetted = false;
			boolean workflowIdSetted = false;
			boolean dwmcSetted = false;

			String field = null;
			for (DynaBean bean : list) {
				field = BeanUtils.getString(bean, "LCZD");
				// Each of the three required properties needs at least one mapping row; duplicate
				// rows for the same property make no difference.
				if ("businessId".equals(field)) {
					businessIdSetted = true;
				} else if ("workflowId".equals(field)) {
					workflowIdSetted = true;
				} else if ("dwmc".equals(field)) {
					dwmcSetted = true;
				}
			}

			if (businessIdSetted && workflowIdSetted && dwmcSetted) {
				return "";
			} else {
				StringBuffer message = new StringBuffer();
				message.append("流程定义的启动页面类型为FORM表单,但没有为流程以下属性设置关联字段:[");
				if (!businessIdSetted) {
					message.append("businessId,");
				}

				if (!workflowIdSetted) {
					message.append("workflowId,");
				}

				if (!dwmcSetted) {
					message.append("dwmc,");
				}

				// At least one flag is false here, so the buffer ends with a comma that is
				// dropped; e.g. only workflowId mapped gives [businessId,dwmc].
				message.deleteCharAt(message.length() - 1);
				message.append("]");
				return message.toString();
			}
		}
	}

	private String checkIndexForm() {
		JdbcDAO dao = new JdbcDAO();
		QueryHelper query = new QueryHelper();
		// 渲染页面的显示字段
		query.setHql("SELECT XH FROM T_WORKFLOW_XRYMZD WHERE LCBH = ?");
		query.addParameter(Types.VARCHAR, lcbh);

		List<DynaBean> list = dao.getListValue(null, query);
		// A single display-field row for this workflow is enough to pass.
		if (list == null || list.size() == 0) {
			return "流程定义的渲染页面类型为FORM表单,但没有设置关联显示的字段信息!";
		}
		return "";
	}

	/**
	 * 获取起始步骤
	 * 
	 * @return
	 */
	public List<TWorkflowLcbzdy> getStartSteps() {
		List<TWorkflowLcbzdy> steps = new ArrayList<TWorkflowLcbzdy>();
		// A step counts as a start step only by having no parent, so an isolated step is both a
		// start step and an end step.
		for (TWorkflowLcbzdy step : listSteps) {
			if (!step.hasParent()) {
				steps.add(step);
			}
		}

		return steps;
	}

	/**
	 * 获取结束步骤
	 * 
	 * @return
	 */
	public List<TWorkflowLcbzdy> getEndSteps() {
		List<TWorkflowLcbzdy> steps = new ArrayList<TWorkflowLcbzdy>();
		for (TWorkflowLcbzdy step : listSteps) {
			if (!step.hasSon()) {
				steps.add(step);
			}
		}

		return steps;
	}

	/**
	 * 是否为结束步骤
	 * 
	 * @param bzdy
	 * @return
	 */
	public boolean isEndSteps(TWorkflowLcbzdy bzdy) {
		// listendSteps is filled by checkStepsInfo, or here when that has not run yet.
		// contains depends on how TWorkflowLcbzdy defines equals.
		if (listendSteps == null) {
			// With no steps nothing is cached, so listendSteps stays null and the next call checks
			// again.
			if (BeanUtils.emptyCollection(listSteps)) {
				return false;
			}
			listendSteps = getEndSteps();
		}
		return listendSteps.contains(bzdy);
	}
}
