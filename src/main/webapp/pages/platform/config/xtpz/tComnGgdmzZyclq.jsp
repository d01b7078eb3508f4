<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- MaintTComnGgdmzAction.zyclq 转到本页（forward zyclq），显示请求中的 ladjbh、cfjdsbh、swbh --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>自由裁量权</title>
</head>
<body>
<h2>自由裁量权</h2>
<table>
	<tr><td>立案登记编号</td><td>${fn:escapeXml(requestScope.ladjbh)}</td></tr>
	<tr><td>处罚决定书编号</td><td>${fn:escapeXml(requestScope.cfjdsbh)}</td></tr>
	<tr><td>收文编号</td><td>${fn:escapeXml(requestScope.swbh)}</td></tr>
</table>
</body>
</html>
