<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jsp/platform/mobile/common.jspf" %>
<%-- MUI 图标选择：输入或点选图标样式名，带参数 MUITBYS 回到应用编辑页面（XH 为所编辑的应用） --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>选择MUI图标</title>
<%@ include file="/WEB-INF/jsp/platform/mobile/script.jspf" %>
</head>
<body>
<h2>选择MUI图标</h2>
<c:set var="icons" value="mui-icon-home,mui-icon-email,mui-icon-chat,mui-icon-chatboxes,mui-icon-phone,mui-icon-contact,mui-icon-person,mui-icon-personadd,mui-icon-compose,mui-icon-paperplane,mui-icon-gear,mui-icon-search,mui-icon-star,mui-icon-flag,mui-icon-location,mui-icon-map,mui-icon-camera,mui-icon-image,mui-icon-videocam,mui-icon-mic,mui-icon-list,mui-icon-bars,mui-icon-refresh,mui-icon-upload,mui-icon-download,mui-icon-trash,mui-icon-info,mui-icon-help,mui-icon-checkmarkempty,mui-icon-closeempty,mui-icon-plus,mui-icon-minus,mui-icon-redo,mui-icon-undo,mui-icon-extra-calendar,mui-icon-extra-notice"/>
<form action="${ctx}/platform/mobile/settings/apphomecontroller/apphomeedit" method="get">
	<input type="hidden" name="XH" value="${fn:escapeXml(param.XH)}">
	图标样式 <input name="MUITBYS" value="${fn:escapeXml(param.MUITBYS)}"> <button>确定</button>
</form>
<ul>
<c:forEach items="${fn:split(icons, ',')}" var="icon">
	<li><a href="${ctx}/platform/mobile/settings/apphomecontroller/apphomeedit?XH=${fn:escapeXml(param.XH)}&amp;MUITBYS=${icon}">${icon}</a></li>
</c:forEach>
</ul>
</body>
</html>
