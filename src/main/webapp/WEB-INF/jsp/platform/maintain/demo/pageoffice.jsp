<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>在线文档示例</title></head>
<body>
<h1>在线文档示例</h1>
<p><a href="demopage">示例首页</a></p>
<p>附件类型 RYJL / da，业务编号 1 的第一个附件：
<c:choose>
  <c:when test="${not empty WJID}"><c:out value="${WJID}"/>
    <a href="${pageContext.request.contextPath}/platform/file/filemanagecontroller/downloadfilebyid/<c:out value="${WJID}"/>">下载</a></c:when>
  <c:otherwise>（无附件）</c:otherwise>
</c:choose></p>
<p>在线编辑需浏览器插件，此处只提供下载。</p>
</body>
</html>
