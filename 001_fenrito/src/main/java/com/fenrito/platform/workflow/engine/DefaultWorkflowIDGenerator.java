/*
 * Hands out IDs for workflow instances, steps and business records, and says which kinds may be
 * freed for reuse. Workflow and business IDs come from IDGenerator, keyed by an org code that
 * falls back to the configured system.orgid. Step IDs come from UniqueIDGenerator.
 */
package com.fenrito.platform.workflow.engine;

import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.helper.IDGenerator;
import com.fenrito.platform.util.helper.UniqueIDGenerator;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.definition.IWorkflowIDGenerator;

/**
 * <p>
 * Description:工作流标识生成策略默认实现类继承自IWorkflowIDGenerator接口<br/>
 * </p>
 */
public class DefaultWorkflowIDGenerator implements IWorkflowIDGenerator {

	/**
	 * Step IDs may be freed.
	 */
	@Override
	public boolean freeStepId() {
		return true;
	}
	/**
	 * 流程实例在结束之后不允许重复使用
	 */
	@Override
	public boolean freeWorkflowId() {
		return false;
	}

	/**
	 * 步骤ID使用一次性唯一ID
	 */
	@Override
	public String generateStepId() {
		return UniqueIDGenerator.getInstance().generate();
	}
	/**
	 * 根据ID生成器，生成规则逻辑流程号
	 */
	@Override
	public String generateWorkflowId() {
		String orgid = Configuration.getProperty("system.orgid", "320281");
		ActionHelper helper = ActionHelperAuditor.getInstance().getActionHelper();
		// When an action helper is present, its org ID takes precedence over the configured one.
		if (helper != null) {
			orgid = helper.getOrgId();
		}
		return IDGenerator.getInstance().generate(orgid, "办文编号", true);
	}

	/**
	 * 测试类 只是运行IDGenerator的测试代码 
	 * @param args
	 */
	public static void main(String[] args) {
		for (int i = 0; i < 1000; i++) {
			System.out.println(IDGenerator.getInstance().generate());
		}
	}
	@Override
	public boolean freeBusinessId() {
		return false;
	}
	/**
	 * 根据idGenerator来生成业务ID
	 */
	@Override
	public String generateBusinessId() {
		String sid = ActionHelper.getShareOrgId();

		String defaultOrgid = Configuration.getProperty("system.orgid", "320281");

		// A shared org ID, when set, wins over the configured default.
		String orgid = sid == null ? defaultOrgid : sid;

		String businessId = null;

		// Any generator exception is swallowed, so the caller still gets an ID through the
		// unique-ID fallback below.
		try {
			businessId = IDGenerator.getInstance().generate(null, orgid, "业务流水号", true);
		} catch (Exception e) {
			businessId = null;
		}
		// A null result from the generator also falls back to a unique ID.
		return businessId == null ? UniqueIDGenerator.getInstance().generate() : businessId;
	}

}
