<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>部门角色授权</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
</head>
<body>
<h1>部门角色授权</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>部门角色：ORG_LEADER、ORG_LEADERS（部门填 ORG）、ORG_DEPT_LEADER、DEPT_LEADER、DEPT_LEADERS、WORKER、DEPT_SPEAKER。</p>
<form onsubmit="return call('/platform/rms/rolecontroller/finddeptrolemenurel', this, 'out')">
  部门序号 <input name="BMBH" required> 部门角色 <input name="BMJSDM" required> <button>查看菜单</button>
</form>
<form onsubmit="return grant(this)">
  部门序号 <input name="BMBH" required> 部门角色 <input name="BMJSDM" required>
  授予菜单序号（逗号） <input name="add"> 收回菜单序号 <input name="del"> <button>保存</button>
</form>
<pre id="out"></pre>
<script>
function ids(s) { return (s || '').split(',').map(function (x) { return x.trim(); }).filter(function (x) { return x; }); }
function grant(f) {
  var o = formJson(f);
  postJson('/platform/rms/rolecontroller/savedeptrolemenurel', {BMBH: o.BMBH, BMJSDM: o.BMJSDM,
    addMenus: ids(o.add).map(function (x) { return {CDBH: x}; }), delMenus: ids(o.del), addButtons: [], delButtons: []},
    function (r) { show('out', r); });
  return false;
}
</script>
</body>
</html>
