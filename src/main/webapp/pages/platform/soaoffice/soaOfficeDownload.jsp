<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- SOAOffice 控件下载页（soa.office.plugin.url） --%>
<!DOCTYPE html>
<html>
<head><title>SOAOffice 控件</title></head>
<body>
<p>在线编辑 Word、Excel 文档需要在浏览器中安装 SOAOffice 客户端控件（Windows）。本服务器不提供该控件的安装包，请向系统管理员索取。</p>
</body>
</html>
