<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="javax.script.ScriptEngine,javax.script.ScriptException,com.fenrito.platform.script.IScript,com.fenrito.platform.script.ScriptEngineBuilder" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.fenrito.com/tags/util" prefix="fenrito" %>
<%-- 脚本引擎自定义脚本（T_COMN_ZDYJBXX）维护：BaseEidtAction（platform/script/scriptDefinition.do）的 page 转向，
     服务类为 ScriptDefinitionService，表单属性 bean 为 ScriptDefinition（YYLX/YYBH 为引用对象类型和编号，JBZYY 为作用域）。
     参数 run=脚本编号：重新加载脚本引擎的函数和脚本（ScriptEngineBuilder.reload），在载入了 global 作用域函数的引擎中执行该脚本
     （绑定 request，脚本可读本页的参数），显示结果。 --%>
<%
	String run = request.getParameter("run");
	if (run != null && run.length() > 0) {
		ScriptEngineBuilder builder = ScriptEngineBuilder.getInstance();
		builder.reload();
		IScript script = builder.getIScript(run);
		if (script == null) {
			request.setAttribute("runError", "没有编号为[" + run + "]的脚本");
		} else {
			ScriptEngine engine = builder.getScriptEngine();
			engine.put("request", request);
			try {
				// 保存时页面过滤器转义过的引号和尖括号还原后执行（与流程、调度中的脚本相同）
				request.setAttribute("runResult", String.valueOf(engine.eval(script.getScript().replace("&lt;", "<")
						.replace("&gt;", ">").replace("%22", "\"").replace("&#39;", "'"))));
			} catch (ScriptException e) {
				request.setAttribute("runError", e.getMessage());
			}
		}
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>自定义脚本</title>
</head>
<body>
<h2>自定义脚本</h2>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<c:if test="${not empty param.run}">
<p>执行脚本 <c:out value="${param.run}"/>：结果 <span id="runResult"><c:out value="${runResult}"/></span> <span id="runError" style="color:red"><c:out value="${runError}"/></span></p>
</c:if>
<c:set var="bean" value="${requestScope.scriptDefinitionForm.map.bean}"/>
<h3>编辑</h3>
<form method="post" action="${pageContext.request.contextPath}/platform/script/scriptDefinition.do">
	<input type="hidden" name="method" value="${empty bean.jbbh ? 'insert' : 'update'}">
	<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${requestScope['org.apache.struts.action.TOKEN']}">
	<input type="hidden" name="bean.jbbh" value="${bean.jbbh}">
	引用类型 <input name="bean.yylx" value="${bean.yylx}"> 引用编号 <input name="bean.yybh" value="${bean.yybh}"><br>
	作用域 <input name="bean.jbzyy" value="${bean.jbzyy}"><br>
	脚本内容<br><textarea name="bean.jbnr" rows="8" cols="80"><c:out value="${bean.jbnr}"/></textarea><br>
	有效 <input name="bean.sfyx" value="${empty bean.sfyx ? '1' : bean.sfyx}"><br>
	备注 <input name="bean.bz" value="${bean.bz}"><br>
	<button>保存</button>
</form>
<p><a href="${pageContext.request.contextPath}/platform/script/scriptDefinition.do?method=init">新增</a>
 <a href="${pageContext.request.contextPath}/platform/script/functionDefinition.do?method=init">自定义函数</a></p>
<h3>列表</h3>
<fenrito:query sql="SELECT JBBH, YYLX, YYBH, JBZYY, SFYX, BZ FROM T_COMN_ZDYJBXX #WHERESTRING# #ORDERSTRING#" paged="false" orderBy="YYLX" var="rows"/>
<table id="rows" border="1" cellspacing="0" cellpadding="3">
	<tr><th>编号</th><th>引用类型</th><th>引用编号</th><th>作用域</th><th>有效</th><th>备注</th><th>操作</th></tr>
	<c:forEach items="${rows}" var="row">
	<tr>
		<td>${row.map.JBBH}</td><td>${row.map.YYLX}</td><td>${row.map.YYBH}</td><td>${row.map.JBZYY}</td><td>${row.map.SFYX}</td><td>${row.map.BZ}</td>
		<td>
			<a href="${pageContext.request.contextPath}/platform/script/scriptDefinition.do?method=selected&amp;bean.jbbh=${row.map.JBBH}">编辑</a>
			<a href="${pageContext.request.contextPath}/platform/script/scriptDefinition.do?method=delete&amp;bean.jbbh=${row.map.JBBH}">删除</a>
			<a href="${pageContext.request.contextPath}/platform/script/scriptDefinition.do?method=init&amp;run=${row.map.JBBH}">执行</a>
		</td>
	</tr>
	</c:forEach>
</table>
</body>
</html>
