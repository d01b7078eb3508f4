<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>常用意见</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>常用意见（<c:out value="${subject}"/>）</h2>
<table border="1" cellspacing="0" cellpadding="3">
	<tr><th>代码</th><th>意见</th><th>排序</th></tr>
	<c:forEach var="o" items="${datainfo}">
	<tr><td><c:out value="${o.DM}"/></td><td><c:out value="${o.DMNR}"/></td><td><c:out value="${o.PXM}"/></td></tr>
	</c:forEach>
</table>
<c:if test="${empty datainfo}"><p>（没有常用意见）</p></c:if>
<form data-url="/platform/workflowassistcontroller/operateshortcuts" onsubmit="return send(this)">
	<input type="hidden" name="method" value="add"><input type="hidden" name="DMJBH" value="<c:out value='${subject}'/>">
	新增：意见 <input name="DMNR" size="40"> 排序 <input name="PXM" size="4"> 备注 <input name="BZ"> <button>新增</button>
</form>
<form data-url="/platform/workflowassistcontroller/operateshortcuts" onsubmit="return send(this)">
	<input type="hidden" name="method" value="update"><input type="hidden" name="DMJBH" value="<c:out value='${subject}'/>">
	修改：代码 <input name="DM"> 意见 <input name="DMNR" size="40"> 排序 <input name="PXM" size="4"> 备注 <input name="BZ"> <button>修改</button>
</form>
<form data-url="/platform/workflowassistcontroller/operateshortcuts" onsubmit="return send(this)">
	<input type="hidden" name="method" value="delete"><input type="hidden" name="DMJBH" value="<c:out value='${subject}'/>">
	删除：代码 <input name="DM"> <button>删除</button>
</form>
<form data-url="/platform/workflowassistcontroller/loadshortcuts" onsubmit="return list(this, 'loaded')">
	<input type="hidden" name="dmjbh" value="<c:out value='${subject}'/>">
	重新读取：组织编号（可空） <input name="orgId"> <button>读取</button>
</form>
<div id="loaded"></div>
<form data-url="/platform/workflowassistcontroller/getusernamestr" onsubmit="return send(this)">
	查用户姓名：用户编号 <input name="YHID"> <button>查询</button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
