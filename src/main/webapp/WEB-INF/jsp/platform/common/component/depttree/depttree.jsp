<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择部门</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
</head>
<body>
<h1>选择部门</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>多选：<c:out value="${isMulti}"/></p>
<form onsubmit="return call('/platform/rms/deptcontroller/searchdept', this, 'out')">名称 <input name="name"> <button>搜索</button></form>
<pre id="out"></pre>
</body>
</html>
