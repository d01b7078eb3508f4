/*
 * JSP body tag that ensures a user is signed in through a single sign-on server before the rest of
 * the page renders. doStartTag clears the login, validate, service and proxy settings, so they
 * must be supplied by setter calls while the body runs; doEndTag then checks them. If var already
 * holds a value in the chosen scope the page simply continues; with no ticket parameter the
 * response redirects to the login URL and the page is skipped; otherwise a ProxyTicketValidator
 * checks the ticket and the returned user is stored under var.
 */
package com.fenrito.platform.util.sso.client.taglib;

import com.fenrito.platform.util.sso.client.ProxyTicketValidator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * AuthTag. 页面单点登录认证标签 &lt;cas:auth var="" scope=""&gt;：嵌套的loginUrl、validateUrl、service、authorizedProxy
 * 标签提供认证参数。已认证时不做处理；请求带有ticket时验证票据，把认证用户存入var；否则转向登录地址并停止页面输出。
 */
public class AuthTag extends BodyTagSupport {

	private static final long serialVersionUID = -2347290611312870551L;

	/** 存放认证用户的属性名 */
	private String var;

	/** 存放范围：page、request、session（缺省）、application */
	private String scope = "session";

	private String casLogin;

	private String casValidate;

	private String service;

	/**
	 * Proxies accepted as the first entry of the validator's proxy list, filled through
	 * addAuthorizedProxy.
	 */
	private List<String> authorizedProxies = new ArrayList<String>();

	@Override
	public int doStartTag() throws JspTagException {
		this.casLogin = null;
		this.casValidate = null;
		this.service = null;
		// Emptied rather than grown because a container may reuse one tag instance for several
		// uses.
		this.authorizedProxies.clear();
		return EVAL_BODY_BUFFERED;
	}

	@Override
	public int doEndTag() throws JspTagException {
		// var is not reset in doStartTag, unlike the three URL settings, so it keeps its attribute
		// value.
		if (var == null || casLogin == null || casValidate == null || service == null) {
			throw new JspTagException("cas:auth 需要指定var、loginUrl、validateUrl和service");
		}
		int pageScope = getScope();
		// Already authenticated in this scope: neither a ticket check nor a redirect happens.
		if (pageContext.getAttribute(var, pageScope) != null) {
			return EVAL_PAGE;
		}
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		String ticket = request.getParameter("ticket");
		try {
			if (ticket == null || ticket.length() == 0) {
				// Joins with '&' when the login URL already has a query, else '?'; for login
				// /login?x=1 this gives /login?x=1&service=<service>. service is appended
				// unencoded here, so it must arrive already encoded.
				String login = casLogin + (casLogin.indexOf('?') > -1 ? "&" : "?") + "service=" + service;
				((HttpServletResponse) pageContext.getResponse()).sendRedirect(login);
				return SKIP_PAGE;
			}
			ProxyTicketValidator pv = new ProxyTicketValidator();
			pv.setCasValidateUrl(casValidate);
			pv.setService(service);
			pv.setServiceTicket(ticket);
			pv.validate();
			if (!pv.isAuthenticationSuccesful()) {
				throw new JspTagException("票据验证失败：" + pv.getErrorCode() + ": " + pv.getErrorMessage());
			}
			// A ticket with an empty proxy list passes; otherwise only the first proxy is compared
			// against authorizedProxies.
			if (!pv.getProxyList().isEmpty() && !authorizedProxies.contains(pv.getProxyList().get(0))) {
				throw new JspTagException("无法验证代理: '" + pv.getProxyList().get(0) + "'");
			}
			pageContext.setAttribute(var, pv.getUser(), pageScope);
			return EVAL_PAGE;
		} catch (IOException e) {
			throw new JspTagException(e.toString());
		} catch (JspTagException e) {
			throw e;
		} catch (Exception e) {
			throw new JspTagException(e.toString());
		}
	}

	/**
	 * Compares case-insensitively; any other value, null included, maps to session scope.
	 */
	private int getScope() {
		if ("page".equalsIgnoreCase(scope)) {
			return PageContext.PAGE_SCOPE;
		} else if ("request".equalsIgnoreCase(scope)) {
			return PageContext.REQUEST_SCOPE;
		} else if ("application".equalsIgnoreCase(scope)) {
			return PageContext.APPLICATION_SCOPE;
		}
		return PageContext.SESSION_SCOPE;
	}

	public void setVar(String var) {
		this.var = var;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setCasLogin(String casLogin) {
		this.casLogin = casLogin;
	}

	public void setCasValidate(String casValidate) {
		this.casValidate = casValidate;
	}

	public void setService(String service) {
		this.service = service;
	}

	public void addAuthorizedProxy(String proxy) {
		this.authorizedProxies.add(proxy);
	}
}
