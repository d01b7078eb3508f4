<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>行业类型示例</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>行业类型示例</h1>
<p><a href="demopage">示例首页</a></p>
<p>行业类型 <input placeholder="行业代码"></p>
</body>
</html>
