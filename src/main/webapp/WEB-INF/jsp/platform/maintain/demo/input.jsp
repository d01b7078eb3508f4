<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>输入框示例</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>输入框示例</h1>
<p><a href="demopage">示例首页</a></p>
<p>文本 <input> 密码 <input type="password"> 数字 <input type="number"> 只读 <input value="只读" readonly> 禁用 <input value="禁用" disabled></p>
</body>
</html>
