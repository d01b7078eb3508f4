/*
 * Spring MVC interceptor that turns a CAS-authenticated request into a platform session. preHandle
 * lets a request through when SESSION_USER is already in the session. Otherwise it takes the CAS
 * account from the remote user or from the CAS assertion, maps it to a platform account through an
 * ICasSsoAccountService, logs in through ILoginService and stores the result with
 * LoginSessionHelper. A request with no CAS account is redirected to the CAS login page, an
 * unmapped or rejected account gets a 403, and postHandle and afterCompletion do nothing.
 */
package com.fenrito.platform.cassso.interceptor;

import com.fenrito.platform.cassso.service.ICasSsoAccountService;
import com.fenrito.platform.cassso.service.impl.CasSsoValidateServiceImpl;
import com.fenrito.platform.common.utils.LoggerUtil;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.login.service.ILoginService;
import com.fenrito.platform.login.utils.LoginSessionHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jasig.cas.client.util.AbstractCasFilter;
import org.jasig.cas.client.validation.Assertion;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * CAS单点登录拦截器：CAS 客户端过滤器验证票据后，按 CAS 账号映射出平台账号并登录（CasSsoValidateServiceImpl 验证），
 * 把用户信息放入 session；没有 CAS 账号时转到 CAS 登录页（/conf/cassso/cas-config.properties 的 casServerLoginUrl）。
 */
@Component("CasSsoInterceptor")
public class CasSsoInterceptor implements HandlerInterceptor {

	/**
	 * CAS 客户端配置文件
	 */
	private static final String CAS_CONFIG = "/conf/cassso/cas-config.properties";

	@Autowired
	private ILoginService loginService;

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
			throws Exception {
		HttpSession session = request.getSession();
		// Any existing SESSION_USER attribute skips the whole CAS mapping and login below.
		if (null != session.getAttribute("SESSION_USER")) {
			return true;
		}
		// The container's remote user is tried first; the assertion that the CAS client filter
		// stored in the session is the fallback when the container reports none.
		String casAccount = request.getRemoteUser();
		Assertion assertion = (Assertion) session.getAttribute(AbstractCasFilter.CONST_CAS_ASSERTION);
		if (StringUtils.isEmpty(casAccount) && assertion != null && assertion.getPrincipal() != null) {
			casAccount = assertion.getPrincipal().getName();
		}
		if (StringUtils.isEmpty(casAccount)) {
			// Returning false after the redirect or error response stops Spring from invoking the
			// handler.
			redirectToCasLogin(request, response);
			return false;
		}
		String account = getAccountService().getUserAccount(casAccount);
		if (StringUtils.isEmpty(account)) {
			LoggerUtil.info(this.getClass(), "CAS账号" + casAccount + "没有对应的有效平台账号");
			response.sendError(HttpServletResponse.SC_FORBIDDEN, "没有对应的有效平台账号");
			return false;
		}
		Map<String, Object> params = LoginSessionHelper.newLoginParams(request, request.getServletPath());
		// Boolean.parseBoolean treats anything other than a case-insensitive "true" as false, so a
		// missing or misspelt setting means Base64; for example, account abc is sent as YWJj.
		String isSimpleLogin = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.base.login.isSimpleLogin",
				"false");
		// LoginServiceImpl expects the account Base64-encoded unless simple login is configured.
		params.put("XTZH", Boolean.parseBoolean(isSimpleLogin) ? account
				: Base64.getEncoder().encodeToString(account.getBytes(StandardCharsets.UTF_8)));
		// This entry names CasSsoValidateServiceImpl as the validator that the login service uses
		// for this login.
		params.put("class", CasSsoValidateServiceImpl.class.getName());
		Map<String, Object> result = loginService.getLoginInfo(params);
		@SuppressWarnings("unchecked")
		Map<String, Object> userMap = (Map<String, Object>) result.get("userMap");
		// A missing userMap signals a failed login, and the result's msg text becomes the 403
		// message.
		if (userMap == null) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN, MapUtils.getString(result, "msg"));
			return false;
		}
		LoginSessionHelper.setLoginSession(request, userMap);
		return true;
	}

	/**
	 * CAS账号映射服务：bean casSsoAccountService，没有时按配置 sso.accountService 注册
	 */
	private ICasSsoAccountService getAccountService() {
		// The mapping service is looked up by bean name; when it is absent, the class named in
		// sso.accountService (default PlatformAccountServiceImpl) is registered as a root bean
		// under the same name, so later calls find it.
		ICasSsoAccountService accountService = (ICasSsoAccountService) Toolkit.getSpringBean("casSsoAccountService");
		if (accountService == null) {
			String className = Toolkit.getConfigValue("bd.sys.platform.config.systemConfig.sso.accountService",
					"com.fenrito.platform.cassso.service.impl.PlatformAccountServiceImpl");
			BeanDefinitionBuilder bdb = BeanDefinitionBuilder.rootBeanDefinition(className);
			accountService = (ICasSsoAccountService) Toolkit.registSpringBean("casSsoAccountService", bdb, true);
		}
		return accountService;
	}

	/**
	 * 转到 CAS 登录页，登录后回到当前地址
	 */
	private void redirectToCasLogin(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// A missing config file leaves the properties empty, which leads to the 401 below instead
		// of an exception.
		Properties properties = new Properties();
		ClassPathResource resource = new ClassPathResource(CAS_CONFIG);
		if (resource.exists()) {
			properties = PropertiesLoaderUtils.loadProperties(resource);
		}
		String loginUrl = properties.getProperty("casServerLoginUrl");
		if (StringUtils.isEmpty(loginUrl)) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "未登录");
			return;
		}
		// The service value is the full request URL plus any query string, URL-encoded, so the
		// user comes back to the same address; it is joined with & when the login URL already
		// contains ?, and with ? otherwise.
		StringBuffer service = request.getRequestURL();
		if (StringUtils.isNotEmpty(request.getQueryString())) {
			service.append('?').append(request.getQueryString());
		}
		response.sendRedirect(loginUrl + (loginUrl.contains("?") ? "&" : "?") + "service="
				+ URLEncoder.encode(service.toString(), "UTF-8"));
	}

	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
			ModelAndView modelAndView) throws Exception {
	}

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler,
			Exception ex) throws Exception {
	}
}
