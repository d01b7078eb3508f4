<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据源管理</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>数据源管理</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<h2>查询</h2>
<form onsubmit="return send('/platform/datamonitor/systemmanage/systemcontroller/query4page', this, 'list')">
  名称 <input name="MC"> 系统类型 <input name="XTLX" size="8"> 数据库类型 <input name="SJKLX" size="8"> 是否有效 <input name="SFYX" size="2">
  页码 <input name="pageNum" value="1" size="3" data-type="int"> 每页 <input name="pageSize" value="20" size="3" data-type="int"> <button>查询</button>
</form>
<button onclick="postJson('/platform/datamonitor/systemmanage/systemcontroller/findsystemgroupbytype', {}, function(r){show('list', r);})">按系统类型分组</button>
<button onclick="postJson('/platform/datamonitor/systemmanage/systemcontroller/findsystemtotalgroupbytype', {}, function(r){show('list', r);})">各类型的监控对象与数据量</button>
<pre id="list"></pre>
<h2>数据源的表</h2>
<form onsubmit="return send('/platform/datamonitor/systemmanage/systemcontroller/getalltables', this, 'tables')">数据源名称 <input name="XH" required placeholder="jdbc/..."> <button>列出表</button></form>
<pre id="tables"></pre>
<p><a href="${pageContext.request.contextPath}/platform/datamonitor/systemmanage/systemcontroller/toaddsystem">新增数据源</a>
 <a href="${pageContext.request.contextPath}/platform/system/dataSourceManage/systemcontroller/systemmanage">重新加载数据源</a></p>
<form method="get" action="${pageContext.request.contextPath}/platform/datamonitor/systemmanage/systemcontroller/todetail">数据源名称 <input name="xh" required> <button>修改</button></form>
</body>
</html>
