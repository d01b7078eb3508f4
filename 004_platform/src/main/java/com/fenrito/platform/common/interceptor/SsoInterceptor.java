/*
 * Logs a user in from a request parameter ssoParams of the form token;userId;tokenType. preHandle
 * splits it, refuses when there are fewer than three parts or any part is empty, and then asks
 * ITokenService to validate the triple. When the token checks out, the user row is loaded and the
 * user object, id and token are stored in the session, and the session id is changed. Every
 * refusal returns false without writing a response.
 */
package com.fenrito.platform.common.interceptor;

import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.simplesso.model.TokenVO;
import com.fenrito.platform.common.utils.simplesso.service.ITokenService;
import com.fenrito.platform.rms.user.service.IUserService;
import com.fenrito.platform.rms.user.utils.UserUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

@Component("SsoInterceptor")
public class SsoInterceptor implements HandlerInterceptor {
	
	@Autowired
	private ITokenService tokenService = null;
	
	@Autowired
	private IUserService userService = null;
	
	@Override
	public void afterCompletion(HttpServletRequest request,
			HttpServletResponse response, Object handler, Exception ex)
			throws Exception {
		
	}

	@Override
	public void postHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler,
			ModelAndView modelAndView) throws Exception {
		
	}

	@Override
	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler) throws Exception {
		//从URL中获取单点登录参数(1位Token;2位用户ID;3位Token类型)
		String ssoParams = request.getParameter("ssoParams");
		if(StringUtils.isEmpty(ssoParams)){
			return false;
		}
		// String.split drops trailing empty parts, so "tok;42;" gives two parts and fails the
		// length check; parts beyond the third are ignored.
		String[] params = ssoParams.split(";");
		
		if(params.length < 3){
			return false;
		}
		
		//从URL中解析出Token、用户ID和Token类型
		String token = params[0];
		String userId = params[1];
		String tokenType = params[2];
		
		// An empty inner part, e.g. "tok;;web", still gives three parts and is refused here.
		if(StringUtils.isEmpty(token) || StringUtils.isEmpty(userId) || StringUtils.isEmpty(tokenType)){
			return false;
		}
		
		//验证用户Token的合法性
		TokenVO tokenVO = new TokenVO(token, userId,tokenType);
		boolean isExists = tokenService.checkToken(tokenVO);
		
		
		if(isExists){
			//更新用户在Session中的登录信息
			Map<String, Object> user = userService.findUserById(userId);
			// The row map is converted to the UserVO that LinkInterceptor later reads from
			// SESSION_USER.
			request.getSession().setAttribute("SESSION_USER", new UserUtil().map2UserVO(user));
			request.getSession().setAttribute("SESSION_USER_ID", userId);
			request.getSession().setAttribute("SESSION_TOKEN", token);
			// 登录时更换会话ID，原有属性保留
			request.changeSessionId();
			return true;
		}
		return false;
	}

}
