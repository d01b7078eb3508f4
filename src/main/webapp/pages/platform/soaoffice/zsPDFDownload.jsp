<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- SOAPDF 控件下载页（zs.pdf.plugin.url） --%>
<!DOCTYPE html>
<html>
<head><title>SOAPDF 控件</title></head>
<body>
<p>在线查看 PDF 文档需要在浏览器中安装 SOAPDF 客户端控件（Windows）。本服务器不提供该控件的安装包，请向系统管理员索取。</p>
</body>
</html>
