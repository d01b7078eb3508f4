<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.fenrito.com/tags/util" prefix="fenrito" %>
<%-- 脚本引擎自定义函数（T_COMN_ZDYHSXX）维护：BaseEidtAction（platform/script/functionDefinition.do）的 page 转向，
     服务类为 FunctionDefinitionService，表单属性 bean 为 FunctionDefinition。作用域 HSZYY 为 global 的函数载入所有不指定
     作用域的脚本引擎，其他作用域（workflow、activemq、business）的函数只载入该作用域的引擎；保存后在脚本页执行时重新加载。 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>自定义函数</title>
</head>
<body>
<h2>自定义函数</h2>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<c:set var="bean" value="${requestScope.functionDefinitionForm.map.bean}"/>
<h3>编辑</h3>
<form method="post" action="${pageContext.request.contextPath}/platform/script/functionDefinition.do">
	<input type="hidden" name="method" value="${empty bean.hsbh ? 'insert' : 'update'}">
	<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${requestScope['org.apache.struts.action.TOKEN']}">
	<input type="hidden" name="bean.hsbh" value="${bean.hsbh}">
	作用域 <input name="bean.hszyy" value="${empty bean.hszyy ? 'global' : bean.hszyy}"><br>
	函数名 <input name="bean.hsmc" value="${bean.hsmc}"><br>
	作者 <input name="bean.zz" value="${bean.zz}"><br>
	函数内容<br><textarea name="bean.hsnr" rows="8" cols="80"><c:out value="${bean.hsnr}"/></textarea><br>
	有效 <input name="bean.sfyx" value="${empty bean.sfyx ? '1' : bean.sfyx}"> 排序号 <input name="bean.pxh" value="${bean.pxh}"><br>
	备注 <input name="bean.bz" value="${bean.bz}"><br>
	<button>保存</button>
</form>
<p><a href="${pageContext.request.contextPath}/platform/script/functionDefinition.do?method=init">新增</a>
 <a href="${pageContext.request.contextPath}/platform/script/scriptDefinition.do?method=init">自定义脚本</a></p>
<h3>列表</h3>
<fenrito:query sql="SELECT HSBH, HSZYY, HSMC, ZZ, SFYX, PXH FROM T_COMN_ZDYHSXX #WHERESTRING# #ORDERSTRING#" paged="false" orderBy="HSZYY, PXH" var="rows"/>
<table id="rows" border="1" cellspacing="0" cellpadding="3">
	<tr><th>作用域</th><th>函数名</th><th>作者</th><th>有效</th><th>排序号</th><th>操作</th></tr>
	<c:forEach items="${rows}" var="row">
	<tr>
		<td>${row.map.HSZYY}</td><td>${row.map.HSMC}</td><td>${row.map.ZZ}</td><td>${row.map.SFYX}</td><td>${row.map.PXH}</td>
		<td>
			<a href="${pageContext.request.contextPath}/platform/script/functionDefinition.do?method=selected&amp;bean.hsbh=${row.map.HSBH}">编辑</a>
			<a href="${pageContext.request.contextPath}/platform/script/functionDefinition.do?method=delete&amp;bean.hsbh=${row.map.HSBH}">删除</a>
		</td>
	</tr>
	</c:forEach>
</table>
</body>
</html>
