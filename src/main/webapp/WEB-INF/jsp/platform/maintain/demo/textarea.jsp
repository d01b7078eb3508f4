<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>多行文本示例</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>多行文本示例</h1>
<p><a href="demopage">示例首页</a></p>
<p><textarea rows="5" cols="60" maxlength="500" oninput="document.getElementById('n').textContent = this.value.length"></textarea> 已输入 <span id="n">0</span>/500</p>
</body>
</html>
