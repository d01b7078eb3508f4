<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- 没有功能权限时的提示（AbstractBaseEditAction 的 error 转向） --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>没有权限</title>
</head>
<body>
<h2 id="noRight">没有执行该功能的权限</h2>
<p><a href="${pageContext.request.contextPath}/pages/platform/login/main.jsp">返回首页</a></p>
</body>
</html>
