/*
 * Marks a page for export when a request parameter asks for it, then hands the request over to an
 * export page. doStartTag reads the request parameter named by flag and leaves a "P_EXPORTEXCEL"
 * mark in page scope. doEndTag reads that mark and picks one of two paths. With no exportType it
 * forwards to a configured page and passes the tag attributes as request attributes. Otherwise it
 * redirects to directory with query parameters. When the mark is absent, both paths let the page
 * render normally.
 */
package com.fenrito.platform.v3.util.taglib;

import com.fenrito.platform.v3.util.StringUtils;
import com.fenrito.platform.v3.util.resources.Configuration;
import com.fenrito.platform.v3.util.taglib.pageoffice.ExcelFieldModel;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

/**
 * 自定义标签 -数据导出
 *
 */
public class PowerExportTag extends BodyTagSupport {

	private static final long serialVersionUID = 7542737075843445921L;

	/**
	 * Its text equals the literal page-scope key that both end-tag methods read to obtain the data
	 * variable.
	 */
	public static final String DATAINFO_VAR_FLAG = "DATAINFO_VAR_FLAG";

	/**
	 * Name under which that data variable is passed on: as a request attribute in the forward
	 * path, or as a query parameter in the redirect path.
	 */
	public static final String DATAINFO_SESSION_FLAG = "DATAINFO_SESSION_FLAG";

	/**
	 * 导出模板处理页面
	 */
	public static final String EXPORT_PROCESSER = "/pages/soaoffice/printExcel.jsp";

	/**
	 * 数据导出提交标识
	 */
	private String flag = "EXPORT_FLAG";
	
	/**
	 * 添加生成文件类型
	 */
	private String type = "excel";
	
	/**
	 * 导出模板
	 */
	private String directory;
	/**
	 * 表格开始行索引
	 */
	private int startRows = 1;
	/**
	 * 表格开始列索引
	 */
	private int startClos = 0;
	
	/**
	 * 导出后 excel文件是否可以编辑
	 */
	private boolean edit = false;
	/**
	 * 数据导出字段
	 */
	private List<ExcelFieldModel> fields = new ArrayList<ExcelFieldModel>();
	
	/**
	 * 报表导出标识
	 */
	private String exportType;
	
	private String sheetName;
	
	private String reportName;
	
	

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public List<ExcelFieldModel> getFields() {
		return fields;
	}

	public void setFields(List<ExcelFieldModel> fields) {
		this.fields = fields;
	}

	public int getStartRows() {
		return startRows;
	}

	public void setStartRows(int startRows) {
		this.startRows = startRows;
	}

	public int getStartClos() {
		return startClos;
	}

	public void setStartClos(int startClos) {
		this.startClos = startClos;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public String getExportType() {
		return exportType;
	}

	public void setExportType(String exportType) {
		this.exportType = exportType;
	}

	public int doEndTag() throws JspException {
		// An exportType of null or "" takes the forward path, and any other value such as "1"
		// takes the redirect path.
		if(StringUtils.isEmpty(exportType)){
			return this.doNewEndTag();
		}else{
			return this.doOldEndTag();
		}
	}
	
	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	
	//新版
	public int doNewEndTag() throws JspException {
		// The mark is set only by doStartTag, so without the flag parameter this returns EVAL_PAGE
		// and nothing else happens.
		Object exportPrint = pageContext.getAttribute("P_EXPORTEXCEL");
		if ("true".equals(exportPrint)) {
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

			// The forward target comes from configuration key po.show.excel.url and defaults to
			// "". In this path directory is not the target; it travels as the "url" attribute.
			String dir = Configuration.getProperty("po.show.excel.url", "");
			if (StringUtils.isEmpty(dir)) {
			}
			
			String var = (String) pageContext.getAttribute("DATAINFO_VAR_FLAG");
			request.setAttribute(DATAINFO_SESSION_FLAG, var);
			request.setAttribute("url", directory);
			// type is passed as it stands here, whereas the redirect path falls back to "excel"
			// when it is empty.
			request.setAttribute("type", this.type);
			request.setAttribute("startRows", startRows);
			request.setAttribute("startClos", startClos);
			request.setAttribute("isEdit", edit);
			request.setAttribute("sheetName", sheetName);
			request.setAttribute("reportName", reportName);
			try {
				request.getRequestDispatcher(dir).forward(pageContext.getRequest(), pageContext.getResponse());
				
				// SKIP_PAGE stops the rest of the JSP, because the response now belongs to the
				// forwarded page. Any failure is rethrown unchecked, not as JspException.
				return Tag.SKIP_PAGE;
			} catch (Exception e) {
				throw new RuntimeException("重定向到数据转出模板页面时发生异常：" + e.getMessage(), e);
			}
		}
		return Tag.EVAL_PAGE;
	}
	
	//旧版
	public int doOldEndTag() throws JspException {
		Object exportPrint = pageContext.getAttribute("P_EXPORTEXCEL");
		if ("true".equals(exportPrint)) {
			HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			String dir = this.directory;

			String var = (String) pageContext.getAttribute("DATAINFO_VAR_FLAG");
			
			// For example, "/exp.do" becomes "/exp.do?DATAINFO_SESSION_FLAG=v&type=excel", and
			// "/exp.do?a=1" becomes "/exp.do?a=1&DATAINFO_SESSION_FLAG=v&type=excel". A null var
			// is concatenated as the text "null".
			if(dir.indexOf('?') != -1){
				dir += "&" + PowerExportTag.DATAINFO_SESSION_FLAG + "=" + var;
			}else{
				dir += "?" + PowerExportTag.DATAINFO_SESSION_FLAG + "=" + var;
			}
			dir += "&type=" + (StringUtils.isEmpty(type) ? "excel" : type);
			try {
				// directory is taken as relative to the web application, so the context path is
				// prefixed before redirecting.
				response.sendRedirect(request.getContextPath() + dir);
				return Tag.SKIP_PAGE;
			} catch (Exception e) {
				throw new RuntimeException("重定向到数据转出模板页面时发生异常：" + e.getMessage(), e);
			}
		}
		return Tag.EVAL_PAGE;

	}

	/**
	 * When the parameter named by flag is "true" in any case, the page is marked for export.
	 * fields is reset on every use, so a reused tag instance does not carry fields over. The body
	 * is always included.
	 */
	public int doStartTag() throws JspException {

		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		this.fields = new ArrayList<ExcelFieldModel>();
		/**
		 * 过滤是否提交的是导出数据的数据
		 */
		if ("true".equalsIgnoreCase(request.getParameter(flag))) {
			// The mark goes into page scope, which is how doEndTag on the same page learns that
			// export was requested.
			pageContext.setAttribute("P_EXPORTEXCEL", "true");
		}
		
		return Tag.EVAL_BODY_INCLUDE;
	}

	/**
	 * 添加生成文件类型
	 * @return
	 */
	public String getType() {
		return type;
	}

	/**
	 * 添加生成文件类型
	 */
	public void setType(String type) {
		this.type = type;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	
}
