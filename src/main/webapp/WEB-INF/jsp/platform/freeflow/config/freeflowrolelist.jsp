<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>自由流程角色</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>自由流程角色</h2>
<p><a href="<c:url value='/platform/freeflow/freeflowconfigcontroller/freeflowrolemanage'/>">角色人员维护</a>
| <a href="<c:url value='/platform/freeflow/freeflowconfigcontroller/usergrouplist'/>">由用户组生成角色</a>
| <a href="<c:url value='/platform/freeflow/freeflowconfigcontroller/freeflowlcdylist'/>">流程定义</a></p>
<form data-url="/platform/freeflow/freeflowconfigcontroller/queryfreeflowroles" onsubmit="return list(this, 'roles')">
	角色名称 <input name="JSMC"> 有效(1/0) <input name="SFYX" size="2"> 角色编号 <input name="BH">
	页码 <input name="pageNum" data-type="int" value="1" size="4"> 每页 <input name="pageSize" data-type="int" value="20" size="4">
	<button>查询</button>
</form>
<div id="roles"></div>
<h3>新增或修改角色</h3>
<form data-url="/platform/freeflow/freeflowconfigcontroller/savefreeflowrole" onsubmit="return send(this)">
	角色编号（空为新增） <input name="BH"> 角色名称 <input name="JSMC"> 角色代码 <input name="JSDM"> 排序号 <input name="PXH" size="4">
	有效(1/0) <input name="SFYX" value="1" size="2"> 备注 <input name="BZ"><br>
	角色用户（用户编号，逗号分隔；保存时替换原有用户） <input name="USERARR" size="60">
	<button>保存</button>
</form>
<h3>删除角色</h3>
<form data-url="/platform/freeflow/freeflowconfigcontroller/deletefreeflowrole" onsubmit="return send(this)">
	角色编号（逗号分隔） <input name="JSBHS" size="40"> <button>删除</button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
