<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ page import="com.fenrito.platform.config.xtgl.service.ScoutBD" %>
<%-- 日志侦测：ScoutAction.list 转到本页（forward list），表单属性 startBh 为最后一条系统日志的编号。
     参数 cwnr 以命令字符开头：'#' 取最后的编号，'@时间' 取不晚于该时间的编号，其余直接为编号，页面列出其后的下一条日志 --%>
<c:set var="f" value="${requestScope.scoutForm}"/>
<%
	String cwnr = request.getParameter("cwnr");
	if (cwnr != null && cwnr.length() > 0) {
		request.setAttribute("scoutList", new ScoutBD().getScoutList(cwnr));
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>日志侦测</title>
</head>
<body>
<h2>日志侦测</h2>
<p>最后日志编号：<span id="startBh">${fn:escapeXml(f.map.startBh)}</span></p>
<form method="get" action="${pageContext.request.contextPath}/platform/config/xtgl/scout.do">
<input type="hidden" name="method" value="list">
<input name="cwnr" value="${fn:escapeXml(param.cwnr)}"> <button>取下一条日志</button>
</form>
<table border="1">
<tr><th>编号</th><th>时间</th><th>内容</th></tr>
<c:forEach var="m" items="${requestScope.scoutList}">
<tr><td>${fn:escapeXml(m.cwnr)}</td><td>${fn:escapeXml(m.time)}</td><td>${fn:escapeXml(m.message)}</td></tr>
</c:forEach>
</table>
</body>
</html>
