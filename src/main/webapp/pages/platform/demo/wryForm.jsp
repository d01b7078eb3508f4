<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.fenrito.com/tags/form" prefix="form" %>
<%@ taglib uri="http://www.fenrito.com/tags/util" prefix="fenrito" %>
<%@ taglib uri="http://www.fenrito.com/tags/mobile" prefix="mobile" %>
<%-- 示例：污染源信息（T_WRY_JBXX）的表单页面。form:config 登记本页的表单配置，表单提交到 FormAction（platform/demo/wryForm.do），
     处理结果（FORM_RESULT、PAGE_MESSAGE）回到本页。只有拥有菜单 M0201 的用户能看到列表和表单。 --%>
<form:config table="T_WRY_JBXX">
	<form:keyGenerate column="WRYBH" type="generate"/>
</form:config>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>污染源信息</title>
</head>
<body>
<h2>污染源信息</h2>
<c:if test="${empty sessionScope.helper or not sessionScope.helper.userPermissions.hasMenu('M0201')}">
	<p id="noRight">没有访问本页面的权限</p>
</c:if>
<fenrito:permissionsMenu menuId="M0201">
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<c:set var="data" value="${requestScope.FORM_RESULT.data}"/>
<h3>编辑</h3>
<%-- 所在行政区从 T_COMN_XZQHDM 中选择：列出已选行政区的同级，或参数 parentCode 的下级（缺省为省级） --%>
<c:if test="${not empty data.SZXZQ}">
<fenrito:querySingleRow sql="SELECT FDM FROM T_COMN_XZQHDM WHERE XZQHDM = #XZQHDM#" var="szxzq"><fenrito:bindParameter name="XZQHDM" value="${data.SZXZQ}"/></fenrito:querySingleRow>
</c:if>
<form method="get" action="${pageContext.request.contextPath}/pages/platform/demo/wryForm.jsp">上级行政区代码 <input name="parentCode" value="<c:out value="${param.parentCode}"/>"> <button>列出下级行政区</button></form>
<form:form action="/platform/demo/wryForm.do" method="post">
	<input type="hidden" name="pagePath" value="/pages/platform/demo/wryForm.jsp">
	<input type="hidden" name="method" value="save">
	编号 <input name="WRYBH" value="${data.WRYBH}" readonly> （新增时为空，自动生成）<br>
	名称 <input name="WRYMC" value="${data.WRYMC}"><br>
	所在行政区 <mobile:xzqh parentCode="${not empty szxzq.map.FDM ? szxzq.map.FDM : (empty param.parentCode ? '#' : param.parentCode)}" valueCode="${data.SZXZQ}" property="SZXZQ" styleId="SZXZQ" styleClass=""/><br>
	地址 <input name="DZ" value="${data.DZ}"><br>
	联系人 <input name="LXR" value="${data.LXR}"><br>
	联系电话 <input name="LXDH" value="${data.LXDH}"><br>
	<button>保存</button>
</form:form>
<p><a href="${pageContext.request.contextPath}/pages/platform/demo/wryForm.jsp">新增</a></p>
<h3>列表</h3>
<fenrito:query sql="SELECT WRYBH, WRYMC, SZXZQ, DZ, LXR, LXDH FROM T_WRY_JBXX #WHERESTRING# #ORDERSTRING#" paged="false" orderBy="WRYBH" var="wryList"/>
<table id="rows" border="1" cellspacing="0" cellpadding="3">
	<thead><tr><th>编号</th><th>名称</th><th>所在行政区</th><th>地址</th><th>联系人</th><th>联系电话</th><th>操作</th></tr></thead>
	<tbody>
	<c:forEach items="${wryList}" var="row">
	<tr>
		<td>${row.map.WRYBH}</td><td>${row.map.WRYMC}</td><td>${row.map.SZXZQ}</td><td>${row.map.DZ}</td><td>${row.map.LXR}</td><td>${row.map.LXDH}</td>
		<td>
			<a href="${pageContext.request.contextPath}/platform/demo/wryForm.do?method=show&pagePath=/pages/platform/demo/wryForm.jsp&WRYBH=${row.map.WRYBH}">编辑</a>
			<form:form action="/platform/demo/wryForm.do" method="post">
				<input type="hidden" name="pagePath" value="/pages/platform/demo/wryForm.jsp">
				<input type="hidden" name="method" value="delete">
				<input type="hidden" name="WRYBH" value="${row.map.WRYBH}">
				<button>删除</button>
			</form:form>
		</td>
	</tr>
	</c:forEach>
	</tbody>
</table>
</fenrito:permissionsMenu>
<p><a href="${pageContext.request.contextPath}/pages/platform/login/main.jsp">返回首页</a></p>
</body>
</html>
