<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>异步请求示例</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>异步请求示例</h1>
<p><a href="demopage">示例首页</a></p>
<p><button onclick="postJson('/platform/maintain/demo/democontroller/getalluser', {pageNum: 1, pageSize: 3}, function (r) { show('out', r); })">发送请求</button></p>
<pre id="out"></pre>
</body>
</html>
