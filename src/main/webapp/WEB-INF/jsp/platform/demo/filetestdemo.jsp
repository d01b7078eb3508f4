<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>业务附件示例</title>
<%@ include file="/WEB-INF/jsp/platform/file/jsonpost.jspf" %>
</head>
<body>
<h2>业务附件示例</h2>
<p>填写附件类型和业务数据ID后查询、上传、下载和删除附件。</p>
<%@ include file="/WEB-INF/jsp/platform/file/attachments.jspf" %>
<h3>修改附件信息（updatefileinfo）</h3>
<form data-url="/platform/file/filemanagecontroller/updatefileinfo" onsubmit="return send(this)">
	models <input name="models" data-type="json" size="70" value='[{"WJID":"","PXH":1}]'>
	<button>保存</button>
</form>
<h3>结果</h3>
<pre id="out"></pre>
</body>
</html>
