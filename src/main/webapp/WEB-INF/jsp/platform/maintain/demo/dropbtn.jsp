<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>下拉按钮示例</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>下拉按钮示例</h1>
<p><a href="demopage">示例首页</a></p>
<p><select onchange="show('out', this.value)"><option value="">操作…</option><option>新增</option><option>修改</option><option>删除</option></select></p>
<pre id="out"></pre>
</body>
</html>
