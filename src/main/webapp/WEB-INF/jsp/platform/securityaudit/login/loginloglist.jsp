<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>登录记录</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>登录记录</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>登录状态：1 成功，2 密码错误，3 验证码错误，4 用户无效，5 锁定，6 非法请求。</p>
<form onsubmit="return send('/platform/system/securityaudit/login/loginrecordcontroller/queryrecords', this, 'list', function(o){ if (o.orderField) { o.order = [{field: o.orderField, direction: o.orderDir || 'desc'}]; } delete o.orderField; delete o.orderDir; return o; })">
  用户 <input name="YHMC"> 状态 <input name="DLZT" size="2"> 从 <input name="BEGINDATE" type="date"> 到 <input name="ENDDATE" type="date">
  排序 <select name="orderField"><option value="">默认（登录时间倒序）</option><option value="DLSJ">登录时间</option><option value="YHMC">用户</option></select>
  <select name="orderDir"><option value="desc">倒序</option><option value="asc">正序</option></select>
  页码 <input name="pageNum" value="1" size="3" data-type="int"> 每页 <input name="pageSize" value="20" size="3" data-type="int"> <button>查询</button>
</form>
<p><a href="#" onclick="return exportExcel({clazz: 'com.fenrito.platform.securityaudit.login.service.impl.LoginRecordServiceImpl', downloadFileName: 'loginrecords'})">导出 Excel</a></p>
<pre id="list"></pre>
</body>
</html>
