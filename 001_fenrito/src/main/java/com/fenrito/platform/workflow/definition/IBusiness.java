/*
 * Declares what a business record must expose: paired string getters and setters for its ids and a
 * series of descriptive fields, one keyed lookup, and three name settings for a table and two
 * columns. Every property is a plain String, so no type checking or validation is implied by the
 * interface itself.
 */
package com.fenrito.platform.workflow.definition;

public interface IBusiness {
	String getBusinessId();
	void setBusinessId(String businessId);
	
	String getWorkflowId();
	void setWorkflowId(String workflowId);
	
	String getRwms();
	void setRwms(String rwms);
	
	String getYwbm();
	void setYwbm(String ywbm);
	
	String getSlr();
	void setSlr(String slr);
	
	String getDwmc();
	void setDwmc(String dwmc);
	
	String getDwdz();
	void setDwdz(String dwdz);
	
	String getDwbh();
	void setDwbh(String dwbh);
	
	String getYzbm();
	void setYzbm(String yzbm);
	
	String getXzqh();
	void setXzqh(String xzqh);
	
	String getJdb();
	void setJdb(String jdb);
	
	String getFrdb();
	void setFrdb(String frdb);
	
	String getFrdh();
	void setFrdh(String frdh);
	
	String getFrsj();
	void setFrsj(String frsj);
	
	String getFryx();
	void setFryx(String fryx);
	
	String getLxr();
	void setLxr(String lxr);
	
	String getLxrdh();
	void setLxrdh(String lxrdh);
	
	String getLxrsj();
	void setLxrsj(String lxrsj);
	
	String getLxryx();
	void setLxryx(String lxryx);

	/**
	 * Unlike the other accessors this one takes a key and has no matching setter; which keys are
	 * answered is left to implementations.
	 */
	String getBusinessInfo(String key);
	
	/**
	 * Table and column names are held as strings alongside the record's own values.
	 */
	String getTableName();
	void setTableName(String tableName);
	
	String getBusinessColumn();
	void setBusinessColumn(String businessColumn);
	
	String getWorkflowColumn();
	void setWorkflowColumn(String workflowColumn);

}
