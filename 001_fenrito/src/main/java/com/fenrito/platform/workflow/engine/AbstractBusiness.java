/*
 * Base implementation of IBusiness that gives subclasses working defaults. Its only working method
 * reads a named property from the instance itself through BeanUtils. Every setter is an empty
 * no-op, and the three metadata getters return null. A concrete subclass must therefore override
 * any of these whose value matters.
 */
package com.fenrito.platform.workflow.engine;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.workflow.definition.IBusiness;

public abstract class AbstractBusiness implements IBusiness {

	@Override
	public String getBusinessInfo(String field) {
		// Passes this instance, so the lookup resolves against the concrete subclass's properties;
		// this class declares none of its own.
		return BeanUtils.getProperty(this, field);
	}

	/**
	 * Like every setter below, the body is empty and the argument is discarded.
	 */
	@Override
	public void setBusinessId(String businessId) {
		
		
	}

	@Override
	public void setWorkflowId(String workfloweId) {
		
		
	}

	@Override
	public void setRwms(String rwms) {
		
		
	}

	@Override
	public void setYwbm(String ywbm) {
		
		
	}

	@Override
	public void setSlr(String slr) {
		
		
	}

	@Override
	public void setDwmc(String dwmc) {
		
		
	}

	@Override
	public void setDwdz(String dwdz) {
		
		
	}

	@Override
	public void setDwbh(String dwbh) {
		
		
	}

	@Override
	public void setYzbm(String yzbm) {
		
		
	}

	@Override
	public void setXzqh(String xzqh) {
		
		
	}

	@Override
	public void setJdb(String jdb) {
		
		
	}

	@Override
	public void setFrdb(String frdb) {
		
		
	}

	@Override
	public void setFrdh(String frdh) {
		
		
	}

	@Override
	public void setFrsj(String frsj) {
		
		
	}

	@Override
	public void setFryx(String fryx) {
		
		
	}

	@Override
	public void setLxr(String lxr) {
		
		
	}

	@Override
	public void setLxrdh(String lxrdh) {
		
		
	}

	@Override
	public void setLxrsj(String lxrsj) {
		
		
	}

	@Override
	public void setLxryx(String lxryx) {
		
		
	}

	@Override
	public String getTableName() {
		
		// Stays null even after setTableName, because that setter stores nothing;
		// getBusinessColumn and getWorkflowColumn behave the same way.
		return null;
	}

	@Override
	public void setTableName(String tableName) {
		
		
	}

	@Override
	public String getBusinessColumn() {
		
		return null;
	}

	@Override
	public void setBusinessColumn(String businessColumn) {
		
		
	}

	@Override
	public String getWorkflowColumn() {
		
		return null;
	}

	@Override
	public void setWorkflowColumn(String workflowColumn) {
		
		
	}
	
	

}
