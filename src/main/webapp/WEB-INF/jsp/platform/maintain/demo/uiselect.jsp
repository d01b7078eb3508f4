<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>下拉选择示例</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>下拉选择示例</h1>
<p><a href="demopage">示例首页</a></p>
<p>单选 <select><option>选项一</option><option>选项二</option><option>选项三</option></select>
 多选 <select multiple size="3"><option>选项一</option><option>选项二</option><option>选项三</option></select></p>
</body>
</html>
