<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="platform" uri="http://www.fenrito.com/tags/platform" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>列表列配置</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>列表列配置</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>列表：<span id="grid"><c:out value="${gridName}"/></span></p>
<form onsubmit="return send('/platform/system/grid/gridcontroller/findgrid', this, 'out')">
  列表名称 <input name="LBMC" value="<c:out value='${gridName}'/>" required> <button>读取（本人配置，无则默认）</button>
</form>
<form onsubmit="return send('/platform/system/grid/gridcontroller/updategrid', this, 'out')">
  列表名称 <input name="LBMC" value="<c:out value='${gridName}'/>" required> 列配置（JSON） <input name="LBPZ" size="60" required>
  <button>保存为本人配置</button>
</form>
<pre id="out"></pre>
<h2>列表标签（platform:grid / platform:table，由前端指令渲染）</h2>
<platform:grid gridId="${gridName}" className="grid-box" paginationText="true" options="gridOptions"/>
<platform:table gridOptions="gridOptions" gridClass="grid" isPageable="true" maxSize="5"/>
</body>
</html>
