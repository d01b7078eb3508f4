<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>授予对象权限</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>授予对象权限</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>权限ID：<span id="qxid"><c:out value="${permissionId}"/></span></p>
<h2>已授予</h2>
<form onsubmit="return send('/platform/system/permission/datapermissioncontroller/findobjectpermission', this, 'list')">
  <input type="hidden" name="QXID" value="<c:out value='${permissionId}'/>"> 对象类型 <select name="DXLX"><option value="">全部</option><option value="1">用户</option><option value="2">部门</option><option value="3">角色</option></select>
  可见部门 <input name="ZZJC"> 对象 <input name="DXMC">
  页码 <input name="pageNum" value="1" size="3" data-type="int"> 每页 <input name="pageSize" value="50" size="3" data-type="int"> <button>查询</button>
</form>
<pre id="list"></pre>
<h2>可选对象与部门</h2>
<form onsubmit="return send('/platform/system/permission/datapermissioncontroller/findobjectlist', this, 'objs')">
  对象类型 <select name="DXLX"><option value="1">用户</option><option value="2">部门</option><option value="3">角色</option></select> 名称 <input name="DXMC">
  <input type="hidden" name="pageNum" value="1" data-type="int"><input type="hidden" name="pageSize" value="50" data-type="int"> <button>对象</button>
</form>
<form onsubmit="return send('/platform/system/permission/datapermissioncontroller/findalldept', this, 'objs')">
  部门 <input name="ZZJC"> <input type="hidden" name="pageNum" value="1" data-type="int"><input type="hidden" name="pageSize" value="50" data-type="int"> <button>部门</button>
</form>
<pre id="objs"></pre>
<h2>授予（对象可见所列部门代号下的数据）</h2>
<form onsubmit="return send('/platform/system/permission/datapermissioncontroller/addobjectpermission', this, 'out')">
  <input type="hidden" name="QXID" value="<c:out value='${permissionId}'/>"> 业务类名 <input name="CLASS_NAME" required>
  对象类型 <select name="DXLX"><option value="1">用户</option><option value="2">部门</option><option value="3">角色</option></select>
  对象（逗号分隔） <input name="addObjects" data-type="list" required> 可见部门代号（逗号分隔） <input name="addDepts" data-type="list" required>
  <button>授予</button>
</form>
<form onsubmit="return send('/platform/system/permission/datapermissioncontroller/delobjectpermission', this, 'out')">对象权限ID（逗号分隔） <input name="delObjectList" data-type="list" required> <button>收回</button></form>
<pre id="out"></pre>
<p><a href="${pageContext.request.contextPath}/platform/system/permission/datapermissioncontroller/todatapermission">返回</a></p>
</body>
</html>
