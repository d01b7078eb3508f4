<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- 内容处理器列表：/wordreport/processorservice/toprocessorlist 转到本页 --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>内容处理器</title>
</head>
<body>
<c:set var="svc" value="${pageContext.request.contextPath}/wordreport/processorservice"/>
<h2>内容处理器</h2>
<p><a href="${pageContext.request.contextPath}/wordreport/reporttempleteservice/tomanagerservice">返回模板管理</a></p>
<form method="post" action="${svc}/query4page" target="result">
	别名或名称 <input name="condition"> <button>查询</button>
</form>
<p>内置处理器说明：
	<a href="${svc}/cellConfig">单元格配置表格(cellConfig)</a>
	| <a href="${svc}/echarts">echarts图表(echarts)</a>
	| <a href="${svc}/defaultField">段落处理(defaultField)</a>
	（其他处理器的说明页为 processorservice/说明地址）
</p>
<h3>结果</h3>
<iframe name="result" width="900" height="300"></iframe>
</body>
</html>
