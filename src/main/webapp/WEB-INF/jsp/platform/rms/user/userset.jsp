<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>个人信息设置</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
</head>
<body>
<h1>个人信息设置</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<form onsubmit="return call('/platform/rms/usercontroller/updatecurrentuser', this, 'out')">
  姓名 <input name="YHMC" value="<c:out value='${sessionScope.SESSION_USER.yhmc}'/>">
  职务 <input name="YHZW" value="<c:out value='${sessionScope.SESSION_USER.yhzw}'/>">
  手机 <input name="YHSJ" value="<c:out value='${sessionScope.SESSION_USER.yhsj}'/>">
  办公电话 <input name="BGDH" value="<c:out value='${sessionScope.SESSION_USER.bgdh}'/>">
  <button>保存</button>
</form>
<pre id="out"></pre>
</body>
</html>
