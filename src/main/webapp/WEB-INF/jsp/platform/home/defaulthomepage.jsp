<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>首页</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
</head>
<body>
<h1>首页</h1>
<p>当前用户：<c:out value="${sessionScope.SESSION_USER.yhmc}"/>（<c:out value="${sessionScope.SESSION_USER.bmmc}"/>）
  <a href="${pageContext.request.contextPath}/platform/rms/usercontroller/personcenter">个人中心</a>
  <a href="${pageContext.request.contextPath}/platform/login/logincontroller/logout">退出</a></p>
<h2>我的菜单</h2>
<ul id="menus"></ul>
<script>
postJson('/platform/rms/usercontroller/findcurrentusermenu', {}, function (r) {
  var ul = document.getElementById('menus');
  (r || []).forEach(function (m) {
    var li = document.createElement('li');
    if (m.LJDZ) {
      var a = document.createElement('a'); a.href = CTX + m.LJDZ; a.textContent = m.CDMC; li.appendChild(a);
    } else { li.textContent = m.CDMC; }
    ul.appendChild(li);
  });
});
</script>
</body>
</html>
