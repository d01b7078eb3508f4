<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>行业类型详情</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>行业类型详情</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>行业类型代码：<span id="dm"><c:out value="${HYLXDM}"/></span>（<c:out value="${type}"/>）</p>
<pre id="out"></pre>
<script>postJson('/platfrom/common/component/hylx/hylxcontroller/getHylxByDm', {hylxdm: document.getElementById('dm').textContent}, function (r) { show('out', r); });</script>
<p><a href="${pageContext.request.contextPath}/platfrom/common/component/hylx/hylxcontroller/toHylx">返回</a></p>
</body>
</html>
