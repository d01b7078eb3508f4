<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.fenrito.com/tags/util" prefix="fenrito" %>
<%-- 系统参数（SYS_PARAM_CONFIG）维护：BaseEidtAction（platform/sysparam/sysParamConfig.do）的 page 转向，
     服务类为 SystemParamConfigService，表单属性 bean 为 SystemParamConfig --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>系统参数</title>
</head>
<body>
<h2>系统参数</h2>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<c:set var="bean" value="${requestScope.sysParamConfigForm.map.bean}"/>
<h3>编辑</h3>
<form method="post" action="${pageContext.request.contextPath}/platform/sysparam/sysParamConfig.do">
	<input type="hidden" name="method" value="${empty bean.bh ? 'insert' : 'update'}">
	<input type="hidden" name="org.apache.struts.taglib.html.TOKEN" value="${requestScope['org.apache.struts.action.TOKEN']}">
	<input type="hidden" name="bean.bh" value="${bean.bh}">
	参数代码 <input name="bean.csdm" value="${bean.csdm}"><br>
	参数名称 <input name="bean.csmc" value="${bean.csmc}"><br>
	参数类型 <input name="bean.cslx" value="${empty bean.cslx ? 'S' : bean.cslx}"><br>
	默认值 <input name="bean.csmrz" value="${bean.csmrz}"><br>
	参数值 <input name="bean.csz" value="${bean.csz}"><br>
	说明 <input name="bean.csms" value="${bean.csms}"><br>
	<button>保存</button>
</form>
<p><a href="${pageContext.request.contextPath}/platform/sysparam/sysParamConfig.do?method=init">新增</a></p>
<h3>列表</h3>
<fenrito:query sql="SELECT BH, CSDM, CSMC, CSLX, CSZ, CSMS FROM SYS_PARAM_CONFIG #WHERESTRING# #ORDERSTRING#" paged="false" orderBy="CSDM" var="params"/>
<table id="rows" border="1" cellspacing="0" cellpadding="3">
	<thead><tr><th>参数代码</th><th>参数名称</th><th>类型</th><th>参数值</th><th>说明</th><th>操作</th></tr></thead>
	<tbody>
	<c:forEach items="${params}" var="row">
	<tr>
		<td>${row.map.CSDM}</td><td>${row.map.CSMC}</td><td>${row.map.CSLX}</td><td>${row.map.CSZ}</td><td>${row.map.CSMS}</td>
		<td>
			<a href="${pageContext.request.contextPath}/platform/sysparam/sysParamConfig.do?method=selected&amp;bean.bh=${row.map.BH}">编辑</a>
			<a href="${pageContext.request.contextPath}/platform/sysparam/sysParamConfig.do?method=delete&amp;bean.bh=${row.map.BH}">删除</a>
		</td>
	</tr>
	</c:forEach>
	</tbody>
</table>
<p><a href="${pageContext.request.contextPath}/pages/platform/login/main.jsp">返回首页</a></p>
</body>
</html>
