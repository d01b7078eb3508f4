<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%-- 收文登记发起页面：lcbh 为流程编号，XH 为新记录序号；startswflow 保存 T_DEMO_SWGL 并发起流程 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>收文登记：发起</title>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<%@ include file="/WEB-INF/jsp/platform/mobile/script.jspf" %>
</head>
<body>
<h2>收文登记：发起</h2>
<form data-url="/platform/mobile/flow/sw/startswflow" onsubmit="return sendForm(this)">
	流程编号 <input name="LCBH" value="${fn:escapeXml(lcbh)}" readonly><br>
	序号 <input name="XH" value="${fn:escapeXml(XH)}" readonly><br>
	<input type="hidden" name="RWBH" value="${fn:escapeXml(XH)}">
	收文标题 <input name="LWBT" size="50"><br>
	来文类型 <input name="LWLX"><br>
	来文单位 <input name="LWDW"><br>
	来文文号 <input name="LWWH"><br>
	系统序号 <input name="XTXH"><br>
	密级 <input name="MJ"><br>
	紧急程度 <input name="JJCD"><br>
	办结期限 <input name="BJQX" placeholder="yyyy-MM-dd HH:mm"><br>
	收文日期 <input name="SWRQ" placeholder="yyyy-MM-dd"><br>
	拟办意见 <input name="NBYJ" size="50"><br>
	备注 <input name="BZ" size="50"><br>
	<button>保存并发起流程</button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
