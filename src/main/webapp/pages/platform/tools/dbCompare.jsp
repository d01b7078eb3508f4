<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="com.fenrito.platform.tools.dbcompare.bean.DbCompareConfig,com.fenrito.platform.tools.dbcompare.utils.DBConfigCache,com.fenrito.platform.tools.dbcompare.utils.DbCompareConfigService,com.fenrito.platform.tools.dbcompare.utils.DbCompareUtils"%>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- 数据库结构比较：源库和目标库的连接配置存在 WEB-INF/config/DBCompareConfig.xml（启动时 DBConfigLoader 读入）。method：
     saveConfig（source_dbtype 为 ORACLE 或 MYSQL，source_ip、source_port、source_dbname、source_username、source_password 及 destination_* 同名参数）保存配置；
     compare（ctype=1 以目标库为基准，bjfs=1 双向比较，tableName 表名过滤）列出差异表（COMPARE_RESULT：0 目标库没有该表，1 字段不一致）；
     sql 生成、sync 在目标库执行 tables（逗号分隔的表名）的同步语句。 --%><%
	String method = request.getParameter("method");
	try {
		if ("saveConfig".equals(method)) {
			DbCompareConfig dtConfig = new DbCompareConfig();
			DbCompareConfigService.setDtConfig(dtConfig, request);
			DbCompareConfigService.writeConfig(dtConfig);
			DBConfigCache.getInstance().reload();
			request.setAttribute("message", "配置已保存");
		} else if ("compare".equals(method)) {
			request.setAttribute("tables", DbCompareUtils.compareTables(request.getParameter("ctype"), request.getParameter("bjfs"), request.getParameter("tableName")));
		} else if ("sql".equals(method)) {
			request.setAttribute("sql", DbCompareUtils.generateSQLString(request.getParameter("tables")));
		} else if ("sync".equals(method)) {
			DbCompareUtils.synchronizationDB(request.getParameter("tables"));
			request.setAttribute("message", "目标库已同步");
		}
	} catch (Exception e) {
		request.setAttribute("message", e.getMessage());
	}
	request.setAttribute("config", DBConfigCache.getInstance().getDbConfig());
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>数据库结构比较</title>
</head>
<body>
<p id="message"><c:out value="${requestScope.message}"/></p>
<form method="post"><input type="hidden" name="method" value="saveConfig">
	类型 <input name="source_dbtype" value="<c:out value="${config.sourceDBType}"/>"><br>
	源库 <input name="source_ip" value="<c:out value="${config.sourceIP}"/>"> <input name="source_port" value="<c:out value="${config.sourcePort}"/>">
	<input name="source_dbname" value="<c:out value="${config.sourceDBName}"/>"> <input name="source_username" value="<c:out value="${config.sourceUsername}"/>">
	<input type="password" name="source_password" value="<c:out value="${config.sourcePassword}"/>"><br>
	目标库 <input name="destination_ip" value="<c:out value="${config.destinationIP}"/>"> <input name="destination_port" value="<c:out value="${config.destinationPort}"/>">
	<input name="destination_dbname" value="<c:out value="${config.destinationDBName}"/>"> <input name="destination_username" value="<c:out value="${config.destinationUsername}"/>">
	<input type="password" name="destination_password" value="<c:out value="${config.destinationPassword}"/>"><br>
	<button>保存配置</button></form>
<form method="post"><input type="hidden" name="method" value="compare">
	表名 <input name="tableName" value="<c:out value="${param.tableName}"/>"> 以目标库为基准 <input type="checkbox" name="ctype" value="1"> 双向 <input type="checkbox" name="bjfs" value="1">
	<button>比较</button></form>
<table id="rows" border="1">
	<c:forEach items="${requestScope.tables}" var="t"><tr><td>${t.TABLENAME}</td><td>${t.COMPARE_RESULT}</td><td><c:out value="${t.TABLE_DESCRIBE}"/></td></tr></c:forEach>
</table>
<form method="post">
	表 <input name="tables" value="<c:out value="${param.tables}"/>">
	<button name="method" value="sql">生成同步语句</button> <button name="method" value="sync">同步目标库</button></form>
<pre id="sql"><c:out value="${requestScope.sql}"/></pre>
</body>
</html>
