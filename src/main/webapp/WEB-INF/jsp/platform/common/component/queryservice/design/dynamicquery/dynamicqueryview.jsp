<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>查询预览</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>查询预览</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>配置：<span id="xh"><c:out value="${XH}"/></span> <c:out value="${MC}"/>（<c:out value="${LX}"/>）<c:if test="${not empty FROM}">来自 <c:out value="${FROM}"/></c:if></p>
<h2>前 10 行</h2>
<pre id="rows"></pre>
<script>postJson('/platform/component/queryservice/analysis/analysiscontroller/query', {xh: document.getElementById('xh').textContent, pageNum: 1, pageSize: 10, urlParams: {}, extendParam: {}}, function (r) { show('rows', r); });</script>
<p><a href="${pageContext.request.contextPath}/platform/component/queryservice/analysis/analysiscontroller/showview/<c:out value='${XH}'/>">打开查询页</a>
 <a href="${pageContext.request.contextPath}/common/component/queryservice/design/controller/dynamicquerycontroller/dynamicquerypage">返回</a></p>
</body>
</html>
