<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>用户委托</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
</head>
<body>
<h1>用户委托</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>委托序号：<span id="xh"><c:out value="${XH}"/></span>　只读：<c:out value="${isRead}"/></p>
<c:if test="${not empty XH}">
<script>postJson('/platform/rms/usercontroller/getuserentrustmentbyxh', {XH: '${XH}'}, function(r){show('out', r);});</script>
</c:if>
<c:if test="${isRead != 'true' && isRead != true}">
<form onsubmit="return call('${empty XH ? '/platform/rms/usercontroller/adduserentrustment' : '/platform/rms/usercontroller/updateuserentrustment'}', this, 'out')">
  <input type="hidden" name="XH" value="<c:out value='${XH}'/>">
  被委托人ID <input name="BWTYHID" required> 开始日期 <input name="WTKSSJ" placeholder="yyyy-MM-dd" required>
  结束日期 <input name="WTJSSJ" placeholder="yyyy-MM-dd" required> 说明 <input name="WTSM">
  <button>保存</button>
</form>
<c:if test="${not empty XH}">
<form onsubmit="return call('/platform/rms/usercontroller/deleteuserentrustment', this, 'out')">
  <input type="hidden" name="XH" value="<c:out value='${XH}'/>"> <button>删除</button>
</form>
</c:if>
</c:if>
<pre id="out"></pre>
</body>
</html>
