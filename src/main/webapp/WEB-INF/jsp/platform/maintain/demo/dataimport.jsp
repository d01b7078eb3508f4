<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据导入示例</title></head>
<body>
<h1>数据导入示例</h1>
<p><a href="basegrid">示例用户列表</a>
 | <a href="${pageContext.request.contextPath}/platform/common/component/excel/commonexcelcontroller/downloadtemplate?templatePath=demo/demouserimport.xls&amp;downloadFileName=demouser">下载导入模板</a></p>
<p>列：登录账号、用户名称、密码、性别（男/女）、部门代号、部门角色（多个以 # 分隔，如 WORKER#DEPT_LEADER）、拼音简写；第二行起为数据。</p>
<%-- 平台 Excel 组件的导入地址；列映射 demo/demouserimport.json，导入实现 DemoImportExcelServiceImpl --%>
<form method="post" enctype="multipart/form-data" action="${pageContext.request.contextPath}/platform/common/component/excel/commonexcelcontroller/importdata">
  <input type="hidden" name="importExcelService" value="com.fenrito.platform.maintain.demo.service.impl.DemoImportExcelServiceImpl">
  <input type="hidden" name="jsonFilePath" value="demo/demouserimport.json">
  <input type="hidden" name="param" value="{}">
  Excel 文件 <input type="file" name="file" accept=".xls,.xlsx" required>
  <button>导入</button>
</form>
</body>
</html>
