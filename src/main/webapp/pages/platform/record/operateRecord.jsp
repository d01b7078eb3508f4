<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.Collections,com.fenrito.platform.dts.Entity,com.fenrito.platform.util.dao.MongoDAO,com.fenrito.platform.util.record.*" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- 操作记录：记下当前用户对某表某行的新增、修改或删除（OperateRecord，明细 Insert/Update/DeleteRecordDetail），
     由线程池写入 MongoDB 的 T_COMN_CZJL（记录）和 T_COMN_CZJLZB（明细）。参数 type（INSERT|UPDATE|DELETE）、table 表名、
     pk 主键列、pkValue 主键值、field 变化的列、before/after 变化前后的值。参数 pkValue 也列出该行已有的操作明细。 --%>
<%
	String type = request.getParameter("type");
	if (type != null && type.length() > 0 && "POST".equals(request.getMethod())) {
		OperateType operate = OperateType.valueOf(type);
		IRecordDetail detail = operate == OperateType.INSERT ? new InsertRecordDetail()
				: operate == OperateType.UPDATE ? new UpdateRecordDetail() : new DeleteRecordDetail();
		detail.setTable(request.getParameter("table"));
		detail.setPk(request.getParameter("pk"));
		detail.setPkValue(request.getParameter("pkValue"));
		Entity before = new Entity(), after = new Entity();
		before.put(request.getParameter("field"), request.getParameter("before"));
		after.put(request.getParameter("field"), request.getParameter("after"));
		if (operate == OperateType.UPDATE) {
			detail.setBeforeEntity(before);
			detail.setAfterEntity(after);
		} else {
			detail.setEntity(operate == OperateType.DELETE ? before : after);
		}
		request.setAttribute("recordId", new OperateRecord(type).addDetail(detail).save().getId());
	}
	String pkValue = request.getParameter("pkValue");
	if (pkValue != null && pkValue.length() > 0) {
		request.setAttribute("details", MongoDAO.newInstance().query("T_COMN_CZJLZB",
				Collections.singletonList(new MongoDAO.QueryCondition("ZJZ", pkValue))));
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>操作记录</title>
</head>
<body>
<h2>操作记录</h2>
<c:if test="${not empty recordId}"><p>已记录 <span id="recordId">${recordId}</span></p></c:if>
<form method="post">
<p>操作 <select name="type"><option>INSERT</option><option>UPDATE</option><option>DELETE</option></select>
 表名 <input name="table" value="<c:out value="${param.table}"/>"> 主键列 <input name="pk" value="<c:out value="${param.pk}"/>">
 主键值 <input name="pkValue" value="<c:out value="${param.pkValue}"/>"></p>
<p>列 <input name="field"> 变化前 <input name="before"> 变化后 <input name="after"></p>
<p><button>记录</button></p>
</form>
<c:if test="${not empty param.pkValue}">
<h3>该行的操作明细</h3>
<table id="details" border="1" cellspacing="0" cellpadding="3">
	<tr><th>记录</th><th>操作</th><th>表名</th><th>主键</th><th>主键值</th><th>数据</th><th>变化前</th><th>变化后</th></tr>
	<c:forEach items="${details}" var="d">
	<tr><td>${d.JLXH}</td><td>${d.CZLX}</td><td><c:out value="${d.BM}"/></td><td><c:out value="${d.ZJ}"/></td><td><c:out value="${d.ZJZ}"/></td>
		<td><c:out value="${d.SJ}"/></td><td><c:out value="${d.GXQSJ}"/></td><td><c:out value="${d.GXHSJ}"/></td></tr>
	</c:forEach>
</table>
</c:if>
</body>
</html>
