<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="platform" uri="http://www.fenrito.com/tags/platform" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>行政区划</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>行政区划</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<h2>下级区划</h2>
<form onsubmit="return send('/platform/system/administrativeregioncontroller/getChildListByFmd', this, 'list')">
  上级代码 <input name="FDM"> 代码/名称 <input name="name"> 是否有效 <input name="SFYX" size="2">
  页码 <input name="pageNum" value="1" size="3" data-type="int"> 每页 <input name="pageSize" value="50" size="3" data-type="int">
  <button>查询</button>
</form>
<form onsubmit="return send('/platform/system/administrativeregioncontroller/getAdministDivisionByName', this, 'list')">名称 <input name="name" required> <button>按名称查找</button></form>
<button onclick="postJson('/initTree', {classpath: 'com.fenrito.platform.system.administrativeregion.service.impl.AdministrativeRegionServiceImpl', MANAGE: 'true', getTrunkData: 'false'}, function(r){show('list', r);})">区划树</button>
<pre id="list"></pre>
<h2>新增</h2>
<form onsubmit="return send('/platform/system/administrativeregioncontroller/addAdministDivision', this, 'out')">
  代码 <input name="XZQHDM" required size="8"> 名称 <input name="XZQH" required> 上级代码 <input name="FDM" size="8">
  级别 <select name="XZJB"><option value="1">省</option><option value="2">地市</option><option value="3">区县</option><option value="4">镇/街道</option></select>
  简称 <input name="JC" size="6"> 邮编 <input name="YZBM" size="6"> 序号 <input name="XZH" size="3"> <input type="hidden" name="SFYX" value="1">
  <button>新增</button>
</form>
<h2>修改（可改代码）</h2>
<form onsubmit="return send('/platform/system/administrativeregioncontroller/updateAdministDivision', this, 'out')">
  原代码 <input name="OLDXZQHDM" required size="8"> 代码 <input name="XZQHDM" required size="8"> 名称 <input name="XZQH">
  上级代码 <input name="FDM" size="8"> 是否有效 <input name="SFYX" size="2"> <button>修改</button>
</form>
<h2>删除</h2>
<form onsubmit="return send('/platform/system/administrativeregioncontroller/isCanSetInvalid', this, 'out')">代码 <input name="XHZHDM" required size="8"> <button>能否置为无效</button></form>
<form onsubmit="return send('/platform/system/administrativeregioncontroller/isCanDel', this, 'out')">代码（逗号分隔） <input name="XZQHDMList" data-type="list" required> <button>能否删除</button></form>
<form onsubmit="return send('/platform/system/administrativeregioncontroller/delAdministDivision', this, 'out')">代码（逗号分隔） <input name="XZQHDMList" data-type="list" required> <button>删除</button></form>
<form method="get" action="${pageContext.request.contextPath}/platform/system/administrativeregioncontroller/toGetAdministDivision">
  代码 <input name="xzqhdm" required size="8"> <select name="type"><option value="show">查看</option><option value="edit">编辑</option></select> <button>打开</button>
</form>
<pre id="out"></pre>
<h2>区划选择标签（platform:regionSelect，由前端指令渲染）</h2>
<platform:regionSelect>
  <platform:regionProvince className="col-xs-3" model="region.province" validate="true"/>
  <platform:regionCity className="col-xs-3" model="region.city"/>
  <platform:regionArea className="col-xs-3" model="region.area"/>
  <platform:regionTown className="col-xs-3" model="region.town" showGljg="true"/>
</platform:regionSelect>
</body>
</html>
