<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>通用表单</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>通用表单</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>对任意表按 JSON 增删改查（示例表 T_PLATFORM_WJXX：WJID 主键，WJMC、WJLX、WJDX、SCRID）。</p>
<h2>新增</h2>
<form onsubmit="return send('/platform/common/dynamicFormController/add', this, 'out', function(o){return {dynaform: {table: o.table, info: o.info}};})">
  表 <input name="table" value="T_PLATFORM_WJXX"> 数据 <input name="info" data-type="json" size="80" value='{"WJID":"W1","WJMC":"合同.doc","WJLX":"doc","WJDX":"100","SCRID":"admin"}'>
  <button>新增</button>
</form>
<h2>读取 / 修改 / 删除</h2>
<form onsubmit="return send('/platform/common/dynamicFormController/get', this, 'out', function(o){return {dynaform: o};})">
  表 <input name="table" value="T_PLATFORM_WJXX"> 主键列 <input name="primaryColumn" value="WJID"> 主键值 <input name="value" value="W1"> <button>读取</button>
</form>
<form onsubmit="return send('/platform/common/dynamicFormController/update', this, 'out', function(o){return {dynaform: {table: o.table, primaryColumn: o.primaryColumn, info: o.info}};})">
  表 <input name="table" value="T_PLATFORM_WJXX"> 主键列 <input name="primaryColumn" value="WJID">
  数据（含主键） <input name="info" data-type="json" size="60" value='{"WJID":"W1","WJMC":"合同-改.doc"}'> <button>修改</button>
</form>
<form onsubmit="return send('/platform/common/dynamicFormController/delete', this, 'out', function(o){return {dynaform: o};})">
  表 <input name="table" value="T_PLATFORM_WJXX"> 主键列 <input name="primaryColumn" value="WJID"> 主键值 <input name="value" value="W1"> <button>删除</button>
</form>
<form onsubmit="return send('/platform/common/dynamicFormController/deleteList', this, 'out', function(o){return {dynaform: {table: o.table, primaryColumn: o.primaryColumn, Values: o.values.map(function(v){return {value: v};})}};})">
  表 <input name="table" value="T_PLATFORM_WJXX"> 主键列 <input name="primaryColumn" value="WJID"> 主键值（逗号分隔） <input name="values" data-type="list"> <button>批量删除</button>
</form>
<h2>列表</h2>
<form onsubmit="return send('/platform/common/dynamicFormController/getlist', this, 'list', function(o){
    var q = {tables: {}}; q.tables[o.table] = 'A';
    if (o.column) { q.conditions = [{logic: 'AND', column: 'A.' + o.column, operate: o.operate, value: o.value || ''}]; }
    var d = {query: [q]}; if (o.orderBy) { d.orderby = {}; d.orderby['A.' + o.orderBy] = 'ASC'; }
    return {pageNum: o.pageNum, pageSize: o.pageSize, dynaform: d};})">
  表 <input name="table" value="T_PLATFORM_WJXX"> 条件列 <input name="column" size="8"> <select name="operate"><option>=</option><option>LIKE</option><option>&lt;&gt;</option></select>
  值 <input name="value" size="8"> 排序列 <input name="orderBy" size="8">
  页码 <input name="pageNum" value="1" size="3" data-type="int"> 每页 <input name="pageSize" value="20" size="3" data-type="int"> <button>查询</button>
</form>
<pre id="list"></pre>
<pre id="out"></pre>
</body>
</html>
