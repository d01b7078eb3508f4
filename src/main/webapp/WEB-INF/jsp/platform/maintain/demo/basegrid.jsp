<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>示例用户列表</title>
<%@ include file="/WEB-INF/jsp/platform/maintain/demo/demojs.jspf" %>
</head>
<body>
<h1>示例用户列表<c:if test="${not empty lcbh}">（流程 <c:out value="${lcbh}"/>）</c:if></h1>
<p><a href="${pageContext.request.contextPath}/platform/maintain/demo/democontroller/demopage">示例首页</a>
 | <a href="${pageContext.request.contextPath}/platform/maintain/demo/democontroller/baseadd">新增用户</a>
 | <a href="${pageContext.request.contextPath}/platform/maintain/demo/democontroller/dataexport">导出</a>
 | <a href="${pageContext.request.contextPath}/platform/maintain/demo/democontroller/dataimport">导入</a></p>
<form id="query" onsubmit="return query()">
  账号/姓名/拼音 <input name="SEARCH"> 创建日期 从 <input name="KSSJ" type="date"> 到 <input name="JSSJ" type="date">
  页码 <input name="pageNum" value="1" size="3"> 每页 <input name="pageSize" value="10" size="3">
  <button>查询</button>
</form>
<div id="list"></div>
<h2>删除</h2>
<form onsubmit="return call('/platform/maintain/demo/democontroller/deleteuserbyid', this, 'out')">
  用户ID <input name="YHID" required> <button>删除</button>
</form>
<pre id="out"></pre>
<script>
var LCBH = '<c:out value="${lcbh}"/>';
function query() {
  postJson('/platform/maintain/demo/democontroller/getalluser', formJson(document.getElementById('query')), function (r) {
    if (!r || !r.list) { show('out', r); return; }
    var base = CTX + '/platform/maintain/demo/democontroller/';
    document.getElementById('list').innerHTML = '<p>共 ' + esc(r.total) + ' 条，第 ' + esc(r.pageNum) + '/' + esc(r.pages) + ' 页</p>' + table(r.list, [
      ['XTZH', '账号'], ['YHMC', '姓名'], ['XB', '性别', function (u) { return u.XB === '0' ? '女' : '男'; }], ['BMMC', '部门'],
      ['SFLD', '部门角色'], ['SFYX', '有效'], ['SQKSSJ', '授权开始'], ['SQJZSJ', '授权截止'], ['BWBH', '流程实例'],
      ['YHID', '操作', function (u) {
        var h = '<a href="' + base + 'baseedit?yhid=' + encodeURIComponent(u.YHID) + (LCBH ? '&lcbh=' + encodeURIComponent(LCBH) : '') + '">编辑</a>';
        if (LCBH) { h += ' <a href="' + base + 'workflow/' + encodeURIComponent(LCBH) + '/null/null/null/' + encodeURIComponent(u.YHID) + '">发起流程</a>'; }
        return h;
      }]]);
  });
  return false;
}
query();
</script>
</body>
</html>
