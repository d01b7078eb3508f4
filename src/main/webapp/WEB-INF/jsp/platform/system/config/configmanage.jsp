<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>配置管理</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>配置管理</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<h2>配置项查询</h2>
<form onsubmit="return send('/platform/system/configcontroller/queryConfigByCondition', this, 'list')">
  键 <input name="PZKEY"> 名称 <input name="MC"> 上级 <input name="FPZXID" size="8">
  页码 <input name="pageNum" value="1" size="3" data-type="int"> 每页 <input name="pageSize" value="50" size="3" data-type="int">
  <button>查询</button>
</form>
<button onclick="postJson('/initTree', {classpath: 'com.fenrito.platform.system.config.service.impl.ConfigServiceImpl'}, function(r){show('list', r);})">配置树</button>
<pre id="list"></pre>
<h2>新增配置项（目录的类型为 dir）</h2>
<form onsubmit="return send('/platform/system/configcontroller/addConfig', this, 'out')">
  键 <input name="PZKEY" required size="50"> 值 <input name="PZZ"> 名称 <input name="MC"> 说明 <input name="MS">
  类型 <input name="TYPE" value="text" size="5"> 上级 <input name="FPZXID" value="ROOT" size="8"> 排序 <input name="PXH" size="3">
  <button>新增</button>
</form>
<h2>修改配置项</h2>
<form onsubmit="return send('/platform/system/configcontroller/updateConfig', this, 'out')">
  配置项ID <input name="PZXID" required> 值 <input name="PZZ"> 名称 <input name="MC"> 说明 <input name="MS"> <button>修改</button>
</form>
<form onsubmit="return send('/platform/system/configcontroller/getConfigById', this, 'out')">配置项ID <input name="PZXID" required> <button>查看</button></form>
<h2>删除</h2>
<form onsubmit="return send('/platform/system/configcontroller/deleteconfig', this, 'out')">配置项ID（逗号分隔） <input name="XHList" data-type="list" required> <button>删除配置项</button></form>
<form onsubmit="return send('/platform/system/configcontroller/deleteconfigml', this, 'out')">目录ID（逗号分隔） <input name="XHList" data-type="list" required> <button>删除目录及其下配置项</button></form>
<pre id="out"></pre>
<p><a href="${pageContext.request.contextPath}/platform/system/configcontroller/systemconfig">生效配置</a></p>
</body>
</html>
