<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>公共代码集</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>公共代码集</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<h2>代码集查询</h2>
<form onsubmit="return send('/platform/system/commoncodecontroller/findcommoncodetypes', this, 'list')">
  编号/名称 <input name="searchValue"> 所属模块 <input name="SSMK">
  页码 <input name="pageNum" value="1" size="3" data-type="int"> 每页 <input name="pageSize" value="20" size="3" data-type="int">
  <button>查询</button>
</form>
<pre id="list"></pre>
<h2>新增代码集</h2>
<form onsubmit="return send('/platform/system/commoncodecontroller/savecommoncodetype', this, 'out', rowsOf('addDataList'))">
  代码集编号 <input name="DMJBH" required> 名称 <input name="DMJMC" required> 类型 <input name="DMJLX" size="6">
  所属模块 <input name="SSMK"> 排序 <input name="PXH" size="3"> 备注 <input name="BZ"> <button>新增</button>
</form>
<h2>修改代码集</h2>
<form onsubmit="return send('/platform/system/commoncodecontroller/savecommoncodetype', this, 'out', rowsOf('editDataList'))">
  序号 <input name="XH" required> 编号 <input name="DMJBH"> 名称 <input name="DMJMC"> 所属模块 <input name="SSMK">
  是否有效 <input name="SFYX" size="2"> 排序 <input name="PXH" size="3"> <button>修改</button>
</form>
<h2>删除代码集（连同其代码）</h2>
<form onsubmit="return send('/platform/system/commoncodecontroller/deleteCommonCodeTypes', this, 'out')">
  代码集编号（逗号分隔） <input name="DMJBHList" data-type="list" required> <button>删除</button>
</form>
<h2>维护代码</h2>
<form method="get" action="${pageContext.request.contextPath}/platform/system/commoncodecontroller/tocommoncodelist">
  代码集编号 <input name="dmjbh" required> <button>代码列表</button>
</form>
<form method="get" action="${pageContext.request.contextPath}/platform/system/commoncodecontroller/tocommoncodetree">
  代码集编号 <input name="dmjbh" required> <input type="hidden" name="isMulti" value="false"> <button>代码树</button>
</form>
<pre id="out"></pre>
</body>
</html>
