<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>文件上传示例</title></head>
<body>
<h1>文件上传示例</h1>
<p><a href="demopage">示例首页</a></p>
<form method="post" enctype="multipart/form-data" action="${pageContext.request.contextPath}/platform/file/filemanagecontroller/upload">
  附件大类 <input name="LXDM" value="RYJL"> 附件子类 <input name="ZLXDM" value="da"> 业务编号 <input name="YWSJID" value="1">
  文件 <input type="file" name="file" required>
  <button>上传</button>
</form>
</body>
</html>
