<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>附件子类编辑</title>
<%@ include file="/WEB-INF/jsp/platform/file/jsonpost.jspf" %>
</head>
<body>
<h2>附件子类编辑</h2>
<form data-url="/platform/file/smallclassifycontroller/savesmallclassify" onsubmit="return send(this)">
	<input type="hidden" name="OLD_ZLXDM" value="${fn:escapeXml(OLD_ZLXDM)}">
	<p>所属大类 <input name="LXDM" value="${fn:escapeXml(LXDM)}"></p>
	<p>子类代码 <input name="ZLXDM" value="${fn:escapeXml(ZLXDM)}"></p>
	<p>子类名称 <input name="ZLXMC" value="${fn:escapeXml(ZLXMC)}"></p>
	<p>允许的文件类型（;分隔，如 .doc;.pdf，空为除禁止类型外都允许） <input name="FJLX" value="${fn:escapeXml(FJLX)}" size="40"></p>
	<p>单个附件大小上限(MB，不超过 ${fileSizeMax}) <input name="FJDX" value="${fn:escapeXml(FJDX)}"></p>
	<p>附件个数上限 <input name="WJSL" data-type="int" value="${fn:escapeXml(WJSL)}"></p>
	<p>必须上传（1 是，0 否） <input name="SFBXSC" value="${empty SFBXSC ? '0' : fn:escapeXml(SFBXSC)}" size="2"></p>
	<p>排序号 <input name="PXH" data-type="int" value="${fn:escapeXml(PXH)}"></p>
	<p>备注 <input name="BZ" value="${fn:escapeXml(BZ)}" size="60"></p>
	<button>保存</button>
</form>
<p><a href="${pageContext.request.contextPath}/platform/file/smallclassifycontroller/list?LXDM=${fn:escapeXml(LXDM)}">返回列表</a></p>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
