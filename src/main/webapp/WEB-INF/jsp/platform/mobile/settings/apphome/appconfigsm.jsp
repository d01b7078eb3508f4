<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jsp/platform/mobile/common.jspf" %>
<%-- 应用分类配置说明（静态页面） --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>应用分类配置说明</title>
<%@ include file="/WEB-INF/jsp/platform/mobile/script.jspf" %>
</head>
<body>
<h2>应用分类配置说明</h2>
<p><a href="${ctx}/platform/mobile/settings/apphomecontroller/apptypemanage">返回应用分类</a></p>
<dl>
	<dt>应用行数（YYHS）、每行应用个数（MHYYGS）</dt><dd>移动端首页该分类区域的行数与每行显示的应用个数。</dd>
	<dt>是否允许定制（SFYXDZ）、允许定制数量（YXDZSL）</dt><dd>用户可在该分类中定制自己的应用；数量不为空且不为 0 时，保存后定制数超过该数量的用户的定制记录全部删除。</dd>
	<dt>是否显示标题（SFXSBT）、标题分隔线（SFXSBTFGX）</dt><dd>分类区域是否显示标题及标题下的分隔线。</dd>
	<dt>是否显示分页（SFXSFY）、模块分隔条（SFXSMKFGT）</dt><dd>应用超过一屏时是否分页，分类之间是否显示分隔条。</dd>
	<dt>数字角标查询服务（SZJBCXFW）</dt><dd>查询应用角标数字的服务名，例如首页分类 index 为 INDEX_COUNT_INIT（待办数）。</dd>
	<dt>首页分类（XH = index）</dt><dd>首次打开编辑页面时自动建立。</dd>
</dl>
</body>
</html>
