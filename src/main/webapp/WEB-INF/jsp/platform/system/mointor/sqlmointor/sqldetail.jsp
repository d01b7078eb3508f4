<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>慢SQL详情</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>慢SQL详情</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>记录序号：<span id="jlxh"><c:out value="${JLXH}"/></span></p>
<pre id="out"></pre>
<script>
postJson('/platform/system/monitor/slowsqlrecordcontroller/querySqlByCondition', {pageNum: 1, pageSize: 1000}, function (r) {
  var id = document.getElementById('jlxh').textContent;
  show('out', (r.list || []).filter(function (x) { return x.JLXH === id; }));
});
</script>
<p><a href="${pageContext.request.contextPath}/platform/system/monitor/slowsqlrecordcontroller/tosqlmointor">返回</a></p>
</body>
</html>
