/*
 * Enforces single sign-on for HTTP requests on top of the base filter's configuration. A request
 * passes straight through if its URI is an ignored page or the session already holds a user.
 * Otherwise a ticket parameter is validated against the SSO server, mapped to a local user through
 * the IProtectableApplication and the server proxy, and stored in the session. A request without a
 * ticket is redirected to the SSO login page. The first request also adds copies of the ignored
 * pages prefixed with the context path.
 */
package com.fenrito.platform.util.sso.client.filter;

import com.fenrito.platform.system.bean.UserSystemConfig;
import com.fenrito.platform.system.core.UserSystemConfigHandler;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.filter.ActionHelperAuditor;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.resources.Configuration;
import com.fenrito.platform.util.sso.client.jws.AuthenticationServerUser;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 单点登录客户端工具.
 */
public class SSOFilter extends BaseSSOFilter {
	/**
	 * Set once the first request has added context-prefixed ignore pages, since the context path
	 * comes only from a request.
	 */
	private boolean flag = false;
	/**
	 * 处理请求并进行单点登录排除处理.
	 */
	@Override
	public void doFilter(final ServletRequest req, final ServletResponse rsp,
			final FilterChain fc) throws ServletException, IOException {
		if (req instanceof HttpServletRequest
				&& rsp instanceof HttpServletResponse) {
			HttpServletRequest httpRequest = (HttpServletRequest) req;
			final HttpServletResponse response = (HttpServletResponse) rsp;
			// Wrapping happens first, so every later step and the rest of the chain see the
			// wrapper.
			if (this.wrapRequest) {
				httpRequest = new CASFilterRequestWrapper(httpRequest);
			}
			if(!flag) {
				this.initIgnorePages(httpRequest.getContextPath());
			}
			String uri = httpRequest.getRequestURI();
			// Exact match on the full request URI, without the query string.
			if (pages.contains(uri)) {
				fc.doFilter(httpRequest, response);
				return;
			}
			// getSession() creates a session when none exists, so the user attribute set below
			// always has somewhere to go.
			final HttpSession session = httpRequest.getSession();
			if (session != null
					&& session.getAttribute(CAS_FILTER_USER) != null) {
				fc.doFilter(httpRequest, response);
				return;
			}
			//获取单点登录服务器的登录地址
			final String casLogin=this.getCasLogin(httpRequest);
			final String ticket=httpRequest.getParameter("ticket");
			if (ticket != null && !"".equals(ticket)) {
				String asUserId = null;
				try {
					// A failed validation throws IllegalStateException and sends the browser back
					// to login. Proxy errors arrive as ServletException and propagate.
					asUserId = this.getAuthenticatedUser(httpRequest);
				} catch(IllegalStateException ise){
					ise.printStackTrace();
					this.sendRedirect(httpRequest, response);
					return;
				}
				if (asUserId == null) {
					new ServletException("验证时发生异常:验证后的用户信息为null").printStackTrace();
					this.sendRedirect(httpRequest, response);
					return;
				} else {
					final AuthenticationServerUser asUser = getFacade(httpRequest).getUserInfo(applicationId, asUserId);
					if (asUser == null) {
						throw new RuntimeException("在认证服务器不存在编号为["+asUserId+"]的用户信息");
					}
					// No local id is linked yet, so the application maps one by user name. On
					// success the link is stored on the server and logon proceeds; otherwise
					// notExistsLocalUser handles the user.
					if (asUser.getLocalUserId() == null || "".equals(asUser.getLocalUserId())) {
						if (asUser.getUserName() == null || "".equals(asUser.getUserName())) {
							throw new RuntimeException("在认证服务器不存在编号为["+asUserId+"]的用户名信息");
						}
						final String localUserId = protectApplication.getLocalUserId(asUserId, asUser.getUserName(), httpRequest, response);
						if (localUserId == null || "".equals(localUserId)) {
							protectApplication.notExistsLocalUser(asUserId, asUser.getUserName(), httpRequest, response);
						} else {
							getFacade(httpRequest).buildRelation(applicationId, asUserId, localUserId);
							protectApplication.onLogon(asUserId, localUserId, httpRequest, response);
						}
					} else {
						protectApplication.onLogon(asUserId, asUser.getLocalUserId(), httpRequest, response);
						// The skin path is set only in this branch, where the server already held
						// the local id.
						this.initSkinPath(httpRequest, ActionHelperAuditor.getInstance().getActionHelper());
					}
				}
				// The SSO user id is stored in every branch that reaches here, including the
				// notExistsLocalUser one, so later requests skip validation.
				if (session != null) {
					session.setAttribute(CAS_FILTER_USER, asUserId);
				}
				fc.doFilter(httpRequest, response);
				return;
			} else if (casLogin == null) {
				throw new ServletException("没有配置参数：" + LOGIN_URL_PARAM);
			} else {
				this.sendRedirect(httpRequest, response);
			}
		} else {
			throw new ServletException("目前只支持对http资源的保护");
		}
	}

	private void initIgnorePages(final String contextPath) {
		Set<String> otherPages=new HashSet<String>();
		if(this.pages.size()>0) {
			for(String page:this.pages) {
				if(page!=null) {
					// Example: context "/app" with "login.jsp" adds "/app/login.jsp", and "/x.jsp"
					// adds "/app/x.jsp". The original entries remain in the set.
					final String split=page.startsWith("/")?"":"/";
					otherPages.add(contextPath+split+page);
				}
			}
			this.pages.addAll(otherPages);
		}
		this.flag=true;
	}

	/**
	 * 页面跳转.
	 */
	protected void sendRedirect(final HttpServletRequest request, final HttpServletResponse response)
			throws IOException,ServletException {
		String url = this.getCasLogin(request)+"?service="+getService(request);
		if (this.casRenew != null && !"".equals(casRenew)) {
			url += "&renew=" + casRenew;
		}
		response.sendRedirect(url);
	}

	/**
	 * 构造客户端. 1 立刻读取配置文件 2 加载代理 3 加载代理的属性.
	 * 
	 * @param config 过滤器配置对象.
	 */
	@Override
	public void init(final FilterConfig config) throws ServletException {
		super.init(config);
	}

	/**
	 * 销毁过滤器.
	 */
	@Override
	public void destroy() {
		super.destroy();
	}
	/**
	 * 获取皮肤路径.
	 * 
	 * @param request
	 *            HttpServletRequest对象.
	 */
	public void initSkinPath(final HttpServletRequest request, final ActionHelper helper) {
		try {
			// Runs only when a helper with permissions exists. Any error is printed and swallowed,
			// so the login still continues.
			if (helper != null&& helper.getUserPermissions() != null) {
				UserSystemConfigHandler userSystemConfigHandler = new UserSystemConfigHandler();
				final UserSystemConfig userSystemConfig = userSystemConfigHandler.getUserSystemConfig();
				final String oldSkin=(String) request.getSession(true).getAttribute("SKIN_PATH");
				String skin = userSystemConfig != null ? userSystemConfig.getXtpf() : null;
				final String defaultSkin=Configuration.getProperty("system.user.default.skin", "default");
				// Example: context "/app" with no user skin gives "/app/skins/default", unless
				// system.user.default.skin names another skin.
				skin = request.getContextPath() + "/skins/"+ (StringUtils.isEmpty(skin) ? defaultSkin : skin);
				// The session is written only when the path has changed.
				if(!skin.equals(oldSkin)) {
					request.getSession(true).setAttribute("SKIN_PATH", skin);
				}
			}
		} catch (Exception f) {
			f.printStackTrace();
		}
	}
}
