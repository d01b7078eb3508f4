<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>可配置查询</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>可配置查询</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<h2>查询配置</h2>
<form onsubmit="return send('/common/component/queryservice/design/controller/dynamicquerycontroller/getformconfig', this, 'list')">
  名称 <input name="MC"> 编号 <input name="BH"> 类型 <input name="LX" size="6">
  页码 <input name="pageNum" value="1" size="3" data-type="int"> 每页 <input name="pageSize" value="20" size="3" data-type="int"> <button>查询</button>
</form>
<pre id="list"></pre>
<p><a href="${pageContext.request.contextPath}/common/component/queryservice/design/controller/dynamicquerycontroller/designlistpage">新建或修改列表配置</a>
 <a href="${pageContext.request.contextPath}/common/component/queryservice/design/controller/dynamicquerycontroller/designinstruction/list">配置说明</a></p>
<form method="get" action="${pageContext.request.contextPath}/common/component/queryservice/design/controller/dynamicquerycontroller/designlistviewpage">配置序号 <input name="xh" required> <button>预览</button></form>
<form onsubmit="location.href = CTX + '/platform/component/queryservice/analysis/analysiscontroller/showview/' + encodeURIComponent(this.xh.value); return false;">
  配置序号 <input name="xh" required> <button>打开查询页</button>
</form>
<h2>各部分设计</h2>
<form method="get" onsubmit="this.action = CTX + '/common/component/queryservice/design/controller/dynamicquerycontroller/' + this.part.value; return true;">
  配置序号 <input name="xh" required> <select name="part"><option value="designbtnpage">按钮</option><option value="designscriptpage">脚本</option>
  <option value="designstylepage">样式</option><option value="designheaderpage">页头</option><option value="designfooterpage">页尾</option></select>
  <input type="hidden" name="lx" value="list"> <button>打开</button>
</form>
<h2>删除 / 导出 / 导入</h2>
<form onsubmit="return send('/common/component/queryservice/design/controller/dynamicquerycontroller/deldynamicqueryinfo', this, 'out')">配置序号 <input name="XH" required> <button>删除</button></form>
<form method="get" action="${pageContext.request.contextPath}/common/component/queryservice/design/controller/dynamicquerycontroller/exports">配置序号（逗号分隔） <input name="datas" required> <button>导出到文件</button></form>
<form onsubmit="return importConfigs(this)">导入文件 <input type="file" name="file" required> <button>导入</button></form>
<pre id="out"></pre>
<script>
function importConfigs(form) {
  var fd = new FormData(form), x = new XMLHttpRequest();
  x.open('POST', CTX + '/common/component/queryservice/design/controller/dynamicquerycontroller/imports');
  x.onload = function () { document.getElementById('out').textContent = x.status + ' ' + x.responseText; };
  x.send(fd);
  return false;
}
</script>
</body>
</html>
