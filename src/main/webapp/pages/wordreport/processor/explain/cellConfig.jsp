<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- 单元格配置表格处理器(cellConfig)说明：/wordreport/processorservice/cellConfig 转到本页 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>单元格配置表格</title>
</head>
<body>
<h2>单元格配置表格（cellConfig）</h2>
<p>模板中的表格，最后一行第一个单元格写配置JSON，导出时该行被删除：</p>
<pre>{"cttype":"cellConfig","ds":"数据集标识1,数据集标识2","config":{
  "定义名":{"data":"数据集标识.列名","expand":"v|h|f","expandnum":"3","datatype":"list|group|literals|summary",
            "ismerge":"true","upparent":"上父定义名","leftparent":"左父定义名","unionkey":"联动列名","value":"字面值"},
  "table":{"title":"表@ 标题（@为表序号）","leftremark":"左侧备注","rightremark":"右侧备注"}}}</pre>
<ul>
	<li>表格单元格中写 {定义名} 的位置按该定义的配置填充；列名按小写匹配数据集的列。</li>
	<li>expand：v 纵向扩展（第一列的列头逐行插入），h 横向扩展（第一行的行头向右插入，expandnum 为每张表的列数，超出时复制表格），f 固定（只取第一个值）。</li>
	<li>datatype：group 去重分组，literals 取 value 或第一行的值，list（默认）逐行取值。</li>
	<li>ismerge 为 true 时，扩展后内容相同的相邻单元格合并。</li>
	<li>upparent/leftparent 指定联动的上方/左侧父单元格，单元格值按父单元格的值从数据集中匹配。</li>
	<li>数据项均以字符串书写（如 "expandnum":"3"）。</li>
</ul>
</body>
</html>
