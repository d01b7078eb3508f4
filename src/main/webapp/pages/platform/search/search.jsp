<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="com.fenrito.platform.searcher.IndexManager,com.fenrito.platform.searcher.SearchManager,com.fenrito.platform.util.resources.Configuration"%>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- 全文检索：在 dataType（platform.search.searchType 中的一种）的索引中按 keyword 搜索（field 为 title 或 content，空时标题和正文都查），
     结果带高亮，搜索记入搜索历史。method：index 重建全部索引，update、delete 更新或删除 key 对应的一条数据的索引。 --%><%
	String dataType = request.getParameter("dataType");
	String key = request.getParameter("key");
	String method = request.getParameter("method");
	if ("index".equals(method)) {
		request.setAttribute("message", "已索引 " + IndexManager.index(true) + " 条");
	} else if ("update".equals(method)) {
		request.setAttribute("message", "已更新 " + IndexManager.update(dataType, key) + " 条");
	} else if ("delete".equals(method)) {
		request.setAttribute("message", "已删除 " + IndexManager.deleteDocument(dataType, key) + " 条");
	}
	String keyword = request.getParameter("keyword");
	if (dataType != null && keyword != null && keyword.trim().length() > 0) {
		try {
			request.setAttribute("result", SearchManager.getInstance().search(dataType, request.getParameter("field"), keyword));
		} catch (RuntimeException e) {
			request.setAttribute("message", e.getMessage());
		}
	}
	request.setAttribute("types", Configuration.getPropertyList("platform.search.searchType", "", ","));
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>全文检索</title>
</head>
<body>
<p id="message"><c:out value="${requestScope.message}"/></p>
<form method="get">
	<select name="dataType"><c:forEach items="${requestScope.types}" var="t"><option ${t == param.dataType ? 'selected' : ''}><c:out value="${t}"/></option></c:forEach></select>
	<input name="keyword" value="<c:out value="${param.keyword}"/>">
	<select name="field"><option value="">标题和正文</option><option value="title">标题</option><option value="content">正文</option></select>
	<button>搜索</button>
</form>
<c:if test="${not empty requestScope.result}">
<p>共 <span id="count">${result.resultCount}</span> 条</p>
<ol id="rows"><c:forEach items="${result.queryResult}" var="d">
	<li>${d.title}（<c:out value="${d.key}"/>，<c:out value="${d.author}"/>，<c:out value="${d.xgsj}"/>）<br>${d.content}</li>
</c:forEach></ol>
<p>搜索历史：<c:forEach items="${result.lsjl}" var="h"><c:out value="${h.gjz}"/>（${h.mzjls}） </c:forEach></p>
</c:if>
<form method="post">
	<select name="dataType"><c:forEach items="${requestScope.types}" var="t"><option><c:out value="${t}"/></option></c:forEach></select>
	数据 <input name="key">
	<button name="method" value="update">更新索引</button> <button name="method" value="delete">删除索引</button> <button name="method" value="index">重建全部索引</button>
</form>
</body>
</html>
