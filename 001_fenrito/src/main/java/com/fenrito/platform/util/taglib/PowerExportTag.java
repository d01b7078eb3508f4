package com.fenrito.platform.util.taglib;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.taglib.soaoffice.bean.ExcelFieldModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 数据导出（转出）标记
 */
public class PowerExportTag extends BodyTagSupport {
	private static final long serialVersionUID = 7542737075843445921L;
	/** 数据L信息存储在PageContext与Request中的key标记  */
	public static final String DATAINFO_VAR_FLAG = "DATAINFO_VAR_FLAG";
	/** 数据存储在Session中的key标记  */
	public static final String DATAINFO_SESSION_FLAG = "DATAINFO_SESSION_FLAG";
	/** 数据展现处理器，默认是Excel展现 */
	public static final String EXPORT_PROCESSER = "/pages/soaoffice/printExcel.jsp";
	/** 数据导出标志  */
	private String flag = "EXPORT_FLAG";
	/** 数据转出类型(默认excel) */
	private String type = "excel";
	/** 模板路径 */
	private String directory;
	/** excel起始行(默认1) */
	private int startRows = 1;
	/** excel起始列(默认0) */
	private int startClos = 0;
	/** 是否可编辑 */
	private boolean edit;
	/** excle工作表sheet名 */
	private String sheetName;
	/** 集合信息 */
	private List<ExcelFieldModel> fields = new ArrayList<ExcelFieldModel>(); 
	/** 为空时使用新版展现(doNewEndTag)，否则使用旧版展现(doOldEndTag) */
	private String exportType;
	/** 模板名称 */
	private String reportName;
	/**
	 * 模板路径
	 * @return the directory
	 */
	public String getDirectory() {
		return directory;
	}
	/**
	 * @param directory the directory to set
	 */
	public void setDirectory(String directory) {
		this.directory = directory;
	}
	/**
	 * 数据导出标志 
	 * @return the flag
	 */
	public String getFlag() {
		return flag;
	}
	/**
	 * 数据导出标志 
	 * @param flag the flag to set
	 */
	public void setFlag(String flag) {
		this.flag = flag;
	}
	/**
	 * 集合信息
	 * @return the fields
	 */
	public List<ExcelFieldModel> getFields() {
		return fields;
	}
	/**
	 * 集合信息
	 * @param fields the fields to set
	 */
	public void setFields(List<ExcelFieldModel> fields) {
		this.fields = fields;
	}
	/**
	 * excel起始行(默认1)
	 * @return the startRows
	 */
	public int getStartRows() {
		return startRows;
	}
	/**
	 * excel起始行(默认1)
	 * @param startRows the startRows to set
	 */
	public void setStartRows(int startRows) {
		this.startRows = startRows;
	}
	/**
	 * excel起始列(默认0)
	 * @return the startClos
	 */
	public int getStartClos() {
		return startClos;
	}
	/**
	 * excel起始列(默认0)
	 * @param startClos the startClos to set
	 */
	public void setStartClos(int startClos) {
		this.startClos = startClos;
	}
	/**
	 * 是否可编辑
	 * @return the edit
	 */
	public boolean isEdit() {
		return edit;
	}
	/**
	 * 是否可编辑
	 * @param edit the edit to set
	 */
	public void setEdit(boolean edit) {
		this.edit = edit;
	}
	/**
	 * 展现方式
	 * @return the exportType
	 */
	public String getExportType() {
		return exportType;
	}
	public void setExportType(String exportType) {
		this.exportType = exportType;
	}
	@Override
	public int doEndTag() throws JspException {
		// When exportType is empty the request is forwarded with attributes; any other value
		// redirects with query parameters instead.
		if(StringUtils.isEmpty(this.exportType)){
			return this.doNewEndTag();
		}else{
			return this.doOldEndTag();
		}
	}
	/**
	 * excle工作表sheet名
	 * @return the sheetName
	 */
	public String getSheetName() {
		return sheetName;
	}

	/**
	 * excle工作表sheet名
	 * @param sheetName the sheetName to set
	 */
	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}
	
	/**
	 * 新版的soa展现
	 */
	public int doNewEndTag() throws JspException {
		// This acts only when doStartTag saw the flag parameter set to "true". Otherwise the page
		// renders normally.
		if("true".equals(this.pageContext.getAttribute("P_EXPORTEXCEL"))){
			HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
			/*
			 * 优先使用po.show.excel.url配置的展现地址，未配置时使用soa.show.excel.url
			 */
			String dir = Configuration.getProperty("po.show.excel.url", "");
			if(StringUtils.isEmpty(dir)){
				dir = Configuration.getProperty("soa.show.excel.url",EXPORT_PROCESSER);
			}
			/*
			 * 1、将数据存到session
			 */
			String var = (String)this.pageContext.getAttribute(DATAINFO_VAR_FLAG);
			// The timestamp runs from year to milliseconds, giving a 17-digit suffix, so each
			// export gets its own session key.
			String  keyName = "EXCEL_FIELD_MODE"+ String.format("%1$tY%1$tm%1$td%1$tH%1$tM%1$tS%1$tL", Calendar.getInstance());

			request.setAttribute(DATAINFO_SESSION_FLAG, var);
			request.setAttribute("url", directory);
			request.setAttribute("type", this.type);
			request.setAttribute("fieldsvar", keyName);
			request.setAttribute("startRows", startRows);
			request.setAttribute("startClos", startClos);
			request.setAttribute("isEdit", edit);
			request.setAttribute("sheetName",this.sheetName);
			request.setAttribute("reportName",this.reportName);

			try{
				/*
				 * 2、转发到数据转出页面
				 */
				request.getSession().setAttribute(keyName, this.fields);
				// A forward keeps the request attributes set above; a redirect would lose them.
				request.getRequestDispatcher(dir).forward(
						this.pageContext.getRequest(),
						this.pageContext.getResponse());
				// SKIP_PAGE stops the rest of this JSP once the forward has written the response.
				return SKIP_PAGE;
			}catch(Exception e){
				throw new RuntimeException("重定向到数据转出模板页面时发生异常：" + e.getMessage(), e);
			}
		}
		return EVAL_PAGE;
	}
	/**
	 * 增加无设计展现
	 * @return
	 * @throws JspException
	 */
  public int doOldEndTag() throws JspException{

	if("true".equals(this.pageContext.getAttribute("P_EXPORTEXCEL"))){
		HttpServletResponse response = (HttpServletResponse)pageContext.getResponse();
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		
		String dir = this.directory;
		/*
		 * 1、拼接数据展示处理器地址(URL)、数据转出模板路径等参数
		 */
		String var = (String)this.pageContext.getAttribute(DATAINFO_VAR_FLAG);
		// directory must not be null here. The flag is joined with "&" if a query string already
		// exists, else with "?"; for example "/a.jsp" becomes
		// "/a.jsp?DATAINFO_SESSION_FLAG=v&type=excel".
		if(dir.indexOf('?') != -1){
			dir += ("&" + DATAINFO_SESSION_FLAG + "=" + var);
		}else {
			dir += ("?" + DATAINFO_SESSION_FLAG + "=" + var);
		}
		//追加类型
		dir += "&type=" + (StringUtils.isEmpty(this.type) ? "excel" : this.type);
		try{
			/*
			 * 2、重定向到数据转出页面
			 */
			response.sendRedirect(request.getContextPath() + dir);
			return SKIP_PAGE;
		}catch(Exception e){
			throw new RuntimeException("重定向到数据转出模板页面时发生异常：" + e.getMessage(), e);
		}
	}
	return EVAL_PAGE;
}

	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		// The flag parameter is matched case-insensitively, so "TRUE" also triggers export.
		// A new list for every use of this tag instance, so field models from an earlier use of
		// this tag instance are not carried into the body.
		fields = new ArrayList<ExcelFieldModel>();
		if("true".equalsIgnoreCase(request.getParameter(this.flag))){
			pageContext.setAttribute("P_EXPORTEXCEL","true");
		}
		return EVAL_BODY_INCLUDE;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/*
	 * reportName:模板名称
	 */
	public String getReportName() {
		return reportName;
	}
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}
}
