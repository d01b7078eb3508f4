<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>自由流程角色人员</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>自由流程角色人员</h2>
<form data-url="/platform/freeflow/freeflowconfigcontroller/queryfreeflowroles" onsubmit="return list(this, 'roles')">
	角色名称 <input name="JSMC"> <input type="hidden" name="SFYX" value="">
	页码 <input name="pageNum" data-type="int" value="1" size="4"> 每页 <input name="pageSize" data-type="int" value="50" size="4">
	<button>查询</button>
</form>
<div id="roles"></div>
<h3>编辑一个角色</h3>
<form id="one" data-url="/platform/freeflow/freeflowconfigcontroller/queryfreeflowroles"
	onsubmit="return send(this, 'out', function (d) { var r = (d.list || [])[0]; if (r) { fill(document.getElementById('role'), r); document.getElementById('role').USERARR.value = r.YHIDS || ''; } })">
	角色编号 <input name="BH"> <input type="hidden" name="pageNum" data-type="int" value="1"><input type="hidden" name="pageSize" data-type="int" value="1">
	<button>读取</button>
</form>
<form id="role" data-url="/platform/freeflow/freeflowconfigcontroller/savefreeflowrole" onsubmit="return send(this)">
	<input type="hidden" name="BH">
	角色名称 <input name="JSMC"> 角色代码 <input name="JSDM"> 排序号 <input name="PXH" size="4"> 有效(1/0) <input name="SFYX" size="2"> 备注 <input name="BZ"><br>
	角色用户（用户编号，逗号分隔） <input name="USERARR" size="60">
	<button>保存</button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
