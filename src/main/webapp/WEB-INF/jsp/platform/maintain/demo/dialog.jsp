<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>对话框示例</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>对话框示例</h1>
<p><a href="demopage">示例首页</a></p>
<p><button onclick="alert('提示信息')">提示</button> <button onclick="show('out', confirm('确定吗？'))">确认</button> <button onclick="show('out', prompt('请输入', ''))">输入</button></p>
<pre id="out"></pre>
</body>
</html>
