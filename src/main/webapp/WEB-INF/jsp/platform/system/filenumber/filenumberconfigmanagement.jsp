<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>文号规则</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>文号规则</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>前缀、后缀可用 #YEAR# #SHORTYEAR# #MONTH# #DATE# #HOUR# #MINUTE# #SECOND# #MS# #ORGID#；流水号格式如 0000。</p>
<h2>规则查询（YLBH 为预览编号）</h2>
<form onsubmit="return send('/platform/system/filenumbercontroller/findfilenumberrules', this, 'list')">
  名称 <input name="BHMC"> 页码 <input name="pageNum" value="1" size="3" data-type="int"> 每页 <input name="pageSize" value="50" size="3" data-type="int"> <button>查询</button>
</form>
<pre id="list"></pre>
<h2>新增规则</h2>
<form onsubmit="return send('/platform/system/filenumbercontroller/addfilenumberrule', this, 'out')">
  名称 <input name="BHMC" required> 前缀 <input name="QZGS"> 后缀 <input name="HZGS"> 流水号格式 <input name="LSHGS" value="0000" size="6">
  最小值 <input name="ZXZ" value="1" size="4"> 最大值 <input name="ZDZ" value="9999" size="6"> 单位 <input name="ORGID" size="6"> 备注 <input name="BZ">
  <button>新增</button>
</form>
<h2>修改规则</h2>
<form onsubmit="return send('/platform/system/filenumbercontroller/updatefilenumberrule', this, 'out')">
  规则序号 <input name="SXBH" required> 名称 <input name="BHMC" required> 前缀 <input name="QZGS"> 后缀 <input name="HZGS">
  流水号格式 <input name="LSHGS" size="6"> 最小值 <input name="ZXZ" size="4" required> 最大值 <input name="ZDZ" size="6"> 单位 <input name="ORGID" size="6"> <button>修改</button>
</form>
<h2>删除规则（连同其当前值）</h2>
<form onsubmit="return send('/platform/system/filenumbercontroller/deletefilenumberrules', this, 'out')">规则序号（逗号分隔） <input name="SXBHList" data-type="list" required> <button>删除</button></form>
<form method="get" action="${pageContext.request.contextPath}/platform/system/filenumbercontroller/tofilenumbermanagement">规则序号 <input name="sxbh" required> <button>当前值</button></form>
<pre id="out"></pre>
</body>
</html>
