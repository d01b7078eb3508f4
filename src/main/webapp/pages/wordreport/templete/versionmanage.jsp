<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- 模板版本管理：/wordreport/versionservice/tomanagerservice?mbxh=模板ID 转到本页，请求属性 mbxh 为模板ID --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>模板版本管理</title>
</head>
<body>
<c:set var="svc" value="${pageContext.request.contextPath}/wordreport/versionservice"/>
<h2>模板版本管理</h2>
<p>模板ID：<c:out value="${mbxh}"/>
	| <a href="${pageContext.request.contextPath}/wordreport/reporttempleteservice/tomanagerservice">返回模板管理</a></p>

<h3>版本列表</h3>
<form method="post" action="${svc}/query4page" target="result">
	<input type="hidden" name="MBXH" value="<c:out value="${mbxh}"/>">
	版本号 <input name="BBH">
	页码 <input name="page" value="1" size="4">
	每页 <input name="rows" value="10" size="4">
	<button>查询</button>
</form>

<h3>保存版本（XH为空时新增，新增的版本成为当前版本）</h3>
<form method="post" action="${svc}/saveversion" enctype="multipart/form-data" target="result">
	<input type="hidden" name="MBXH" value="<c:out value="${mbxh}"/>">
	版本序号XH <input name="XH" size="30"> 版本号 <input name="BBH" value="V1.1"><br>
	模板文件名MBWJ（不上传文件时使用） <input name="MBWJ" size="60"><br>
	是否有效 <input name="SFYX" value="1" size="2">
	模板文件 <input type="file" name="file" accept=".docx">
	<button>保存</button>
</form>

<h3>设为当前版本</h3>
<form method="post" action="${svc}/setversion" target="result">
	<input type="hidden" name="mbxh" value="<c:out value="${mbxh}"/>">
	版本序号 <input name="xh" size="30"> <button>设置</button>
</form>

<h3>删除版本</h3>
<form method="post" action="${svc}/deleteversion" target="result">
	版本序号（逗号分隔） <input name="xhs" size="60"> <button>删除</button>
</form>

<h3>下载版本文件</h3>
<form method="post" action="${svc}/downloadreporttemplete" target="result">
	文件名（MBWJ） <input name="mbwj" size="60"> <button>下载</button>
</form>

<form method="post" action="${svc}/reload" target="result"><button>重新加载数据服务</button></form>

<h3>结果</h3>
<iframe name="result" width="900" height="300"></iframe>
</body>
</html>
