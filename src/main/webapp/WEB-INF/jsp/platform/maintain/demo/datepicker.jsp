<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>日期示例</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>日期示例</h1>
<p><a href="demopage">示例首页</a></p>
<p>日期 <input type="date"> 时间 <input type="time"> 日期时间 <input type="datetime-local"> 月份 <input type="month"></p>
</body>
</html>
