<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- 为模板选择公用数据集：/wordreport/datasetservice/openselecterpage?mbid=模板ID 转到本页，请求属性 mbid 为模板ID --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>选择公用数据集</title>
</head>
<body>
<c:set var="svc" value="${pageContext.request.contextPath}/wordreport/datasetservice"/>
<h2>选择公用数据集</h2>
<p>模板ID：<c:out value="${mbid}"/></p>

<h3>公用数据集列表</h3>
<form method="post" action="${svc}/querypublic4page" target="result">
	标识或分类 <input name="condition">
	页码 <input name="page" value="1" size="4">
	每页 <input name="rows" value="10" size="4">
	<button>查询</button>
</form>

<h3>添加到模板</h3>
<form method="post" action="${svc}/addmapping4public" target="result">
	<input type="hidden" name="MBID" value="<c:out value="${mbid}"/>">
	数据集序号（逗号分隔） <input name="SJJXHS" size="60">
	<button>添加</button>
</form>

<h3>结果</h3>
<iframe name="result" width="900" height="300"></iframe>
</body>
</html>
