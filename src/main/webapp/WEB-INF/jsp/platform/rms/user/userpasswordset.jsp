<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>修改密码</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
</head>
<body>
<h1>修改密码</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>密码按前端加密约定提交（与 UserController.updatecurrentuser 相同）。</p>
<form onsubmit="return call('/platform/rms/usercontroller/updatecurrentuser', this, 'out')">
  原密码 <input type="password" name="OLDMM"> 新密码 <input type="password" name="YHMM" required>
  <button>修改</button>
</form>
<pre id="out"></pre>
</body>
</html>
