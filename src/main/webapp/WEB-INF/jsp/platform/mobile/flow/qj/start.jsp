<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%-- 请假申请发起页面：lcbh 为流程编号，QJR 为当前用户名称；startqjflow 保存 T_DEMO_QJLC 并发起流程（固定流程或自由流程） --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>请假申请：发起</title>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%@ include file="/WEB-INF/jsp/platform/mobile/script.jspf" %>
</head>
<body>
<h2>请假申请：发起</h2>
<form data-url="/platform/mobile/flow/qj/startqjflow" onsubmit="return sendForm(this)">
	流程编号 <input name="LCBH" value="${fn:escapeXml(lcbh)}" readonly><br>
	请假人 <input name="QJR" value="${fn:escapeXml(QJR)}"><br>
	请假类型 <input name="TZLXDM"><br>
	开始日期 <input name="QJSJKS" placeholder="yyyy-MM-dd"><br>
	结束日期 <input name="QJSJJS" placeholder="yyyy-MM-dd"><br>
	请假原因 <input name="TZCXJB" size="50"><br>
	备注 <input name="BZ" size="50"><br>
	<button>保存并发起流程</button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
