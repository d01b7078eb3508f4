<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>联动示例</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>联动示例</h1>
<p><a href="demopage">示例首页</a></p>
<p>大类 <select id="a" onchange="fillB()"><option value="1">一</option><option value="2">二</option></select>
 小类 <select id="b"></select></p>
<script>var B = {"1": ["1-1", "1-2"], "2": ["2-1", "2-2"]};
function fillB() { var s = document.getElementById("b"); s.innerHTML = ""; B[document.getElementById("a").value].forEach(function (v) { var o = document.createElement("option"); o.textContent = v; s.appendChild(o); }); }
fillB();</script>
</body>
</html>
