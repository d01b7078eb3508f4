<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>缓存管理</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
</head>
<body>
<h1>缓存管理</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<button onclick="postJson('/platform/cache/cachecontroller/list', {pageNum: 1, pageSize: 100}, function(r){show('out', r);})">缓存列表</button>
<form onsubmit="postJson('/platform/cache/cachecontroller/reload/' + encodeURIComponent(this.key.value), {}, function(r){show('out', r);}); return false;">
  缓存 <input name="key" placeholder="user / dept / userMenuCache / commonCode / systemConfig / administrativeRegion / industryType"> <button>重新加载</button>
</form>
<pre id="out"></pre>
</body>
</html>
