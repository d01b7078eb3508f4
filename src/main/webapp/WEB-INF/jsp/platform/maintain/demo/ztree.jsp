<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>树示例</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>树示例</h1>
<p><a href="demopage">示例首页</a></p>
<ul><li>本机构<ul><li>系统管理部<ul><li>系统管理员</li></ul></li></ul></li></ul>
</body>
</html>
