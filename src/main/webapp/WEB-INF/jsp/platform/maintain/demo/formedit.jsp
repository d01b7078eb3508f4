<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>表单示例</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>表单示例</h1>
<p><a href="demopage">示例首页</a></p>
<form onsubmit="return call('/platform/maintain/demo/democontroller/adduser', this, 'out')">
  账号 <input name="XTZH" required> 姓名 <input name="YHMC" required> 密码 <input name="YHMM" type="password"><br>
  性别 <label><input type="radio" name="XB" value="1" checked>男</label> <label><input type="radio" name="XB" value="0">女</label>
  部门序号 <input name="BMBH" value="1001" size="8"> 授权开始 <input name="SQKSSJ" type="date"> 授权截止 <input name="SQJZSJ" type="date"><br>
  <button>保存</button> <button type="reset">重置</button>
</form>
<pre id="out"></pre>
</body>
</html>
