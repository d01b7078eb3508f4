<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>行业类型</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>行业类型</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<h2>查询</h2>
<form onsubmit="return send('/platfrom/common/component/hylx/hylxcontroller/queryhylxs', this, 'list')">
  代码或名称 <input name="HYLXDMORHYLX"> 级别 <input name="HYJB" size="2"> 上级代码 <input name="HYDMXZ" size="6"> <button>查询</button>
</form>
<form onsubmit="return send('/platfrom/common/component/hylx/hylxcontroller/getChildListByFmd', this, 'list')">
  上级代码 <input name="HYDMXZ" size="6"> 代码/名称 <input name="name">
  页码 <input name="pageNum" value="1" size="3" data-type="int"> 每页 <input name="pageSize" value="50" size="3" data-type="int"> <button>下级</button>
</form>
<form onsubmit="return send('/platfrom/common/component/hylx/hylxcontroller/getHylxByName', this, 'list')">名称 <input name="name" required> <button>按名称查找</button></form>
<pre id="list"></pre>
<h2>新增（上级代码即行业代码选择 HYDMXZ，门类留空）</h2>
<form onsubmit="return send('/platfrom/common/component/hylx/hylxcontroller/addHylx', this, 'out')">
  代码 <input name="HYLXDM" required size="6"> 名称 <input name="HYLX" required> 上级代码 <input name="HYDMXZ" size="6">
  级别 <select name="HYJB"><option value="1">门类</option><option value="2">大类</option><option value="3">中类</option><option value="4">小类</option></select>
  门类 <input name="HYML" size="3"> 说明 <input name="HYMS"> 排序 <input name="PXM" size="3"> <input type="hidden" name="SFYX" value="1">
  <button>新增</button>
</form>
<h2>修改（可改代码）</h2>
<form onsubmit="return send('/platfrom/common/component/hylx/hylxcontroller/updateHylx', this, 'out')">
  原代码 <input name="OLDHYLXDM" required size="6"> 代码 <input name="HYLXDM" required size="6"> 名称 <input name="HYLX">
  上级代码 <input name="HYDMXZ" size="6"> 级别 <input name="HYJB" size="2"> 是否有效 <input name="SFYX" size="2"> <button>修改</button>
</form>
<h2>删除</h2>
<form onsubmit="return send('/platfrom/common/component/hylx/hylxcontroller/isCanSetInvalid', this, 'out')">代码 <input name="HYLXDM" required size="6"> <button>能否置为无效</button></form>
<form onsubmit="return send('/platfrom/common/component/hylx/hylxcontroller/isCanDel', this, 'out')">代码（逗号分隔） <input name="HYLXDMList" data-type="list" required> <button>能否删除</button></form>
<form onsubmit="return send('/platfrom/common/component/hylx/hylxcontroller/delHylx', this, 'out')">代码（逗号分隔） <input name="HYLXDMList" data-type="list" required> <button>删除</button></form>
<form method="get" action="${pageContext.request.contextPath}/platfrom/common/component/hylx/hylxcontroller/toGetHylx">
  代码 <input name="hylxdm" required size="6"> <select name="type"><option value="show">查看</option><option value="edit">编辑</option></select> <button>打开</button>
</form>
<p><a href="${pageContext.request.contextPath}/platfrom/common/component/hylx/hylxcontroller/hylxtree/false">行业类型树</a></p>
<pre id="out"></pre>
</body>
</html>
