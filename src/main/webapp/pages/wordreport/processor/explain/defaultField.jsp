<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- 段落处理器(defaultField)说明：/wordreport/processorservice/defaultField 转到本页 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>段落处理</title>
</head>
<body>
<h2>段落处理（defaultField）</h2>
<p>对正文、表格、页眉页脚中的文本做替换，不需要配置表格：</p>
<ul>
	<li>{数据集标识.列名}：只有一行数据的数据集，替换为该行对应列的值（小写书写，值为空时为 --）。</li>
	<li>{ph:enter}：换行，其后的文本另起一段。</li>
	<li>{ph:subscript}文本{/ph:subscript}、{ph:superscript}文本{/ph:superscript}：下标、上标。</li>
	<li>{insert:image,path:图片路径,width:宽,height:高}：在该处插入图片。</li>
</ul>
</body>
</html>
