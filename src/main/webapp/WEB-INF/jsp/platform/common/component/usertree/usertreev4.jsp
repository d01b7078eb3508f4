<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择用户</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
</head>
<body>
<h1>选择用户</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>多选：<c:out value="${isMulti}"/>　流程信息：<c:out value="${flowInfo}"/>　角色：<c:out value="${roles}"/>　职务：<c:out value="${yhzws}"/></p>
<form onsubmit="return call('/platform/rms/usercontroller/searchuser', this, 'out')">
  姓名 <input name="NAME"> 部门序号 <input name="DEPTID"> <button>搜索</button>
</form>
<pre id="out"></pre>
</body>
</html>
