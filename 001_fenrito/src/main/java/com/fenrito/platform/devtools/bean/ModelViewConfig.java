/*
 * Mutable settings bean for a view page holding a JSP name and path, template path and context,
 * two CSS class names, a view type and an export flag. No constructor is declared, and each
 * accessor reads or writes its field directly.
 */
package com.fenrito.platform.devtools.bean;

public class ModelViewConfig {
	private String jspName;
	private String jspPath;
	private String jspTemplatePath;
	private String jspTemplateContext;
	/**
	 * labelCss and valueCss start with these class names, and their setters replace them with any
	 * string, null included.
	 */
	private String labelCss = "td-lable";
	private String valueCss = "td-text";
	private String viewType;
	/**
	 * Starts true, opposite to ModelListConfig's exportExcel, which starts false. Its accessors
	 * are isExpoertExcel and setExpoertExcel, matching the field's spelling.
	 */
	private boolean expoertExcel = true;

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

	public String getJspTemplatePath() {
		return jspTemplatePath;
	}

	public void setJspTemplatePath(String jspTemplatePath) {
		this.jspTemplatePath = jspTemplatePath;
	}

	public String getJspTemplateContext() {
		return jspTemplateContext;
	}

	public void setJspTemplateContext(String jspTemplateContext) {
		this.jspTemplateContext = jspTemplateContext;
	}

	public String getLabelCss() {
		return labelCss;
	}

	public void setLabelCss(String labelCss) {
		this.labelCss = labelCss;
	}

	public String getValueCss() {
		return valueCss;
	}

	public void setValueCss(String valueCss) {
		this.valueCss = valueCss;
	}

	public String getViewType() {
		return viewType;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public boolean isExpoertExcel() {
		return expoertExcel;
	}

	public void setExpoertExcel(boolean expoertExcel) {
		this.expoertExcel = expoertExcel;
	}

}
