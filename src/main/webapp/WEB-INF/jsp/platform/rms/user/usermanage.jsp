<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>用户管理</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
</head>
<body>
<h1>用户管理</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<h2>查询</h2>
<form onsubmit="return call('/platform/rms/usercontroller/getalluser', this, 'list')">
  部门序号 <input name="DEPTXH"> 账号/姓名 <input name="SEARCH"> 是否有效 <input name="SFYX" size="2">
  页码 <input name="pageNum" value="1" size="3"> 每页 <input name="pageSize" value="20" size="3">
  <button>查询</button>
</form>
<pre id="list"></pre>
<h2>新增（密码为初始密码）</h2>
<form onsubmit="return call('/platform/rms/usercontroller/adduser', this, 'out')">
  账号 <input name="XTZH" required> 姓名 <input name="YHMC" required> 部门序号 <input name="BMBH" required>
  职务 <input name="YHZW"> 手机 <input name="YHSJ"> 排序 <input name="PXH" size="3">
  部门角色 <input name="SFLD" placeholder="WORKER#DEPT_LEADER"> <input type="hidden" name="SFYX" value="1">
  <button>新增</button>
</form>
<h2>修改（是否有效填 0 即删除）</h2>
<form onsubmit="return call('/platform/rms/usercontroller/updateuser', this, 'out')">
  用户ID <input name="YHID" required> 账号 <input name="XTZH"> 姓名 <input name="YHMC"> 部门序号 <input name="BMBH">
  职务 <input name="YHZW"> 是否有效 <input name="SFYX" size="2"> 部门角色 <input name="SFLD">
  <button>修改</button>
</form>
<h2>重置密码 / 部门角色唯一性</h2>
<form onsubmit="return call('/platform/rms/usercontroller/resetpassword', this, 'out')">
  用户ID <input name="YHID" required> <button>重置密码</button>
</form>
<form onsubmit="return call('/platform/rms/usercontroller/checkdeptrole', this, 'out')">
  用户ID <input name="YHID"> 部门序号 <input name="BMBH"> 部门角色 <input name="SFLD"> <button>检查</button>
</form>
<h2>按ID查询 / 搜索</h2>
<form onsubmit="return call('/platform/rms/usercontroller/finduser', this, 'out')">
  用户ID <input name="YHID"> 姓名 <input name="YHMC"> <button>查询</button>
</form>
<form onsubmit="return call('/platform/rms/usercontroller/searchuser', this, 'out')">
  姓名 <input name="NAME"> 部门 <input name="DEPTID"> <button>搜索</button>
</form>
<pre id="out"></pre>
</body>
</html>
