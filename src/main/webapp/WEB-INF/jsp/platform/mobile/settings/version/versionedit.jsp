<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/jsp/platform/mobile/common.jspf" %>
<%-- 客户端版本编辑（T_EMOP_FBBBXX，处理程序 EmopFbbbxxProcesser：修改后为 iPad、iPhone 版本生成 plist）；安装包经 010 附件上传（类型 EMOP/EMOP_AZB），copyappinstaller 拷贝到 Web 目录 --%>
<form:config table="T_EMOP_FBBBXX" processer="com.fenrito.platform.mobile.processer.EmopFbbbxxProcesser">
	<form:keyGenerate column="XH" type="generate"/>
</form:config>
<c:if test="${not empty param.XH}">
<fenrito:querySingleRow sql="SELECT * FROM T_EMOP_FBBBXX WHERE XH = #XH#" var="row"><fenrito:bindParameter name="XH" value="${param.XH}"/></fenrito:querySingleRow>
</c:if>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>客户端版本编辑</title>
<%@ include file="/WEB-INF/jsp/platform/mobile/script.jspf" %>
</head>
<body>
<h2>客户端版本编辑</h2>
<p><a href="${ctx}/platform/mobile/settings/versioncontroller/versionmanage">返回列表</a></p>
<c:set var="data" value="${not empty requestScope.FORM_RESULT.data ? requestScope.FORM_RESULT.data : row.map}"/>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<form:form action="${formAction}" method="post">
	<input type="hidden" name="pagePath" value="${pagePath}">
	<input type="hidden" name="method" value="save">
	<input type="hidden" name="XGSJ" value="${nowText}">
	<c:if test="${empty data.XH}"><input type="hidden" name="CJSJ" value="${nowText}"></c:if>
	序号 <input name="XH" value="${data.XH}" readonly> （新增时为空，自动生成）<br>
	版本名称 <input name="BBMC" value="${fn:escapeXml(data.BBMC)}"><br>
	版本号 <input name="BBH" value="${fn:escapeXml(data.BBH)}"><br>
	终端类型 <select name="TYPE"><c:forEach items="${mobileTypes}" var="t"><option value="${t.code}" ${t.code == data.TYPE ? 'selected' : ''}>${fn:escapeXml(t.name)}</option></c:forEach></select><br>
	更新说明<br><textarea name="BZ" rows="4" cols="60">${fn:escapeXml(data.BZ)}</textarea><br>
	<button>保存</button>
</form:form>
<c:if test="${not empty data.XH}">
<h3>安装包</h3>
<form onsubmit="return uploadFile(this)" enctype="multipart/form-data">
	<input type="hidden" name="LXDM" value="EMOP">
	<input type="hidden" name="ZLXDM" value="EMOP_AZB">
	<input type="hidden" name="YWSJID" value="${data.XH}">
	<input type="file" name="file"> <button>上传</button>
</form>
<form data-url="/platform/mobile/settings/versioncontroller/queryfileinfobyywsjid" onsubmit="return sendForm(this)">
	<input type="hidden" name="YWSJID" value="${data.XH}"><button>是否已有文件</button>
</form>
<form data-url="/platform/mobile/settings/versioncontroller/copyappinstaller" onsubmit="return sendForm(this)">
	<input type="hidden" name="YWSJID" value="${data.XH}"><button>拷贝到 Web 目录（UPLOAD_FILE）</button>
</form>
<form onsubmit="postJson('/platform/mobile/settings/versioncontroller/deletecopiedfile', {delData: formJson(this)}); return false">
	删除拷贝：LXDM <input name="LXDM" value="EMOP" size="6"> ZLXDM <input name="ZLXDM" value="EMOP_AZB" size="10">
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
