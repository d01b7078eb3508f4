/*
 * Reads the workflow instance, workflow definition, step, step definition and business ids from
 * request parameters, then looks up the workflow definition's mobile content page and forwards the
 * request to it. process stores the ids in fields, and the later steps read them from there. If
 * the configured page does not end in ".jsp", the five ids are checked by isSafeSegments and
 * appended as path segments, and the user from the "userid" parameter is put into the session. Any
 * exception is logged, and the forward still happens to whichever page was chosen by then.
 */
package com.fenrito.platform.mobile.server.workflow;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.mobile.server.NormalEmopService;
import com.fenrito.platform.common.utils.helper.UserHelper;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.workflow.definition.IWorkflowDefinition;
import com.fenrito.platform.workflow.engine.WorkflowFactory;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BusinessService extends NormalEmopService {

	/**
	 * These fields are overwritten on every process call, so an instance holds the ids of the last
	 * request it handled.
	 */
	private String workflowId;
	private String workflowDenfintionId;
	private String stepId;
	private String stepDenfintionId;
	private String businessId;
	
	@Override
	public void process(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		this.setWorkflowId(request.getParameter("LCSLBH"));
		this.workflowDenfintionId = request.getParameter("LCBH");
		this.setStepId(request.getParameter("BZBH"));
		this.setStepDenfintionId(request.getParameter("BZDYBH"));
		this.businessId = request.getParameter("businessId");
		
		// This is the fallback target, read from the key emop.workflow.default.contentpage, and it
		// stays the forward target whenever a check or the lookup throws.
		String defaultContentPage = Configuration.getProperty("emop.workflow.default.contentpage", "/pages/android/business/workflow/default/content.jsp");
		//获取业务页面
		try {
			// Both the definition id (LCBH) and businessId are required; otherwise the exception
			// below is only logged and the default page is used.
			if (!StringUtils.isEmpty(this.workflowDenfintionId) && !StringUtils.isEmpty(this.businessId)) {
				IWorkflowDefinition workflowDefinition = WorkflowFactory.getWorkflowDefinition(this.workflowDenfintionId);
				if (workflowDefinition != null && !StringUtils.isEmpty(workflowDefinition.getMoblieContentPage())) {
					// The segment check applies only to non-JSP pages, because only those get the
					// ids appended; for example, a page "/wf/content" with BZBH "a/b" throws here,
					// and the request goes to the default page.
					if (!workflowDefinition.getMoblieContentPage().endsWith(".jsp")
							&& !isSafeSegments(this.workflowDenfintionId, this.workflowId, this.stepDenfintionId, this.stepId, this.businessId))
						throw new PlatformException("请求参数不合法!");
					defaultContentPage = workflowDefinition.getMoblieContentPage();
					// 移动流程控制器的办理页面（/contentpage/{lcbh}/{lcslbh}/{bzdybh}/{bzbh}/{businessId}）：补上路径参数，
					// 并如 web 登录一样把已认证的用户写入 session
					if (!defaultContentPage.endsWith(".jsp")) {
						// For example, a page "/mobile/wf" with LCBH=L1, LCSLBH=S1, BZDYBH=D1,
						// BZBH=B1 and businessId=9 becomes "/mobile/wf/L1/S1/D1/B1/9".
						defaultContentPage += "/" + this.workflowDenfintionId + "/" + this.workflowId + "/" + this.stepDenfintionId + "/" + this.stepId + "/" + this.businessId;
						// Stores the user looked up from the userid parameter under SESSION_USER,
						// so the target controller sees an authenticated session.
						request.getSession().setAttribute("SESSION_USER", UserHelper.getUser(request.getParameter("userid")));
					}
				} else 
					throw new PlatformException("无法找到【" + this.workflowDenfintionId + "】对应的流程或者尚未配置手机业务页面！");
			} else {
				throw new PlatformException("请求参数不齐全!");
			}
		}catch(Exception ex){
			// Only the message is logged; control falls through to the forward with the current
			// value of defaultContentPage.
			SysLog.error(this.getClass(), ex.getMessage());
		}
		
		//转向业务页面，出错时使用默认页面
		request.getRequestDispatcher(defaultContentPage).forward(request, response);
	}

	/**
	 * Returns false if any non-null segment is exactly "." or "..", or contains '/', '\', ';',
	 * '?', '#' or '%'; null segments pass. The pattern has to match the whole string, hence the
	 * surrounding ".*".
	 */
	private static boolean isSafeSegments(String... segments) {
		for (String s : segments) {
			if (s != null && (s.equals(".") || s.equals("..") || s.matches(".*[/\\\\;?#%].*"))) {
				return false;
			}
		}
		return true;
	}

	public String getWorkflowId() {
		return workflowId;
	}

	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}

	public String getStepId() {
		return stepId;
	}

	public void setStepId(String stepId) {
		this.stepId = stepId;
	}

	public String getStepDenfintionId() {
		return stepDenfintionId;
	}

	public void setStepDenfintionId(String stepDenfintionId) {
		this.stepDenfintionId = stepDenfintionId;
	}
}
