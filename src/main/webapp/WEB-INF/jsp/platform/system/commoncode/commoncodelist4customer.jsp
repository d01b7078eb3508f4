<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>公共代码（自定义代码集）</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>公共代码（自定义代码集）</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>类型：<c:out value="${TYPE}"/>（代码集不存在时已自动建立）</p>

<p>代码集：<span id="dmjbh"><c:out value="${DMJBH}"/></span></p>
<h2>代码查询</h2>
<form onsubmit="return send('/platform/system/commoncodecontroller/findcommoncodes', this, 'list')">
  <input type="hidden" name="DMJBH" value="<c:out value='${DMJBH}'/>"> 代码/名称 <input name="searchValue">
  页码 <input name="pageNum" value="1" size="3" data-type="int"> 每页 <input name="pageSize" value="50" size="3" data-type="int">
  <button>查询</button>
</form>
<button onclick="postJson('/platform/system/commoncodecontroller/getCommonCodesFromCache', {DMJBH: document.getElementById('dmjbh').textContent}, function(r){show('list', r);})">缓存中的有效代码</button>
<pre id="list"></pre>
<h2>新增代码</h2>
<form onsubmit="return send('/platform/system/commoncodecontroller/savecommoncode', this, 'out', rowsOf('addDataList'))">
  <input type="hidden" name="DMJBH" value="<c:out value='${DMJBH}'/>">
  代码 <input name="DM" required> 名称 <input name="DMMC" required> 父代码 <input name="FDM" size="6">
  排序 <input name="PXH" size="3"> 备注 <input name="BZ"> <button>新增</button>
</form>
<form onsubmit="return send('/platform/system/commoncodecontroller/checkCodeExist', this, 'out', function(o){return {type: 'DMZ', addDataList: [o]};})">
  <input type="hidden" name="DMJBH" value="<c:out value='${DMJBH}'/>"> 代码 <input name="DM" required> <button>检查代码是否已存在</button>
</form>
<h2>修改代码</h2>
<form onsubmit="return send('/platform/system/commoncodecontroller/savecommoncode', this, 'out', rowsOf('editDataList'))">
  <input type="hidden" name="DMJBH" value="<c:out value='${DMJBH}'/>">
  序号 <input name="XH" required> 代码 <input name="DM"> 名称 <input name="DMMC"> 父代码 <input name="FDM" size="6">
  是否有效 <input name="SFYX" size="2"> 排序 <input name="PXH" size="3"> <button>修改</button>
</form>
<h2>删除代码</h2>
<form onsubmit="return send('/platform/system/commoncodecontroller/deletecommoncodes', this, 'out')">
  <input type="hidden" name="DMJBH" value="<c:out value='${DMJBH}'/>"> 代码（逗号分隔） <input name="DMList" data-type="list" required>
  <button>删除</button>
</form>
<pre id="out"></pre>
<p><a href="${pageContext.request.contextPath}/platform/system/commoncodecontroller/tocommoncodetypelist">返回代码集</a></p>
</body>
</html>
