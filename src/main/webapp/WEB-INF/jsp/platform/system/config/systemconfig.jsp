<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>生效配置</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>生效配置</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>全部配置项、数据库连接（不含密码）以及启用时的单点登录、Redis、Mongo 配置。</p>
<pre id="out"></pre>
<script>postJson('/platform/system/configcontroller/getsystemconfig', {}, function (r) { show('out', r); });</script>
<h2>修改配置值</h2>
<form onsubmit="return send('/platform/system/configcontroller/updateconfiglist', this, 'res', rowsOf('updateConfigList'))">
  配置项ID <input name="PZXID" required> 值 <input name="PZZ"> <button>保存</button>
</form>
<pre id="res"></pre>
</body>
</html>
