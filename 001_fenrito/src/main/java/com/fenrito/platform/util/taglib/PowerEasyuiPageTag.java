/*
 * Renders paging controls for a list page. The output is two hidden inputs that hold the page size
 * and the current page, followed by a jQuery script that configures the EasyUI pager of a named
 * datagrid. doStartTag first fills blank attributes through initProperty. It then takes the
 * PagedHelper stored under var in scope, or builds one from the request and length when none is
 * stored. When the user picks a page or changes the page size, the script copies the numbers into
 * the hidden inputs and submits the form, so the next request carries them back.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.util.helper.PagedHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.TagUtils;

public class PowerEasyuiPageTag extends TagSupport {
	private static final long serialVersionUID = 6204426557285518348L;
	/** 变量信息  */
	private String var = "P_PAGEINFO_VAR";
	/** 每页显示的记录条数  */
	private int length = 15;
	/**  作用范围, session/request */
	private String scope = "request";
	/**  表单名称  */
	private String form;
	/** 表格名称 */
	private String table;
	/** 是否是简单模式（去除右侧总页数、总记录数等字样） */
	private boolean simple = false;//默认不是简单模式

	/**
	 * 获取变量信息
	 * @return the var
	 */
	public String getVar() {
		return var;
	}

	/**
	 * 设置变量信息
	 * @param var the var to set
	 */
	public void setVar(String var) {
		this.var = var;
	}

	/**
	 * 获取作用范围, session/request
	 * @return the scope
	 */
	public String getScope() {
		return scope;
	}

	/**
	 * 设置作用范围, session/request
	 * @param scope the scope to set
	 */
	public void setScope(String scope) {
		this.scope = scope;
	}

	/**
	 * 获取表单名称
	 * @return the form
	 */
	public String getForm() {
		return form;
	}

	/**
	 * 设置表单名称
	 * @param form the form to set
	 */
	public void setForm(String form) {
		this.form = form;
	}

	/**
	 * @return the table
	 */
	public String getTable() {
		return table;
	}

	/**
	 * @param table the table to set
	 */
	public void setTable(String table) {
		this.table = table;
	}

	/**
	 * 获取每页显示的记录条数
	 * @return the length
	 */
	public int getLength() {
		return length;
	}

	/**
	 * 设置每页显示的记录条数
	 * @param length the length to set
	 */
	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * 获取是否是简单模式（去除右侧总页数、总记录数等字样）
	 * @return the simple
	 */
	public boolean isSimple() {
		return simple;
	}

	/**
	 * 设置是否是简单模式（去除右侧总页数、总记录数等字样）
	 * @param simple the simple to set
	 */
	public void setSimple(boolean simple) {
		this.simple = simple;
	}

	/**
	 * Any failure in lookup, rendering or writing is printed and rethrown as a RuntimeException,
	 * so the method declares no JspException; the tag never evaluates a body.
	 */
	@Override
	public int doStartTag() {
		try{
			initProperty();
			HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();		
			// Struts TagUtils looks var up in the named scope; when nothing is stored there, a new
			// helper is built from the request and the page length.
			PagedHelper helper = (PagedHelper )TagUtils.getInstance().lookup(pageContext, this.var, this.scope);
			if(helper == null){
				helper = new PagedHelper(request, this.length);
			}

			JspWriter out = pageContext.getOut();
			out.println(rendContent(helper));
			out.flush();//清除缓存
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException("PowerPageTag生成标记时发生异常[" + e.getMessage() + "]", e);
		}
		return SKIP_BODY;
	}
	@Override
	public int doEndTag() throws JspException {
		return super.doEndTag();
	}
	/**
	 * 初始化属性
	 * @throws Exception 
	 */
	private void initProperty() throws Exception{
		// Defaults are written back into the fields, so they stay set on this instance afterwards;
		// a length of 0 becomes 15, while a negative length passes through unchanged.
		if(var == null || "".equals(var.trim())){
			var = "P_PAGEINFO_VAR";
		}
		if(length == 0){
			length = 15;
		}
		if(scope == null || "".equals(scope.trim())){
			scope = "request";
		}
		if(form == null || "".equals(form.trim())){
			form = "opForm";
		}
	}
	
	/**
	 * 生成标签的HTML
	 * @param helper 分页信息
	 * @return String HTML
	 */
	private String rendContent(PagedHelper helper){
		// The callbacks in the script find the hidden inputs by the ids P_PAGESIZE and P_CURRENT;
		// the size input takes this.length, while the pager's pageSize comes from
		// helper.getPageSize().
		StringBuilder buffer = new StringBuilder(1000);
		//每页显示记录条数
		buffer.append("<input type=\"hidden\" name=\"" + "P_PAGESIZE" + "\" id=\"" + "P_PAGESIZE" + "\" value=\""  + this.length +  "\"/>\n");
		//页号
		buffer.append("<input type=\"hidden\" name=\"" + "P_CURRENT" + "\" id=\"" + "P_CURRENT" + "\" value=\""  + helper.getCurrent() +  "\"/>\n");
		buffer.append("<script type=\"text/javascript\">\n");
		buffer.append("$(function(){\n");
		
		buffer.append("var pager = $(\"#"+this.table+"\").datagrid(\"getPager\");\n");
		buffer.append("pager.pagination({\n");
		buffer.append("\tpageList: [5,10,15,20,25,30,50,80,100,200,300,500,800,1000],//可以设置每页记录条数的列表\n");
		buffer.append("\tonSelectPage:function(pageNumber, pageSize){//当用户进行翻页时触发\n");
		buffer.append("	$(\"#" + "P_CURRENT" + "\").val(pageNumber);\n");
		buffer.append("	$(\"#" + "P_PAGESIZE" + "\").val(pageSize);\n");
		buffer.append("	$(\"#" + this.form+"\").submit();},\n");
		buffer.append("	onChangePageSize:function(pageSize){//当用户修改每页显示记录数时触发\n");
		buffer.append("	$(\"#" + "P_PAGESIZE" + "\").val(pageSize);\n");
		buffer.append("	$(\"#" + this.form+"\").submit();}");
		// The previous option ends in a closing brace with no comma, so simple mode adds the comma
		// first; it then hides the size list and the refresh button and blanks the message.
		if(this.simple) {
			buffer.append(",showPageList: false,\n");
			buffer.append("showRefresh: false,\n");
			buffer.append("   displayMsg: ''");
		}
		buffer.append("	});\n");
		buffer.append("	pager.pagination('refresh',{	// 改变选项并刷新页面右栏的信息\n");
		
		buffer.append("	total: "+helper.getCount()+","
				+ "\n");
		// Pager numbers start at 1, so a current page of 0 is shown as 1, while 3 stays 3.
		int currentPage = (helper.getCurrent()==0?helper.getCurrent()+1:helper.getCurrent());
		buffer.append("	pageNumber: " + currentPage + "\n");
		
		// pageNumber ends without a comma, so the extra options begin with one; the pager fills in
		// {pages}, {from}, {to} and {total}.
		if(!this.simple) {
			buffer.append("	,pageSize: "+helper.getPageSize()+",\n");
			buffer.append("	afterPageText: '页    共 {pages} 页',\n");
			buffer.append("   displayMsg: '当前显示 {from} - {to} 条记录   共 {total} 条记录'");
		}
		buffer.append("	});");
		
		buffer.append("	});\n");
		buffer.append("</script>\n");
		return buffer.toString();
	}
}
