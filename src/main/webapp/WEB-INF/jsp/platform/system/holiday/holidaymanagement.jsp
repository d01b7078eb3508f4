<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="platform" uri="http://www.fenrito.com/tags/platform" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>节假日管理</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>节假日管理</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<h2>查询（与所填期间重叠的设置）</h2>
<form onsubmit="return send('/platform/system/holidaycontroller/findholiday', this, 'list')">
  开始 <input name="KSSJ" type="date"> 结束 <input name="JSSJ" type="date"> 类型 <select name="JJRLX"><option value="">全部</option><option value="1">节假日</option><option value="2">工作日</option></select>
  页码 <input name="pageNum" value="1" size="3" data-type="int"> 每页 <input name="pageSize" value="50" size="3" data-type="int"> <button>查询</button>
</form>
<pre id="list"></pre>
<h2>新增（节假日：期间内休息；工作日：期间内上班，如调休的周末）</h2>
<form onsubmit="return send('/platform/system/holidaycontroller/addholiday', this, 'out')">
  名称 <input name="JJRMC" required> 开始 <input name="KSSJ" type="date" required> 结束 <input name="JSSJ" type="date" required>
  类型 <select name="JJRLX"><option value="1">节假日</option><option value="2">工作日</option></select> 备注 <input name="BZ"> <button>新增</button>
</form>
<h2>修改</h2>
<form onsubmit="return send('/platform/system/holidaycontroller/updateholiday', this, 'out')">
  序号 <input name="XH" required> 名称 <input name="JJRMC"> 开始 <input name="KSSJ" type="date" required> 结束 <input name="JSSJ" type="date" required>
  类型 <select name="JJRLX"><option value="1">节假日</option><option value="2">工作日</option></select> <button>修改</button>
</form>
<h2>删除</h2>
<form onsubmit="return send('/platform/system/holidaycontroller/deleteholiday', this, 'out')">序号（逗号分隔） <input name="XHList" data-type="list" required> <button>删除</button></form>
<pre id="out"></pre>
<h2>日期标签（platform:datePicker，由前端指令渲染）</h2>
<platform:datePicker divId="holidayDate" model="holiday.KSSJ" format="yyyy-MM-dd"/>
</body>
</html>
