<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>拼音示例</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>拼音示例</h1>
<p><a href="demopage">示例首页</a></p>
<p>姓名 <input> 拼音简写 <input placeholder="如 ZS"></p>
</body>
</html>
