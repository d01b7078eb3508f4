<%@ page contentType="text/plain;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ page import="java.lang.reflect.Method,java.lang.reflect.Modifier,com.fenrito.platform.config.xtpz.service.SystemConfigService" %>
<%--
  环保业务查询与校验（xtpz SystemConfigService）：参数 method 为其无参、返回字符串的公开方法名（如 queryBz、checkXzqhdm、
  isExistDMZ、updateHYLXPXM、isSessionTimeOut），方法从当前请求读取其余参数，本页原样输出方法返回的字符串。
--%>
<%
	String name = request.getParameter("method");
	Method target = null;
	if (name != null) {
		for (Method m : SystemConfigService.class.getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == 0 && m.getReturnType() == String.class
					&& Modifier.isPublic(m.getModifiers()) && m.getDeclaringClass() == SystemConfigService.class) {
				target = m;
				break;
			}
		}
	}
	if (target == null) {
		response.setStatus(400);
		out.print("unknown method: " + org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(name)));
	} else {
		Object result = target.invoke(new SystemConfigService());
		out.print(result == null ? "" : result.toString());
	}
%>
