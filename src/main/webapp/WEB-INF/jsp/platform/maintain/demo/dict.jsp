<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>字典示例</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>字典示例</h1>
<p><a href="demopage">示例首页</a></p>
<p>性别 <select><option value="1">男</option><option value="0">女</option></select>
 是否有效 <select><option value="1">有效</option><option value="0">无效</option></select>
 部门角色 <select><option>ORG_LEADER</option><option>ORG_LEADERS</option><option>ORG_DEPT_LEADER</option><option>DEPT_LEADER</option><option>DEPT_LEADERS</option><option>WORKER</option><option>DEPT_SPEAKER</option></select></p>
</body>
</html>
