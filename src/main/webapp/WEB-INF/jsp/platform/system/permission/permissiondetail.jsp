<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>权限定义</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>权限定义</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>权限ID：<span id="qxid"><c:out value="${permissionId}"/></span></p>
<pre id="cur"></pre>
<script>
var QXID = document.getElementById('qxid').textContent;
if (QXID) { postJson('/platform/system/permission/datapermissioncontroller/getpermission', {QXID: QXID}, function (r) { show('cur', r); }); }
</script>
<c:choose>
<c:when test="${empty permissionId}">
<form onsubmit="return send('/platform/system/permission/datapermissioncontroller/addpermission', this, 'out')">
  业务类名 <input name="CLASS_NAME" required> 名称 <input name="QXMC"> 备注 <input name="BZ"> <button>新增</button>
</form>
</c:when>
<c:otherwise>
<form onsubmit="return send('/platform/system/permission/datapermissioncontroller/updatepermission', this, 'out')">
  <input type="hidden" name="QXID" value="<c:out value='${permissionId}'/>">
  业务类名 <input name="CLASS_NAME"> 名称 <input name="QXMC"> 备注 <input name="BZ"> <button>保存</button>
</form>
</c:otherwise>
</c:choose>
<pre id="out"></pre>
<p><a href="${pageContext.request.contextPath}/platform/system/permission/datapermissioncontroller/todatapermission">返回</a></p>
</body>
</html>
