/*
 * Draws the action buttons of a workflow step, using the step information returned by the parent's
 * getWsi. display decides whether the current user sees the step read-only, picks the readonly or
 * normal action list, and chooses a template: the tag body first, then the request attribute
 * WORKFLOW_ACTION_TEMPLATE, then DEFAULT_TEMPLATE. Each action fills the template's placeholders
 * and is followed by the separator, and the joined HTML is printed when the tag ends.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.workflow.definition.IWorkflowAction;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;

/**
 * 本标签用于：生成工作流动作标记类
 */
public class PowerWorkflowActionTag extends PowerWorkflowTag {

	private static final long serialVersionUID = -123222099248159127L;

	/**
	 * 默认模板
	 */
	public static final String DEFAULT_TEMPLATE = "<a href=\"#\" id=\"#ID#\"  class=\"#CLASS#\" style=\"#STYLE#\" onclick=\"#ONCLICK#\" >#DESC#</a>";

	/**
	 * 默认图片路径
	 */
	public static final String DEFAULT_IMG_PATH = "";

	/**
	 * 默认分隔符
	 */
	public static final String DEFAULT_SEPARATOR = "";

	/**
	 * 动作按钮样式class
	 */
	private String cssClass;

	/**
	 * 动作按钮样式
	 */
	private String style;

	/**
	 * 必须要处理的按钮样式
	 */
	private String mustProcessStyle = "font-weight:bold";

	/**
	 * 只读按钮样式
	 */
	private String readonlyStyle = "color:gray;";

	/**
	 * 动作按钮分隔符
	 */
	private String separator;

	/**
	 * 动作按钮前面的图片路径
	 */
	private String img;

	/**
	 * 是否只显示
	 */
	private boolean onlyShow = false;

	/**
	 * 覆盖默认处理方法，绘制工作流动作按钮
	 */
	public int doEndTag() throws JspException {
		this.display();
		return EVAL_PAGE;
	}

	public void display() {
		StringBuilder html = new StringBuilder(512);
		HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
		WorkflowStepInfo stepInfo = this.getWsi();
		// Starts from the onlyShow attribute and can only be forced to true, never back to false.
		boolean view = this.onlyShow;
		//当前用户是否是只读用户
		if ("leader".equals(request.getParameter("SHOW")) || stepInfo.isProcessReader()) {
			view = true;
		} else if(!stepInfo.getStep().isCurrentStep() || !ActionHelper.getShareId().equals(stepInfo.getStep().getProcesser())){
			view = true;
		}
		List<IWorkflowAction> actions = null;
		// 只读状态下使用只读动作列表
		if (view) {
			actions = stepInfo.getReadonlyActions();
		} else {
			actions = stepInfo.getActions();
		}

		String template = null;
		BodyContent content = this.getBodyContent();
		// Body text takes priority over the request-level template, which in turn takes priority
		// over the default.
		if (content != null) {
			template = StringUtils.trim(this.getBodyContent().getString());
		} else if (request.getAttribute("WORKFLOW_ACTION_TEMPLATE") != null) {
			template = request.getAttribute("WORKFLOW_ACTION_TEMPLATE").toString();
		}
		if (StringUtils.isEmpty(template)) {
			template =  PowerWorkflowActionTag.DEFAULT_TEMPLATE; 
		}
		// The separator is appended after every action, including the last one.
		String strSeparator = this.separator;
		if (StringUtils.isEmpty(strSeparator)) {
			strSeparator = DEFAULT_SEPARATOR;
		}
		for (IWorkflowAction act : actions) {
			String btnId = act.getActionId();
			// The style strings are joined directly, with nothing inserted between them.
			String strStyle = StringUtils.trim(this.style);
			if (act.isMustProcess()) {
				strStyle += StringUtils.trim(this.mustProcessStyle);
			}
			if (act.isReadonly()) {
				strStyle += StringUtils.trim(this.readonlyStyle);
			}
			String url = act.getActionUrl();
			// FORM actions that have a form attached are sent to the dynamic form page instead of
			// their own action URL.
			if ("FORM".equals(act.getActionType()) && act.getActionForm() != null) {
				url = "/pages/platform/dynaform/exec/basicForm.jsp?type=STEP_ACTION&formId=" + act.getActionForm().getFormId();
			}

			// The context path is prefixed after the FORM substitution, so both kinds of URL
			// become absolute within the application.
			url = request.getContextPath() + url;

			// The actionId parameter is joined with "&" when the URL already has a query string,
			// and with "?" otherwise.
			String symbol = "?";
			if (StringUtils.isNotEmpty(url) && url.indexOf("?") != -1) {
				symbol = "&";
			}
			// All step identifiers and both read-only flags are passed as quoted string arguments
			// to validateActionUrl2.
			String onclick = "return validateActionUrl2(this,'" + url + symbol + "actionId=" + act.getActionId() + "','" + stepInfo.getWorkflowId()
					+ "','" + stepInfo.getWorkflowDefId() + "','"
					+ stepInfo.getStepId() + "','" + stepInfo.getStepDefId() + "','"
					+ stepInfo.getBusinessId() + "','" + act.getActionType() + "','" + act.isReadonly() + "','"+act.isSelfReadOnly()+"');";
			
			String strDesc = act.getActionName();
			
			// Each value goes through quote because replaceAll reads $ and backslash specially; an
			// action name such as "Pay $1" would otherwise be read as a group reference.
			html.append(template.replaceAll("#ID#", quote(btnId)).replaceAll("#CLASS#", quote(StringUtils.trim(this.cssClass))).replaceAll("#STYLE#", quote(StringUtils.trim(strStyle)))
					.replaceAll("#ONCLICK#", quote(StringUtils.trim(onclick))).replaceAll("#DESC#", quote(StringUtils.trim(strDesc))).replaceAll("#IMG#", quote(StringUtils.isEmpty(this.img) ? DEFAULT_IMG_PATH : this.img)));
			html.append(strSeparator);
		}
		try {
			// A write failure is printed to the stack trace and not rethrown, so the page keeps
			// rendering.
			this.pageContext.getOut().print(html);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null unchanged and otherwise escapes the text so it is inserted literally as a regex
	 * replacement.
	 */
	private static String quote(String s) {
		return s == null ? null : Matcher.quoteReplacement(s);
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getMustProcessStyle() {
		return mustProcessStyle;
	}

	public void setMustProcessStyle(String mustProcessStyle) {
		this.mustProcessStyle = mustProcessStyle;
	}

	public boolean isOnlyShow() {
		return onlyShow;
	}

	public void setOnlyShow(boolean onlyShow) {
		this.onlyShow = onlyShow;
	}

	public String getCssClass() {
		return cssClass;
	}

	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getReadonlyStyle() {
		return readonlyStyle;
	}

	public void setReadonlyStyle(String readonlyStyle) {
		this.readonlyStyle = readonlyStyle;
	}
}
