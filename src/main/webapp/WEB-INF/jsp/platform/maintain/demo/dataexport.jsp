<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据导出示例</title></head>
<body>
<h1>数据导出示例</h1>
<p><a href="basegrid">示例用户列表</a></p>
<%-- 平台 Excel 组件的导出地址；导出数据由 IDemoService 的 Spring Bean（DemoServiceImpl.getExcelData）提供，表头取模板 demo/demouserexport.xls --%>
<form method="post" action="${pageContext.request.contextPath}/platform/common/component/excel/commonexcelcontroller/exportData" onsubmit="return build(this)">
  账号/姓名/拼音 <input id="SEARCH"> 文件名 <input id="downloadFileName" value="示例用户">
  <input type="hidden" name="para">
  <button>导出</button>
</form>
<script>
function build(f) {
  var p = {clazz: 'com.fenrito.platform.maintain.demo.service.IDemoService', templetePath: 'demo/demouserexport.xls',
           downloadFileName: document.getElementById('downloadFileName').value || '示例用户'};
  var s = document.getElementById('SEARCH').value;
  if (s) { p.SEARCH = s; }
  f.elements['para'].value = JSON.stringify(p);
  return true;
}
</script>
</body>
</html>
