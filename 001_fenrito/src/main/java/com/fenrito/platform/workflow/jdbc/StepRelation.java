/*
 * Holds two string keys, bzbh and fbzbh, and a control script string as a plain mutable bean;
 * nothing is validated, so any field may be null.
 */
package com.fenrito.platform.workflow.jdbc;

public class StepRelation
{
	private String bzbh;
	private String fbzbh;
	private String controlScript;
	
	/**
	 * Leaves all three fields null until the setters run.
	 */
	public StepRelation()
	{
		
	}
	
	/**
	 * controlScript stays null when this constructor is used.
	 */
	public StepRelation(String bzbh,String fbzbh)
	{
		this.bzbh = bzbh;
		this.fbzbh = fbzbh;
	}

	public StepRelation(String bzbh,String fbzbh,String controlScript)
	{
		this.bzbh = bzbh;
		this.fbzbh = fbzbh;
		this.controlScript = controlScript;
	}
	public String getBzbh() {
		return bzbh;
	}
	public void setBzbh(String bzbh) {
		this.bzbh = bzbh;
	}
	public String getFbzbh() {
		return fbzbh;
	}
	public void setFbzbh(String fbzbh) {
		this.fbzbh = fbzbh;
	}

	public String getControlScript() {
		return controlScript;
	}

	public void setControlScript(String controlScript) {
		this.controlScript = controlScript;
	}
}
