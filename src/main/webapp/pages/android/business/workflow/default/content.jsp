<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%-- 移动端流程业务的缺省页面（emop.workflow.default.contentpage）：流程定义未配置手机业务页面（SJYWNRYM）或参数不全时，
     BusinessService 转到本页；显示请求的流程编号 LCBH、流程实例 LCSLBH、步骤 BZBH、步骤定义 BZDYBH 与业务编号 businessId --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>流程业务</title>
</head>
<body>
<h2>流程业务</h2>
<p id="message">该流程没有配置手机业务页面，或请求参数不全。</p>
<table border="1" cellspacing="0" cellpadding="3">
	<tr><th>流程编号（LCBH）</th><td>${fn:escapeXml(param.LCBH)}</td></tr>
	<tr><th>流程实例（LCSLBH）</th><td>${fn:escapeXml(param.LCSLBH)}</td></tr>
	<tr><th>步骤（BZBH）</th><td>${fn:escapeXml(param.BZBH)}</td></tr>
	<tr><th>步骤定义（BZDYBH）</th><td>${fn:escapeXml(param.BZDYBH)}</td></tr>
	<tr><th>业务编号（businessId）</th><td>${fn:escapeXml(param.businessId)}</td></tr>
</table>
</body>
</html>
