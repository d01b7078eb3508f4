<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>多页签导入示例</title></head>
<body>
<h1>多页签导入示例</h1>
<p><a href="demopage">示例首页</a></p>
<p>多页签导入的实现 DemoImportExcelServiceImpl4Sheet 不做校验、不保存数据；列映射文件为每个页签一项的 JSON 数组。</p>
<form method="post" enctype="multipart/form-data" action="${pageContext.request.contextPath}/platform/common/component/excel/commonexcelcontroller/importdata">
  <input type="hidden" name="importExcelService" value="com.fenrito.platform.maintain.demo.service.impl.DemoImportExcelServiceImpl4Sheet">
  <input type="hidden" name="param" value="{}">
  列映射文件 <input name="jsonFilePath" value="demo/demouserimport.json">
  Excel 文件 <input type="file" name="file" accept=".xls,.xlsx" required>
  <button>导入</button>
</form>
</body>
</html>
