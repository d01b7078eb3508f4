<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- echarts图表页：/wordreport/processorservice/echartsImg 转到本页（请求属性 ds）。
     图表渲染程序(echartsImg.js)打开本页，调用 renderChart(option文本, 宽, 高) 后把页面截成图片 --%>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>echarts图表</title>
</head>
<body>
<p>数据：<c:out value="${ds}"/></p>
<div id="chart"></div>
<script>
function renderChart(optionText, width, height) {
	var chart = document.getElementById('chart');
	chart.setAttribute('data-width', width);
	chart.setAttribute('data-height', height);
	if (window.echarts) {
		window.echarts.init(chart, null, {width: width, height: height}).setOption(JSON.parse(optionText));
	} else {
		chart.textContent = optionText;
	}
}
</script>
</body>
</html>
