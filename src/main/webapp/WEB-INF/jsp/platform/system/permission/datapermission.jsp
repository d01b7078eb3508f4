<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据权限</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>数据权限</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<h2>权限定义（业务类名；default 为系统默认权限）</h2>
<form onsubmit="return send('/platform/system/permission/datapermissioncontroller/findpermission', this, 'list')">
  业务类名 <input name="CLASS_NAME"> 页码 <input name="pageNum" value="1" size="3" data-type="int"> 每页 <input name="pageSize" value="50" size="3" data-type="int"> <button>查询</button>
</form>
<pre id="list"></pre>
<p><a href="${pageContext.request.contextPath}/platform/system/permission/datapermissioncontroller/permissionadd">新增权限定义</a></p>
<form onsubmit="location.href = CTX + '/platform/system/permission/datapermissioncontroller/permissionupdate/' + encodeURIComponent(this.QXID.value); return false;">权限ID <input name="QXID" required> <button>修改</button></form>
<form onsubmit="location.href = CTX + '/platform/system/permission/datapermissioncontroller/todatapermissionadd/' + encodeURIComponent(this.QXID.value); return false;">权限ID <input name="QXID" required> <button>授予对象</button></form>
<form onsubmit="return send('/platform/system/permission/datapermissioncontroller/deletepermission', this, 'out')">权限ID <input name="QXID" required> <button>删除（连同对象权限）</button></form>
<form onsubmit="return send('/platform/system/permission/datapermissioncontroller/initdeptpermission', this, 'out')"><button>初始化部门默认权限</button></form>
<pre id="out"></pre>
</body>
</html>
