<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑行业类型</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>编辑行业类型</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>行业类型代码：<span id="dm"><c:out value="${HYLXDM}"/></span>（<c:out value="${type}"/>）</p>
<pre id="out"></pre>
<script>postJson('/platfrom/common/component/hylx/hylxcontroller/getHylxByDm', {hylxdm: document.getElementById('dm').textContent}, function (r) { show('out', r); });</script>

<form onsubmit="return send('/platfrom/common/component/hylx/hylxcontroller/updateHylx', this, 'res')">
  <input type="hidden" name="OLDHYLXDM" value="<c:out value='${HYLXDM}'/>">
  代码 <input name="HYLXDM" value="<c:out value='${HYLXDM}'/>" required> 名称 <input name="HYLX"> 上级代码 <input name="HYDMXZ">
  级别 <input name="HYJB" size="2"> 是否有效 <input name="SFYX" size="2"> <button>保存</button>
</form>
<pre id="res"></pre>
<p><a href="${pageContext.request.contextPath}/platfrom/common/component/hylx/hylxcontroller/toHylx">返回</a></p>
</body>
</html>
