<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Word报表模板管理：/wordreport/reporttempleteservice/tomanagerservice 转到本页。各表单直接提交到报表服务，结果(JSON或文件)显示在下方结果框 --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>报表模板管理</title>
</head>
<body>
<c:set var="svc" value="${pageContext.request.contextPath}/wordreport/reporttempleteservice"/>
<c:set var="ds" value="${pageContext.request.contextPath}/wordreport/datasetservice"/>
<h2>报表模板管理</h2>
<p>
	<a href="${pageContext.request.contextPath}/wordreport/datasetservice/tomanagerservice">公用数据集管理</a>
	| <a href="${pageContext.request.contextPath}/wordreport/processorservice/toprocessorlist">内容处理器</a>
</p>

<h3>模板列表</h3>
<form method="post" action="${svc}/query4page" target="result">
	模板名称或分类 <input name="MBMC">
	页码 <input name="page" value="1" size="4">
	每页 <input name="rows" value="10" size="4">
	<button>查询</button>
</form>
<form method="post" action="${svc}/queryall" target="result"><button>全部模板</button></form>

<h3>保存模板（ID为空时新增；上传 .docx 文件时生成或更新当前版本）</h3>
<form method="post" action="${svc}/savebaseinfo" enctype="multipart/form-data" target="result">
	ID <input name="ID" size="30"><br>
	模板名称 <input name="MBMC"> 分类 <input name="MBFL"> 排序号 <input name="PXH" size="4"><br>
	说明 <input name="MBSM" size="50"><br>
	是否有效 <input name="SFYX" value="1" size="2"> 当前版本序号 <input name="DQBB" size="30"><br>
	模板文件 <input type="file" name="file" accept=".docx">
	<button>保存</button>
</form>

<h3>删除模板</h3>
<form method="post" action="${svc}/deletereporttemplete" target="result">
	模板ID（逗号分隔） <input name="ids" size="60"> <button>删除</button>
</form>

<h3>下载模板文件</h3>
<form method="post" action="${svc}/downloadreporttemplete" target="result">
	文件名（版本的MBWJ） <input name="mbwj" size="60"> <button>下载</button>
</form>

<h3>模板版本</h3>
<form method="get" action="${pageContext.request.contextPath}/wordreport/versionservice/tomanagerservice">
	模板ID <input name="mbxh" size="30"> <button>版本管理</button>
</form>

<h3>模板脚本（填充完成后执行的JavaScript，可用 report、doc、datasets）</h3>
<form method="post" action="${svc}/queryscript" target="result">
	模板ID <input name="MBXH" size="30"> <button>查询脚本</button>
</form>
<form method="post" action="${svc}/savescript" target="result">
	脚本序号（为空时新增） <input name="JBXH" size="30"> 模板ID <input name="MBXH" size="30"><br>
	<textarea name="JBNR" rows="5" cols="80"></textarea><br>
	<button>保存脚本</button>
</form>

<h3>模板数据集</h3>
<form method="post" action="${ds}/querybymbbh" target="result">
	模板ID <input name="MBBH" size="30"> <button>查询模板的数据集</button>
</form>
<form method="post" action="${ds}/savedata4reportTemplete" target="result">
	模板ID <input name="MBID" size="30"><br>
	数据集序号XH（为空时新增） <input name="XH" size="30"> 数据项序号DTFUBS（修改时必填） <input name="DTFUBS" size="30"><br>
	原数据集序号OLDBS（修改时必填：与XH相同时只修改该数据集，不同时把模板中指向原数据集的映射改为指向XH） <input name="OLDBS" size="30"><br>
	数据集标识BS <input name="BS"> 分类 <input name="FL"> 简介 <input name="SJJJJ"><br>
	数据类型 <select name="SJLX"><option>sql</option><option>java</option><option>constant</option></select>
	数据源名称 <input name="SJYMC"> 参数（java类型，逗号分隔） <input name="CS"><br>
	数据资源（SQL，参数写作 #参数名#；Java类全名；或常量JSON）<br>
	<textarea name="SJZY" rows="4" cols="80"></textarea><br>
	创建人 <input name="CJR"> 修改人 <input name="XGR">
	<button>保存数据集</button>
</form>
<form method="post" action="${ds}/deletedata4reportTemplete" target="result">
	模板ID <input name="MBBH" size="30"> 数据集序号 <input name="XH" size="30"> 标识 <input name="BS">
	数据项序号 <input name="DTFUBS" size="30"> 保存类型 <input name="CCLX" value="0" size="2">
	<button>删除模板数据集</button>
</form>
<form method="post" action="${ds}/gettestdata" target="result">
	数据项序号DTFUBS <input name="DTFUBS" size="30">
	<button>测试取数</button>
	（取数参数按SQL中的参数名作为请求参数提交，如 gettestdata?DTFUBS=...&amp;minAmount=10）
</form>
<form method="get" action="${ds}/openselecterpage">
	模板ID <input name="mbid" size="30"> <button>选择公用数据集</button>
</form>

<h3>导出与检查</h3>
<form method="post" action="${svc}/testExport" target="result">
	模板ID <input name="MBBH" size="30"> 导出文件名 <input name="MBMC"><br>
	参数（JSON） <input name="PARAMS" value="{}" size="60">
	<button>测试导出</button>
</form>
<form method="post" action="${svc}/checkReportData" target="result">
	模板ID <input name="MBBH" size="30"> 参数（JSON） <input name="PARAMS" value="{}" size="60">
	<button>检查数据</button>
</form>
<form method="post" action="${svc}/reload" target="result"><button>重新加载数据服务</button></form>

<h3>结果</h3>
<iframe name="result" width="900" height="300"></iframe>
</body>
</html>
