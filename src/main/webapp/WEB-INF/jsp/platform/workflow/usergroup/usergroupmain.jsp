<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>流程用户组</title>
<%@ include file="/WEB-INF/jsp/platform/workflow/wfcommon.jspf" %>
</head>
<body>
<h2>流程用户组</h2>
<form data-url="/platform/workflow/usergroup/usergroupcontroller/findusergroup" onsubmit="return list(this, 'groups')">
	用户组名称 <input name="YHZMC"> 有效(1/0) <input name="SFYX" size="2">
	页码 <input name="pageNum" data-type="int" value="1" size="4"> 每页 <input name="pageSize" data-type="int" value="20" size="4">
	<button>查询</button>
</form>
<div id="groups"></div>
<h3>新增用户组</h3>
<form data-url="/platform/workflow/usergroup/usergroupcontroller/addusergroup" data-omit-empty onsubmit="return send(this)">
	名称 <input name="YHZMC"> 说明 <input name="YHZMS"> 有效(1/0) <input name="SFYX" value="1" size="2"> 排序号 <input name="PXH" size="4"> 备注 <input name="BZ">
	<button>新增</button>
</form>
<h3>修改用户组</h3>
<form data-url="/platform/workflow/usergroup/usergroupcontroller/updateusergroup" data-omit-empty onsubmit="return send(this)">
	编号 <input name="BH"> 名称 <input name="YHZMC"> 说明 <input name="YHZMS"> 有效(1/0) <input name="SFYX" size="2"> 排序号 <input name="PXH" size="4"> 备注 <input name="BZ">
	<button>修改</button>
</form>
<h3>删除用户组</h3>
<form data-url="/platform/workflow/usergroup/usergroupcontroller/deleteusergroup" onsubmit="return send(this)">
	编号（逗号分隔） <input name="ids" data-type="list" size="40"> <button>删除</button>
</form>
<h3>组内用户</h3>
<form data-url="/platform/workflow/usergroup/usergroupcontroller/findgroupusers" onsubmit="return list(this, 'users')">
	用户组编号 <input name="ZBH"> <button>查询</button>
</form>
<div id="users"></div>
<form data-url="/platform/workflow/usergroup/usergroupcontroller/savegroupusers" onsubmit="return saveUsers(this)">
	用户组编号 <input name="ZBH"> 加入用户（用户编号，逗号分隔） <input name="add" size="30"> 移出用户（用户编号，逗号分隔） <input name="delUsers" data-type="list" size="30">
	<button>保存</button>
</form>
<script>
function saveUsers(form) {
	var body = formJson(form);
	body.addUsers = body.add ? body.add.split(',').map(function (id, i) { return {YHBH: id, PXH: i}; }) : [];
	delete body.add;
	return post(form.getAttribute('data-url'), body, 'out');
}
</script>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
