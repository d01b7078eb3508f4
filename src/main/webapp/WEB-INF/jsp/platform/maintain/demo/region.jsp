<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>左右分栏示例</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>左右分栏示例</h1>
<p><a href="demopage">示例首页</a></p>
<table border="1" cellpadding="6" width="100%"><tr><td width="30%" valign="top">左侧：导航</td><td valign="top">右侧：内容</td></tr></table>
</body>
</html>
