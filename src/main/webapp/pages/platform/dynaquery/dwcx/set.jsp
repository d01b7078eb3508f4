<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.List,java.sql.Types,org.apache.commons.beanutils.DynaBean,com.fenrito.platform.util.dao.JdbcDAO,com.fenrito.platform.util.helper.QueryHelper" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%--
  定位查询条件设置（LocQueryTag 打开，参数 bh 为定位查询编号，form 为列表页表单名）。
  可选字段取自 T_ADMIN_XTGL_DWCXTJ_SUB（BH = bh）。确定后把条件 JSON 数组（bracket_left、field、field_lx、operate、
  txtInput、bracket_right、logic，由 LocQueryHelper.getCondition 解析）和选中字段交给打开本页的列表页 setQueryCondition。
--%>
<%
	QueryHelper query = new QueryHelper("SELECT ZD, ZDMC, ZDLX FROM T_ADMIN_XTGL_DWCXTJ_SUB WHERE BH = ? ORDER BY PXM");
	query.addParameter(Types.VARCHAR, request.getParameter("bh"));
	List<DynaBean> fields = new JdbcDAO().getListValue(null, query);
	request.setAttribute("fields", fields);
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>定位查询</title>
<script>
function addRow() {
	var t = document.getElementById('rows');
	t.appendChild(document.getElementById('tpl').content.cloneNode(true));
}
function done() {
	var rows = document.querySelectorAll('#rows tr'), list = [];
	for (var i = 0; i < rows.length; i++) {
		var r = rows[i], sel = r.querySelector('[name=field]');
		list.push({bracket_left: r.querySelector('[name=bl]').value, field: sel.value,
			field_lx: sel.options[sel.selectedIndex].getAttribute('data-lx'),
			operate: r.querySelector('[name=operate]').value, txtInput: r.querySelector('[name=value]').value,
			bracket_right: r.querySelector('[name=br]').value, logic: r.querySelector('[name=logic]').value});
	}
	var json = JSON.stringify(list);
	document.getElementById('result').value = json;
	if (window.opener && window.opener.setQueryCondition) {
		window.opener.setQueryCondition('', encodeURIComponent(json), '${fn:escapeXml(param.form)}');
		window.close();
	}
}
</script>
</head>
<body>
<h2>定位查询</h2>
<template id="tpl"><tr>
	<td><input name="bl" size="2"></td>
	<td><select name="field"><c:forEach var="f" items="${requestScope.fields}"><option value="${fn:escapeXml(f.map.ZD)}" data-lx="${fn:escapeXml(f.map.ZDLX)}">${fn:escapeXml(f.map.ZDMC)}</option></c:forEach></select></td>
	<td><select name="operate"><option>=</option><option>&lt;&gt;</option><option>&gt;</option><option>&gt;=</option><option>&lt;</option><option>&lt;=</option><option>LIKE</option><option>IS NULL</option><option>IS NOT NULL</option></select></td>
	<td><input name="value"></td>
	<td><input name="br" size="2"></td>
	<td><select name="logic"><option>AND</option><option>OR</option></select></td>
</tr></template>
<table border="1">
<thead><tr><th>(</th><th>字段</th><th>操作符</th><th>值</th><th>)</th><th>逻辑</th></tr></thead>
<tbody id="rows"></tbody>
</table>
<button type="button" onclick="addRow()">添加条件</button>
<button type="button" onclick="done()">确定</button>
<p>条件：<textarea id="result" rows="3" cols="80">${fn:escapeXml(param.conditions)}</textarea></p>
</body>
</html>
