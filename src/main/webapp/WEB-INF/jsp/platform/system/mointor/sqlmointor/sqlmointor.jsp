<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>慢SQL监控</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>慢SQL监控</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>执行时长超过阈值的语句由定时任务定期从 Druid 统计过滤器取出保存。</p>
<h2>按语句汇总</h2>
<form onsubmit="return send('/platform/system/monitor/slowsqlrecordcontroller/findslowsqlgroup', this, 'group')">
  语句含 <input name="ZXSQL"> <input type="hidden" name="pageNum" value="1" data-type="int"> 每页 <input name="pageSize" value="20" size="3" data-type="int"> <button>汇总</button>
</form>
<pre id="group"></pre>
<h2>执行记录</h2>
<form onsubmit="return send('/platform/system/monitor/slowsqlrecordcontroller/querySqlByCondition', this, 'list')">
  语句ID <input name="KEY" size="6"> 语句含 <input name="ZXSQL"> 从 <input name="BEGINDATE" type="date"> 到 <input name="ENDDATE" type="date">
  页码 <input name="pageNum" value="1" size="3" data-type="int"> 每页 <input name="pageSize" value="20" size="3" data-type="int"> <button>查询</button>
</form>
<form method="get" action="${pageContext.request.contextPath}/platform/system/monitor/slowsqlrecordcontroller/tosqldetail">记录序号 <input name="jlxh" required> <button>详情</button></form>
<pre id="list"></pre>
</body>
</html>
