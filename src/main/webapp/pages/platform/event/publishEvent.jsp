<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.fenrito.platform.util.event.publish.EventCache,com.fenrito.platform.util.event.publish.EventHelper,com.fenrito.platform.util.event.publish.EventResult" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- 发布业务事件：按事件名称发布 T_XTGL_SJFB_SJDY 中的事件（启动时 EventsLoader 登记 platform.event.enum
     所列枚举中的事件），该事件的处理程序脚本（T_XTGL_SJFB_SJCLCX）在一个事务中依次执行（异步事件放入线程池），
     执行情况记入 T_XTGL_SJFB_SJZXRZ。参数 eventName 事件名称，parameters 事件参数（每行 名称=值，脚本中按名称读取），
     trace=1 生成跟踪标识。发布前重新加载事件及其处理程序。 --%>
<%
	String eventName = request.getParameter("eventName");
	if (eventName != null && eventName.length() > 0 && "POST".equals(request.getMethod())) {
		EventCache.getInstance().reload();
		EventHelper helper = new EventHelper(eventName);
		String parameters = request.getParameter("parameters");
		if (parameters != null) {
			for (String line : parameters.split("\r?\n")) {
				int i = line.indexOf('=');
				if (i > 0) {
					helper.addParameter(line.substring(0, i).trim(), line.substring(i + 1).trim());
				}
			}
		}
		helper.setTrace("1".equals(request.getParameter("trace")));
		String flag = helper.publish();
		EventResult result = helper.getResult();
		request.setAttribute("published", "事件[" + eventName + "]已发布" + (flag == null ? "" : "，跟踪标识 " + flag)
				+ (EventCache.getInstance().getEvent(eventName).isAsync() ? "（异步执行）" : "：处理程序 " + result.getHandlerNumber()
				+ " 个，成功 " + result.getSuccessNumber() + " 个，失败 " + result.getFailNumber() + " 个"));
	}
	request.setAttribute("events", EventCache.getInstance().getEventsList());
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>发布业务事件</title>
</head>
<body>
<h2>发布业务事件</h2>
<c:if test="${not empty published}"><p id="published"><c:out value="${published}"/></p></c:if>
<form method="post">
<p>事件 <select name="eventName"><c:forEach items="${events}" var="e"><option value="<c:out value="${e.name}"/>"><c:out value="${e.name}"/></option></c:forEach></select>
 <label><input type="checkbox" name="trace" value="1"> 跟踪</label></p>
<p>参数（每行 名称=值）<br><textarea name="parameters" rows="4" cols="60"></textarea></p>
<p><button>发布</button></p>
</form>
<h3>事件</h3>
<table id="events" border="1" cellspacing="0" cellpadding="3">
	<tr><th>事件</th><th>模块</th><th>异步</th><th>处理程序</th></tr>
	<c:forEach items="${events}" var="e">
	<tr><td><c:out value="${e.name}"/></td><td><c:out value="${e.module}"/></td><td>${e.async}</td>
		<td><c:forEach items="${e.handlers}" var="h"><c:out value="${h.name}"/> </c:forEach></td></tr>
	</c:forEach>
</table>
</body>
</html>
