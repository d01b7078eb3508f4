<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>公共代码树</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>公共代码树</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>代码集：<c:out value="${DMJBH}"/>，根：<c:out value="${treeRoot}"/>，多选：<c:out value="${isMulti}"/>，已选：<c:out value="${initXHList}"/></p>
<form onsubmit="return send('/initTree', this, 'tree')">
  <input type="hidden" name="classpath" value="com.fenrito.platform.system.commoncode.service.impl.CommonCodeServiceImpl">
  代码集编号 <input name="DMJBH" value="<c:out value='${DMJBH}'/>"> 根序号 <input name="ROOTXH" value="<c:out value='${treeRoot}'/>">
  <button>加载代码树</button>
</form>
<pre id="tree"></pre>
</body>
</html>
