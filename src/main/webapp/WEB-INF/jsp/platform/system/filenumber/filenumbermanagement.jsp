<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>文号当前值</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>文号当前值</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>规则序号：<span id="sxbh"><c:out value="${SXBH}"/></span></p>
<form onsubmit="return send('/platform/system/filenumbercontroller/findfilenumber', this, 'list')">
  <input type="hidden" name="SXBH" value="<c:out value='${SXBH}'/>"> 名称 <input name="BHMC">
  页码 <input name="pageNum" value="1" size="3" data-type="int"> 每页 <input name="pageSize" value="50" size="3" data-type="int"> <button>查询</button>
</form>
<pre id="list"></pre>
<h2>修改当前值</h2>
<form onsubmit="return send('/platform/system/filenumbercontroller/updatefilenumber', this, 'out')">
  当前值序号 <input name="XH" required> 当前值 <input name="DQZ" required data-type="int"> 规则名称 <input name="BHMC"> 单位 <input name="ORGID" size="6">
  预览用顺序号 <input name="ZXZ" size="4" value="1"> <button>修改</button>
</form>
<pre id="out"></pre>
<p><a href="${pageContext.request.contextPath}/platform/system/filenumbercontroller/filenumberconfigmanagement">返回规则</a></p>
</body>
</html>
