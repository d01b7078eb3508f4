/*
 * Writes, as a JSP tag, the controls for a condition query on one form: one or two buttons, two
 * hidden inputs and a script block. The hidden inputs are named conditions and selectedFields
 * followed by the form name, the same parameter LocQueryHelper.getCondition reads. The locQuery
 * function opens set.jsp in a new window, passing the query number and both current values.
 * setQueryCondition stores new values in the hidden inputs and submits the form when submit is
 * set.
 */
package com.fenrito.platform.dynaquery.util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class LocQueryTag extends BodyTagSupport {
	private static final long serialVersionUID = -4220615262769533100L;
	//动态查询编号
	private String id;
	//表单名称
	private String form = "opForm";
	//是否提交表单，默认为true
	private boolean submit = true;
	//样式
	private String style = "";
	/**
	 * Written as the class attribute of both buttons.
	 */
	private String className = "";
	// 清空控制
	private boolean clear = true;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * Request values are read on each render, so the hidden inputs echo what the last request
	 * carried, with "" for a missing parameter. Returns SKIP_BODY, so the tag body is never
	 * evaluated; an IOException is only printed.
	 */
	public int doStartTag() {
		try {
			HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
			String conditions = "";
			if (request.getParameter("conditions" + form) != null) {
				conditions = request.getParameter("conditions" + form);
			}
			// 界面默认配置的检索输出属性
			String selectedFields = "";
			if (request.getParameter("selectedFields" + form) != null) {
				selectedFields = request.getParameter("selectedFields" + form);
			}
			JspWriter out = this.pageContext.getOut();
			out.write("<input type='button' value='定位查询' onclick='locQuery" + form + "()' style='" + style + "' class='"+className+"' />");
			if(clear) {
				out.write("<input type='button' value='清空定位条件' onclick=clearLocQuery('" + form + "') style='" + style + "' class='"+className+"' />");
			}
			// Request values go through escapeAttribute because these attributes are
			// single-quoted.
			out.write("<input type='hidden' name='conditions" + form + "' id='conditions" + form + "' value='" + escapeAttribute(conditions) + "'/>");
			out.write("<input type='hidden' name='selectedFields" + form + "' id='selectedFields" + form + "' value='"+escapeAttribute(selectedFields)+"'/>");
			String ctx = request.getContextPath();
			// bh carries the tag's id; the script appends the current values with
			// encodeURIComponent.
			String url = ctx + "/pages/platform/dynaquery/dwcx/set.jsp?bh=" + id +"&form="+form;
			out.write("<script>function locQuery" + form + "(){var conditions=document.getElementById('conditions" + form + "').value;var selectedFields=document.getElementById('selectedFields" + form + "').value;");
			out.write("window.open('" + url +"&conditions='+encodeURIComponent(conditions)+'&selectedFields='+encodeURIComponent(selectedFields));}");
			if(clear) {
				// clearLocQuery and setQueryCondition take the form name as an argument, so every
				// tag writes the same definitions and any one of them serves all forms.
				out.write("function clearLocQuery(form){document.getElementById('conditions'+form).value='';document.getElementById('selectedFields'+form).value='';alert('定位查询条件已清空!')}");
			}
			out.write("function setQueryCondition(fields,conditions1,form){document.getElementById('conditions'+form).value = conditions1;document.getElementById('selectedFields'+form).value = fields;");
			if(submit) {
				// Requires the form element's id to equal the form name.
				out.write("document.getElementById(form).submit();");
			}
			out.write("}</script>");
		}catch (IOException e) {
			e.printStackTrace();
		}
		return SKIP_BODY;
	}

	// 转义请求参数后写入 HTML 属性
	private static String escapeAttribute(String text) {
		// & is replaced first so the entities added afterwards are not escaped again.
		return text.replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public boolean isSubmit() {
		return submit;
	}

	public void setSubmit(boolean submit) {
		this.submit = submit;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}
	
	public boolean isClear() {
		return clear;
	}

	public void setClear(boolean clear) {
		this.clear = clear;
	}
}
