<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- 公用数据集管理：/wordreport/datasetservice/tomanagerservice 转到本页 --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>公用数据集管理</title>
</head>
<body>
<c:set var="svc" value="${pageContext.request.contextPath}/wordreport/datasetservice"/>
<h2>公用数据集管理</h2>
<p><a href="${pageContext.request.contextPath}/wordreport/reporttempleteservice/tomanagerservice">返回模板管理</a></p>

<h3>公用数据集列表</h3>
<form method="post" action="${svc}/querypublic4page" target="result">
	标识或分类 <input name="condition">
	页码 <input name="page" value="1" size="4">
	每页 <input name="rows" value="10" size="4">
	<button>查询</button>
</form>

<h3>保存公用数据集（XH为空时新增）</h3>
<form method="post" action="${svc}/savedata4public" target="result">
	数据集序号XH <input name="XH" size="30"> 数据项序号DTFUBS（修改时必填） <input name="DTFUBS" size="30"><br>
	原数据集序号OLDBS（修改时必填：与XH相同时只修改该数据集，不同时把模板中指向原数据集的映射改为指向XH） <input name="OLDBS" size="30"><br>
	数据集标识BS <input name="BS"> 分类 <input name="FL"> 简介 <input name="SJJJJ"><br>
	数据类型 <select name="SJLX"><option>sql</option><option>java</option><option>constant</option></select>
	数据源名称 <input name="SJYMC"> 参数（java类型，逗号分隔） <input name="CS"><br>
	数据资源（SQL，参数写作 #参数名#；Java类全名；或常量JSON）<br>
	<textarea name="SJZY" rows="4" cols="80"></textarea><br>
	创建人 <input name="CJR"> 修改人 <input name="XGR">
	<button>保存</button>
</form>

<h3>删除公用数据集</h3>
<form method="post" action="${svc}/delete4public" target="result">
	数据集序号（逗号分隔） <input name="xhs" size="50"><br>
	对应的数据项序号（逗号分隔） <input name="dtfubss" size="50">
	<button>删除</button>
</form>

<h3>使用次数</h3>
<form method="post" action="${svc}/queryusedtimes" target="result">
	数据集序号 <input name="BS" size="30"> <button>查询被模板使用的次数</button>
</form>

<h3>取数</h3>
<form method="post" action="${svc}/querydata" target="result">
	数据项序号 <input name="XH" size="30"> 页码 <input name="page" value="1" size="4"> 每页 <input name="rows" value="10" size="4">
	<button>查询数据</button>
</form>
<form method="post" action="${svc}/gettestdata" target="result">
	数据项序号DTFUBS <input name="DTFUBS" size="30"> <button>测试取数</button>
	（取数参数按SQL中的参数名作为请求参数提交）
</form>

<h3>结果</h3>
<iframe name="result" width="900" height="300"></iframe>
</body>
</html>
