<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>表格-页签表格示例</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>表格-页签表格示例</h1>
<p><a href="demopage">示例首页</a></p>
<form id="q" onsubmit="return load()">账号/姓名/拼音 <input name="SEARCH"> 页码 <input name="pageNum" value="1" size="3"> 每页 <input name="pageSize" value="5" size="3"> <button>查询</button></form>
<div id="grid"></div>
<pre id="out"></pre>
<script>
function load() {
  postJson("/platform/maintain/demo/democontroller/getalluser", formJson(document.getElementById("q")), function (r) {
    if (!r || !r.list) { show("out", r); return; }
    document.getElementById("grid").innerHTML = "<p>共 " + esc(r.total) + " 条，第 " + esc(r.pageNum) + "/" + esc(r.pages) + " 页</p>" + table(r.list, COLS);
  });
  return false;
}
var COLS = [["XTZH", "账号"], ["YHMC", "姓名"], ["BMMC", "部门"], ["SFLD", "部门角色"], ["SFYX", "有效"]];
</script>
<script>load();</script>
</body>
</html>
