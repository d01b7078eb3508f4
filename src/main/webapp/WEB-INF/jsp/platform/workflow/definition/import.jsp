<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>导入流程定义</title>
</head>
<body>
<h2>导入流程定义</h2>
<form method="post" enctype="multipart/form-data" action="<c:url value='/platform/workflow/definition/workflowdefinecontroller/importDefinition'/>">
	流程定义文件（导出得到的文件） <input type="file" name="file"> <button>导入</button>
</form>
<p><a href="<c:url value='/platform/workflow/definition/workflowdefinecontroller/workflowdefineList'/>">返回流程列表</a></p>
</body>
</html>
