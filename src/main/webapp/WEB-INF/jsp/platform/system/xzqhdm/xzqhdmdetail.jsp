<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑行政区划</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>编辑行政区划</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>行政区划代码：<span id="dm"><c:out value="${XZQHDM}"/></span>（<c:out value="${type}"/>）</p>
<pre id="out"></pre>
<script>postJson('/platform/system/administrativeregioncontroller/getAdministDivisionByDm', {xzqhdm: document.getElementById('dm').textContent}, function (r) { show('out', r); });</script>

<form onsubmit="return send('/platform/system/administrativeregioncontroller/updateAdministDivision', this, 'res')">
  <input type="hidden" name="OLDXZQHDM" value="<c:out value='${XZQHDM}'/>">
  代码 <input name="XZQHDM" value="<c:out value='${XZQHDM}'/>" required> 名称 <input name="XZQH"> 简称 <input name="JC">
  上级代码 <input name="FDM"> 是否有效 <input name="SFYX" size="2"> <button>保存</button>
</form>
<pre id="res"></pre>
<p><a href="${pageContext.request.contextPath}/platform/system/administrativeregioncontroller/toAdministDivision">返回</a></p>
</body>
</html>
