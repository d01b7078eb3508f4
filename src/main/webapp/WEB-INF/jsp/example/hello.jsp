<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>hello</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>hello</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>按键查询配置（queryConfigByKey）只返回本页。</p>
</body>
</html>
