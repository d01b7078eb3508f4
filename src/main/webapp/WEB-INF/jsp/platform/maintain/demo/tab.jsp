<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>页签示例</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>页签示例</h1>
<p><a href="demopage">示例首页</a></p>
<p><button onclick="tab(1)">页签一</button> <button onclick="tab(2)">页签二</button></p>
<div id="t1">页签一的内容</div><div id="t2" hidden>页签二的内容</div>
<script>function tab(n) { document.getElementById("t1").hidden = n !== 1; document.getElementById("t2").hidden = n !== 2; }</script>
</body>
</html>
