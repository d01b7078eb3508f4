<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- echarts图表处理器(echarts)说明：/wordreport/processorservice/echarts 转到本页 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>echarts图表</title>
</head>
<body>
<h2>echarts图表（echarts）</h2>
<p>模板中放一个一行一列的表格作为图表占位，单元格中写配置JSON：</p>
<pre>{"cttype":"echarts","ds":"数据集标识","config":{"width":"600","height":"400","title":"图表标题","theme":"主题"}}</pre>
<ul>
	<li>数据集第一行的 option 列为 echarts 的 option（JSON文本或对象）。</li>
	<li>导出时按 option 生成宽 width、高 height（像素）的图片，在占位表格处插入标题和图片，并删除占位表格。</li>
</ul>
</body>
</html>
