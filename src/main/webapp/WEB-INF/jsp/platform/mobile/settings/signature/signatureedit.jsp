<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jsp/platform/mobile/common.jspf" %>
<%-- 签名编辑（T_SIGNATURE）：checksignatureunique 按给定字段检查是否已有同样的签名；签名图片经 010 附件上传（类型 EMOP/EMOP_QZTP），copysignature 拷贝到 Web 目录 --%>
<form:config table="T_SIGNATURE">
	<form:keyGenerate column="XH" type="generate"/>
</form:config>
<c:if test="${not empty param.XH}">
<fenrito:querySingleRow sql="SELECT * FROM T_SIGNATURE WHERE XH = #XH#" var="row"><fenrito:bindParameter name="XH" value="${param.XH}"/></fenrito:querySingleRow>
</c:if>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>签名编辑</title>
<%@ include file="/WEB-INF/jsp/platform/mobile/script.jspf" %>
</head>
<body>
<h2>签名编辑</h2>
<p><a href="${ctx}/platform/mobile/settings/signaturecontroller/signaturemanage">返回列表</a></p>
<c:set var="data" value="${not empty requestScope.FORM_RESULT.data ? requestScope.FORM_RESULT.data : row.map}"/>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<form:form action="${formAction}" method="post">
	<input type="hidden" name="pagePath" value="${pagePath}">
	<input type="hidden" name="method" value="save">
	<input type="hidden" name="XGSJ" value="${nowText}">
	<c:if test="${empty data.XH}"><input type="hidden" name="CJSJ" value="${nowText}"></c:if>
	序号 <input name="XH" value="${data.XH}" readonly> （新增时为空，自动生成）<br>
	签名名称 <input name="QZMC" value="${fn:escapeXml(data.QZMC)}"><br>
	签名类型 <select name="QZLX"><option value="QZ" ${data.QZLX != 'YZ' ? 'selected' : ''}>QZ 手写签名</option><option value="YZ" ${data.QZLX == 'YZ' ? 'selected' : ''}>YZ 印章</option></select><br>
	授权用户（用户编号，逗号分隔） <input name="QXYH" value="${fn:escapeXml(data.QXYH)}"><br>
	排序 <input name="PXH" value="${empty data.PXH ? 0 : data.PXH}" size="6"><br>
	是否有效 <select name="SFYX"><option value="1" ${(empty data.SFYX ? '1' : data.SFYX) == '1' ? 'selected' : ''}>是</option><option value="0" ${(empty data.SFYX ? '1' : data.SFYX) == '0' ? 'selected' : ''}>否</option></select><br>
	<button>保存</button>
</form:form>
<h3>检查是否已存在</h3>
<form data-url="/platform/mobile/settings/signaturecontroller/checksignatureunique" onsubmit="return sendForm(this)">
	签名名称 <input name="QZMC" value="${fn:escapeXml(data.QZMC)}"> <button>检查</button>
</form>
<c:if test="${not empty data.XH}">
<h3>签名图片</h3>
<form onsubmit="return uploadFile(this)" enctype="multipart/form-data">
	<input type="hidden" name="LXDM" value="EMOP">
	<input type="hidden" name="ZLXDM" value="EMOP_QZTP">
	<input type="hidden" name="YWSJID" value="${data.XH}">
	<input type="file" name="file"> <button>上传</button>
</form>
<form data-url="/platform/mobile/settings/signaturecontroller/queryfileinfobyywsjid" onsubmit="return sendForm(this)">
	<input type="hidden" name="YWSJID" value="${data.XH}"><button>是否已有文件</button>
</form>
<form data-url="/platform/mobile/settings/signaturecontroller/copysignature" onsubmit="return sendForm(this)">
	<input type="hidden" name="YWSJID" value="${data.XH}"><button>拷贝到 Web 目录（UPLOAD_FILE）</button>
</form>
<form onsubmit="postJson('/platform/mobile/settings/signaturecontroller/deletecopiedfile', {delData: formJson(this)}); return false">
	删除拷贝：LXDM <input name="LXDM" value="EMOP" size="6"> ZLXDM <input name="ZLXDM" value="EMOP_QZTP" size="10">
	YWSJID <input name="YWSJID" value="${data.XH}" size="20"> SCSJ <input name="SCSJ" size="10"> WJID <input name="WJID" size="10"> WJMC <input name="WJMC" size="12">
	<button>删除</button>
</form>
<fenrito:querySingleRow sql="SELECT COUNT(1) CNT FROM T_PLATFORM_WJ_WJXX WHERE YWSJID = #YWSJID#" var="files"><fenrito:bindParameter name="YWSJID" value="${data.XH}"/></fenrito:querySingleRow>
<p>已上传文件数：${files.map.CNT}</p>
</c:if>
<pre id="out"></pre>
<script>
function uploadFile(form, out) {
	fetch(ctx + '/platform/file/filemanagecontroller/upload', {method: 'POST', credentials: 'same-origin', body: new FormData(form)})
		.then(function (r) { return r.text(); })
		.then(function (t) { var d = t; try { d = JSON.parse(t); } catch (e) {} show(out || 'out', d); });
	return false;
}
</script>
</body>
</html>
