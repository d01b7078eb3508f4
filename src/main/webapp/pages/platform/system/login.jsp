<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- 登录页辅助：InitLoginPageAction（code 输出验证码图片，ajaxValidaCode 校验 valicode，logout 退出后转到本页 forward page） --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>登录</title>
</head>
<body>
<h2>登录</h2>
<p>已退出系统或尚未登录。</p>
<p><img src="${pageContext.request.contextPath}/platform/system/initLoginPage.do?method=code" alt="验证码"></p>
<form method="post" action="${pageContext.request.contextPath}/platform/system/initLoginPage.do">
<input type="hidden" name="method" value="ajaxValidaCode">
验证码 <input name="valicode"> <button>校验</button>
</form>
</body>
</html>
