<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>公共代码（查看）</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>公共代码（查看）</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<form onsubmit="return send('/platform/system/commoncodecontroller/findcommoncodetype', this, 'types')">
  代码集编号 <input name="DMJBH"> <button>代码集</button>
</form>
<pre id="types"></pre>
<form onsubmit="return send('/platform/system/commoncodecontroller/getCommonCodes', this, 'codes')">
  代码集编号 <input name="DMJBH" required> 父代码 <input name="FDM"> <button>代码</button>
</form>
<pre id="codes"></pre>
</body>
</html>
