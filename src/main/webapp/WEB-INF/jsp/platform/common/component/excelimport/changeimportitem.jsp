<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>导入数据校对</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>导入数据校对</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<h2>上传</h2>
<form onsubmit="return upload(this)">
  导入服务 <input name="importExcelService" size="60" value="com.fenrito.platform.rms.dept.service.impl.DeptImportExcelServiceImpl">
  列对应（JSON） <input name="jsonFilePath" value="platform/deptimport.json"> 参数 <input name="param" value="{}"> 文件 <input type="file" name="file" required>
  <button>导入</button>
</form>
<p><a href="#" onclick="location.href = EXCEL + '/downloadtemplate?templatePath=platform/deptimport.xls&amp;downloadFileName=dept'; return false;">下载部门导入模板</a></p>
<form onsubmit="this.param.value = JSON.stringify({timestamp: Date.now()}); return upload(this)">
  <input type="hidden" name="importExcelService" value="com.fenrito.platform.rms.user.service.impl.UserImportExcelServiceImpl">
  <input type="hidden" name="jsonFilePath" value="t004/userimport.json"><input type="hidden" name="param">
  用户文件 <input type="file" name="file" required> <button>导入用户</button>
</form>
<p><a href="#" onclick="location.href = EXCEL + '/downloadtemplate?templatePath=t004/userimport.xls&amp;downloadFileName=user'; return false;">下载用户导入模板</a></p>
<pre id="out"></pre>
<h2>改正未通过校验的行（_error 为原因），再提交</h2>
<textarea id="incorrect" rows="12" cols="120"></textarea><br>
<button onclick="return revalidate()">校验并导入</button>
<pre id="res"></pre>
<script>
var LAST = null;
function upload(form) {
  var x = new XMLHttpRequest();
  x.open('POST', EXCEL + '/importdata');
  x.onload = function () {
    LAST = JSON.parse(x.responseText); show('out', LAST);
    document.getElementById('incorrect').value = LAST.inCorrectLists ? JSON.stringify(LAST.inCorrectLists, null, 1) : '';
  };
  x.send(new FormData(form));
  return false;
}
function revalidate() {
  if (!LAST) { return false; }
  var rows = JSON.parse(document.getElementById('incorrect').value);
  rows.forEach(function (sheet) { sheet.forEach(function (r) { delete r._error; }); });
  postJson(EXCEL.substring(CTX.length) + '/validateincorrectlist', {columnLists: LAST.columnLists, correctLists: LAST.correctLists,
      inCorrectLists: rows, importExcelService: LAST.importExcelService}, function (r) {
    show('res', r);
    if (r.inCorrectLists) { LAST.correctLists = r.correctLists; document.getElementById('incorrect').value = JSON.stringify(r.inCorrectLists, null, 1); }
  });
  return false;
}
</script>
</body>
</html>
