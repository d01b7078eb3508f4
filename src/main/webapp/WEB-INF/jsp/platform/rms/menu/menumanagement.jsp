<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>菜单管理</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
</head>
<body>
<h1>菜单管理</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<h2>查询</h2>
<form onsubmit="return call('/platform/rms/menucontroller/findmenu', this, 'list')">
  名称 <input name="CDMC"> 上级 <input name="FCDXH"> 是否有效 <input name="SFYX" size="2"> <button>查询</button>
</form>
<form onsubmit="return call('/platform/rms/menucontroller/findmenubuttonrel', this, 'list')">菜单序号 <input name="CDXH"> <button>菜单按钮</button></form>
<pre id="list"></pre>
<h2>新增</h2>
<form onsubmit="return addMenu(this)">
  名称 <input name="CDMC" required> 上级序号 <input name="FCDXH" value="ROOT"> 地址 <input name="LJDZ">
  需授权(1/0) <input name="SFSQCD" value="1" size="2"> 排序 <input name="PXH" size="3"> 按钮（标识:名称,…） <input name="btns">
  <button>新增</button>
</form>
<h2>修改（按钮同样以 标识:名称 列出，保存时替换原有按钮）</h2>
<form onsubmit="return updateMenu(this)">
  序号 <input name="XH" required> 名称 <input name="CDMC"> 上级序号 <input name="FCDXH"> 地址 <input name="LJDZ">
  需授权 <input name="SFSQCD" size="2"> 是否有效 <input name="SFYX" size="2"> 排序 <input name="PXH" size="3"> 按钮 <input name="btns">
  <button>修改</button>
</form>
<h2>删除</h2>
<form onsubmit="return call('/platform/rms/menucontroller/deletemenu', this, 'out')">序号 <input name="XH" required> <button>删除</button></form>
<pre id="out"></pre>
<script>
function btnList(s) {
  return (s || '').split(',').filter(function (x) { return x; }).map(function (x) {
    var p = x.split(':'); return {ANXH: p[0], ANMC: p[1] || p[0]};
  });
}
function addMenu(f) { var o = formJson(f); o.btnList = btnList(o.btns); delete o.btns;
  postJson('/platform/rms/menucontroller/addmenu', o, function (r) { show('out', r); }); return false; }
function updateMenu(f) { var o = formJson(f); o.CDXH = o.XH; o.btnList = btnList(o.btns); delete o.btns;
  postJson('/platform/rms/menucontroller/updatemenu', o, function (r) { show('out', r); }); return false; }
</script>
</body>
</html>
