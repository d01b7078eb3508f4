/*
 * Mutable settings bean for a list view: JSP and Excel template paths, contexts and names, paging
 * and ordering options, a query string, key and variable names. Each accessor reads or writes its
 * field directly, except setSqlQuery, which unescapes a few HTML and URL escapes before storing.
 * Defaults come only from field initializers, since no constructor is declared. A fresh instance
 * has pageSize and size at 0, exportExcel false, and every string null except orderyWay, pageCss
 * and pageVar.
 */
package com.fenrito.platform.devtools.bean;

import com.fenrito.platform.util.StringUtils;

public class ModelListConfig {
	private String jspTemplatePath;
	private String jspTemplateContext;
	private String excelTemplatePath;
	private String excelTemplateConext;
	private String jspName;
	private String excelName;
	/**
	 * pageSize and size are plain ints starting at 0, and their setters store any value, negative
	 * ones included.
	 */
	private int pageSize;
	private int size;
	private String varName;
	private String totalKey;
	private String orderKey;
	/**
	 * Defaults to "DESC". setOrderyWay stores whatever string it gets, null included, without
	 * checking it against any allowed set.
	 */
	private String orderyWay = "DESC";
	private boolean exportExcel;
	/**
	 * orderPage and page both start true, unlike exportExcel, so paging and ordering stay on
	 * unless a caller turns them off.
	 */
	private boolean orderPage = true;
	private boolean page = true;
	private String jspPath;
	/**
	 * pageCss and pageVar start with these fixed strings and keep them until a setter replaces
	 * them.
	 */
	private String pageCss = "btnWssb";
	private String viewType;
	private String pageVar = "P_PAGEINFO_VAR";
	private String actionPath;
	private String sqlQuery;
	// 视图主键
	private String pkSeq;
	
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

	public String getJspName() {
		return jspName;
	}

	public void setJspName(String jspName) {
		this.jspName = jspName;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getVarName() {
		return varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

	public String getTotalKey() {
		return totalKey;
	}

	public void setTotalKey(String totalKey) {
		this.totalKey = totalKey;
	}

	public String getOrderKey() {
		return orderKey;
	}

	public void setOrderKey(String orderKey) {
		this.orderKey = orderKey;
	}

	public String getOrderyWay() {
		return orderyWay;
	}

	public void setOrderyWay(String orderyWay) {
		this.orderyWay = orderyWay;
	}

	public boolean isExportExcel() {
		return exportExcel;
	}

	public void setExportExcel(boolean exportExcel) {
		this.exportExcel = exportExcel;
	}

	public boolean isOrderPage() {
		return orderPage;
	}

	public void setOrderPage(boolean orderPage) {
		this.orderPage = orderPage;
	}

	public boolean isPage() {
		return page;
	}

	public void setPage(boolean page) {
		this.page = page;
	}

	public String getJspPath() {
		return jspPath;
	}

	public void setJspPath(String jspPath) {
		this.jspPath = jspPath;
	}

	public String getPageCss() {
		return pageCss;
	}

	public void setPageCss(String pageCss) {
		this.pageCss = pageCss;
	}

	public String getViewType() {
		return viewType;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}

	public String getPageVar() {
		return pageVar;
	}

	public void setPageVar(String pageVar) {
		this.pageVar = pageVar;
	}

	public String getExcelTemplatePath() {
		return excelTemplatePath;
	}

	public void setExcelTemplatePath(String excelTemplatePath) {
		this.excelTemplatePath = excelTemplatePath;
	}

	public String getExcelTemplateConext() {
		return excelTemplateConext;
	}

	public void setExcelTemplateConext(String excelTemplateConext) {
		this.excelTemplateConext = excelTemplateConext;
	}

	public String getExcelName() {
		return excelName;
	}

	public void setExcelName(String excelName) {
		this.excelName = excelName;
	}

	public String getActionPath() {
		return actionPath;
	}

	public void setActionPath(String actionPath) {
		this.actionPath = actionPath;
	}

	public String getSqlQuery() {
		return sqlQuery;
	}

	/**
	 * Turns an HTML-escaped query back into SQL text. For example, "a &lt; 5 AND b = &#39;x&#39;"
	 * becomes "a < 5 AND b = 'x'", and %22 becomes a double quote.
	 */
	public void setSqlQuery(String sqlQuery) {
		// Each replaceAll is one pass over the text, so an input such as "&amp;lt;" keeps its form
		// instead of becoming "<". The four passes can run in any order, since no replacement
		// yields text that a later pattern matches.
		if (!StringUtils.isEmpty(sqlQuery)) {
			// replaceAll takes regular expressions, but these four patterns hold no special
			// characters, so they match literally. Other escapes such as &amp; are left as they
			// are.
			sqlQuery = sqlQuery.replaceAll("&lt;", "<").replaceAll("&gt;", ">")
					.replaceAll("%22", "\"").replaceAll("&#39;", "'");
		}
		// This assignment runs on both branches, so input that StringUtils.isEmpty accepts as
		// empty is stored exactly as passed.
		this.sqlQuery = sqlQuery;
	}

	public String getPkSeq() {
		return pkSeq;
	}

	public void setPkSeq(String pkSeq) {
		this.pkSeq = pkSeq;
	}

}
