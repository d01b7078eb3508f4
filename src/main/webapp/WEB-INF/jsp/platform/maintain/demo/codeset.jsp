<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据集合示例</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>数据集合示例</h1>
<p><a href="demopage">示例首页</a></p>
<p>数据集合 <select><option>示例集合一</option><option>示例集合二</option></select></p>
</body>
</html>
