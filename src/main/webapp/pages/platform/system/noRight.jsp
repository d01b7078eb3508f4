<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- 维护类 Struts 动作在当前用户没有所调方法的功能权限时转到本页（forward error） --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>没有权限</title>
</head>
<body>
<h2>没有权限</h2>
<p>当前用户没有执行该操作的权限。</p>
</body>
</html>
