<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>按钮示例</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>按钮示例</h1>
<p><a href="demopage">示例首页</a></p>
<p><button>普通按钮</button> <button disabled>禁用按钮</button> <input type="submit" value="提交按钮"> <input type="reset" value="重置按钮"></p>
</body>
</html>
