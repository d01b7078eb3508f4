<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%><%--
  移动服务、消息配置和数据交换维护页面的 error 转向：当前用户没有执行所请求操作（method）的权限
--%><html>
<head><title>没有权限</title></head>
<body>
<h3>没有权限</h3>
<p>您没有执行该操作的权限。</p>
</body>
</html>
