<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>个人中心</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
</head>
<body>
<h1>个人中心</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>账号：<c:out value="${sessionScope.SESSION_USER.xtzh}"/>，姓名：<c:out value="${sessionScope.SESSION_USER.yhmc}"/>，
  部门：<c:out value="${sessionScope.SESSION_USER_DEPT_NAME}"/></p>
<p><a href="${pageContext.request.contextPath}/platform/rms/usercontroller/userset">个人信息</a>
  <a href="${pageContext.request.contextPath}/platform/rms/usercontroller/userpasswordset">修改密码</a>
  <a href="${pageContext.request.contextPath}/platform/rms/usercontroller/userentrustmentadd">新增委托</a></p>
<button onclick="postJson('/platform/rms/usercontroller/findcurrentuser', {}, function(r){show('out', r);})">我的信息</button>
<button onclick="postJson('/platform/rms/usercontroller/findlogininfo', {}, function(r){show('out', r);})">登录记录</button>
<button onclick="postJson('/platform/rms/usercontroller/findcurrentusermenu', {}, function(r){show('out', r);})">我的菜单</button>
<button onclick="postJson('/platform/rms/usercontroller/findcurrentuserbutton', {}, function(r){show('out', r);})">我的按钮</button>
<button onclick="postJson('/platform/rms/usercontroller/refreshmenucache', {}, function(r){show('out', r);})">刷新菜单缓存</button>
<button onclick="postJson('/platform/rms/usercontroller/finduserentrustment', {}, function(r){show('out', r);})">我的委托</button>
<pre id="out"></pre>
</body>
</html>
