<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>部门管理</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
</head>
<body>
<h1>部门管理</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<h2>部门列表（缓存）</h2>
<button onclick="postJson('/platform/rms/deptcontroller/findnonrootdept', {}, function(r){show('list', r);})">非根部门</button>
<form onsubmit="return call('/platform/rms/deptcontroller/searchdept', this, 'list')">名称 <input name="name"> <button>搜索</button></form>
<pre id="list"></pre>
<h2>新增</h2>
<form onsubmit="return call('/platform/rms/deptcontroller/adddept', this, 'out')">
  简称 <input name="ZZJC" required> 全称 <input name="ZZQC"> 代号 <input name="ZZDH" required placeholder="上级代号+两位">
  上级序号 <input name="SJZZXH" value="ROOT"> 排序 <input name="PXH" size="3"> <input type="hidden" name="SFYX" value="1">
  <button>新增</button>
</form>
<h2>修改（改全称时填原全称，下级全称随之改写）</h2>
<form onsubmit="return call('/platform/rms/deptcontroller/updatedept', this, 'out')">
  序号 <input name="XH" required> 简称 <input name="ZZJC"> 全称 <input name="ZZQC"> 原全称 <input name="OLDZZQC">
  代号 <input name="ZZDH"> 排序 <input name="PXH" size="3"> <button>修改</button>
</form>
<h2>删除</h2>
<form onsubmit="return call('/platform/rms/deptcontroller/isdelete', this, 'out')">序号 <input name="XH" required> <button>能否删除</button></form>
<form onsubmit="return call('/platform/rms/deptcontroller/iscansetinvalid', this, 'out')">序号 <input name="XH" required> <button>能否置为无效</button></form>
<form onsubmit="return call('/platform/rms/deptcontroller/deletedept', this, 'out')">序号 <input name="XH" required> <button>删除</button></form>
<pre id="out"></pre>
</body>
</html>
