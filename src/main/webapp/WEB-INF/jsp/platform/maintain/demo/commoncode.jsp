<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>公共代码示例</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>公共代码示例</h1>
<p><a href="demopage">示例首页</a></p>
<p>性别 <select><option value="1">男</option><option value="0">女</option></select></p>
</body>
</html>
