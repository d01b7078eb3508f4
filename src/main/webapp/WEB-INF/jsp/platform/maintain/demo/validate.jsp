<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>校验示例</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>校验示例</h1>
<p><a href="demopage">示例首页</a></p>
<form onsubmit="show('out', '校验通过'); return false;">
  必填 <input required> 邮箱 <input type="email"> 数字 <input type="number" min="0" max="100"> 手机 <input pattern="1[0-9]{10}" title="11位手机号"> <button>提交</button>
</form>
<pre id="out"></pre>
</body>
</html>
