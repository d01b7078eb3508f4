<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.io.File,org.apache.commons.fileupload.FileItem,com.fenrito.platform.util.ImportUserInfo,com.fenrito.platform.util.impl.MultipartFormDataImpl" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- 从 Excel 导入部门、用户和角色（ImportUserInfo.insertExcel）：上传的表格（xls/xlsx）第一行为表头，
     以后每行依次为部门、职务、姓名、性别、手机、办公电话（部门为空时沿用上一行）。没有的部门加到组织机构，用户加到
     T_ADMIN_RMS_YH（缺省密码），并关联“系统默认角色”。 --%>
<%
	if ("POST".equals(request.getMethod())) {
		FileItem item = new MultipartFormDataImpl(request).getFile("file");
		if (item == null || item.getSize() == 0) {
			request.setAttribute("result", "请选择要导入的 Excel 文件");
		} else {
			File excel = File.createTempFile("importUser", ".xls");
			try {
				item.write(excel);
				new ImportUserInfo().insertExcel(excel.getPath());
				request.setAttribute("result", "导入完成");
			} finally {
				excel.delete();
			}
		}
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>导入用户</title>
</head>
<body>
<h2>从 Excel 导入部门和用户</h2>
<c:if test="${not empty result}"><p id="result">${result}</p></c:if>
<form method="post" enctype="multipart/form-data">
<p>Excel 文件（部门、职务、姓名、性别、手机、办公电话） <input type="file" name="file"></p>
<p><button>导入</button></p>
</form>
</body>
</html>
