<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>角色管理</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
</head>
<body>
<h1>角色管理</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<h2>查询</h2>
<form onsubmit="return call('/platform/rms/rolecontroller/findroles', this, 'list')">名称 <input name="JSMC"> <button>查询</button></form>
<pre id="list"></pre>
<h2>新增 / 修改 / 删除</h2>
<form onsubmit="return call('/platform/rms/rolecontroller/addrole', this, 'out')">
  标识 <input name="JSXH" required> 名称 <input name="JSMC" required> 排序 <input name="PXH" size="3"> <button>新增</button>
</form>
<form onsubmit="return call('/platform/rms/rolecontroller/updaterole', this, 'out')">
  序号 <input name="XH" required> 标识 <input name="JSXH"> 名称 <input name="JSMC"> 是否有效 <input name="SFYX" size="2"> <button>修改</button>
</form>
<form onsubmit="return call('/platform/rms/rolecontroller/deleterole', this, 'out')">序号 <input name="XH" required> <button>删除</button></form>
<h2>角色用户</h2>
<form onsubmit="return call('/platform/rms/rolecontroller/findroleuser', this, 'out')">角色序号 <input name="JSBH" required> <button>查看</button></form>
<form onsubmit="return saveRel(this, '/platform/rms/rolecontroller/saveuserrolerel', 'addUsers', 'delUsers', function (x) { return {YHID: x}; })">
  角色序号 <input name="JSBH" required> 加入用户ID（逗号） <input name="add"> 移出用户ID <input name="del"> <button>保存</button>
</form>
<h2>角色菜单</h2>
<form onsubmit="return call('/platform/rms/rolecontroller/findrolemenurel', this, 'out')">角色序号 <input name="JSXH" required> <button>查看</button></form>
<form onsubmit="return saveRel(this, '/platform/rms/rolecontroller/saverolemenurel', 'addMenus', 'delMenus', function (x) { return {CDXH: x}; })">
  角色序号 <input name="JSXH" required> 授予菜单序号（逗号） <input name="add"> 收回菜单序号 <input name="del"> <button>保存</button>
</form>
<pre id="out"></pre>
<script>
function ids(s) { return (s || '').split(',').map(function (x) { return x.trim(); }).filter(function (x) { return x; }); }
function saveRel(f, url, addKey, delKey, row) {
  var o = formJson(f); var body = {};
  Object.keys(o).forEach(function (k) { if (k !== 'add' && k !== 'del') { body[k] = o[k]; } });
  body[addKey] = ids(o.add).map(row); body[delKey] = ids(o.del);
  if (addKey === 'addMenus') { body.addButtons = []; body.delButtons = []; }
  postJson(url, body, function (r) { show('out', r); }); return false;
}
</script>
</body>
</html>
