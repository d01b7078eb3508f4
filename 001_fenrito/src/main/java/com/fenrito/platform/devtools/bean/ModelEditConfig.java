/*
 * Mutable settings bean holding a JSP name, path, model path and model context plus a column
 * count, with no constructor and no checks in any accessor.
 */
package com.fenrito.platform.devtools.bean;

public class ModelEditConfig{
	private String jspName;
	/**
	 * Starts at 2 rather than 0, so an instance that never calls setJspCols reports two columns.
	 */
	private int jspCols = 2;
	private String jspPath;
	private String jspModelPath;
	private String jspModelContext;
	public String getJspModelContext() {
		return jspModelContext;
	}
	public void setJspModelContext(String jspModelContext) {
		this.jspModelContext = jspModelContext;
	}
	public String getJspName() {
		return jspName;
	}
	public void setJspName(String jspName) {
		this.jspName = jspName;
	}
	public String getJspPath() {
		return jspPath;
	}
	public void setJspPath(String jspPath) {
		this.jspPath = jspPath;
	}
	public int getJspCols() {
		return jspCols;
	}
	public void setJspCols(int jspCols) {
		this.jspCols = jspCols;
	}
	public String getJspModelPath() {
		return jspModelPath;
	}
	public void setJspModelPath(String jspModelPath) {
		this.jspModelPath = jspModelPath;
	}	
}
