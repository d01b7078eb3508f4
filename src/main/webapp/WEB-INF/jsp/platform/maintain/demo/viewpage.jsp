<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>查看页示例</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>查看页示例</h1>
<p><a href="demopage">示例首页</a></p>
<form onsubmit="return call('/platform/maintain/demo/democontroller/finduserbyid', this, 'out')">用户ID <input name="YHID" value="DEMO0001"> <button>查看</button></form>
<pre id="out"></pre>
</body>
</html>
