<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择行业类型</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>选择行业类型</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>多选：<span id="multi"><c:out value="${isMulti}"/></span></p>
<pre id="tree"></pre>
<script>postJson('/initTree', {classpath: 'com.fenrito.platform.common.component.industrytype.service.impl.HylxServiceImpl'}, function (r) { show('tree', r); });</script>
</body>
</html>
