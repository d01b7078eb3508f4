<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="com.fenrito.platform.document.DocumentAuthorityFactory,com.fenrito.platform.document.DocumentFactory,com.fenrito.platform.util.CloseUtils,com.fenrito.platform.util.dao.JdbcDAO,java.sql.Connection"%>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.fenrito.com/tags/util" prefix="fenrito" %>
<%-- 文档中心的删除、移动和回收站：method 为 deleteFile、deleteFolder（删除到回收站 T_XTGL_WDZX_HSZ）、moveDocument（id 移到文件夹 parXh，lx 为 file 或 folder）、
     recoverFile、recoverFolder（id 为回收站序号），在一个事务中由 DocumentFactory 完成，之后重新加载文件夹权限缓存。 --%><%
	String method = request.getParameter("method");
	String id = request.getParameter("id");
	if (method != null && id != null) {
		DocumentFactory factory = DocumentFactory.getInstance();
		Connection connection = new JdbcDAO().getConnection();
		try {
			connection.setAutoCommit(false);
			if ("deleteFile".equals(method)) {
				factory.deleteFile(connection, id);
			} else if ("deleteFolder".equals(method)) {
				factory.deleteFolder(connection, id);
			} else if ("moveDocument".equals(method)) {
				factory.moveDocument(connection, id, request.getParameter("parXh"), request.getParameter("lx"));
			} else if ("recoverFile".equals(method)) {
				factory.recoverFile(connection, id);
			} else if ("recoverFolder".equals(method)) {
				factory.recoverFolder(connection, id);
			}
			connection.commit();
			request.setAttribute("message", "操作成功");
		} catch (Exception e) {
			JdbcDAO.rollback(connection);
			request.setAttribute("message", "操作失败：" + e.getMessage());
		} finally {
			CloseUtils.close(connection);
		}
		DocumentAuthorityFactory.getInstance().reloadFolders();
	}
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>回收站</title>
</head>
<body>
<p id="message"><c:out value="${requestScope.message}"/></p>
<form method="post">
	<select name="method">
		<option value="deleteFile">删除文件</option>
		<option value="deleteFolder">删除文件夹</option>
		<option value="moveDocument">移动</option>
	</select>
	文档 <input name="id">
	类型 <select name="lx"><option value="file">文件</option><option value="folder">文件夹</option></select>
	目标文件夹 <input name="parXh">
	<button>确定</button>
</form>
<fenrito:query sql="SELECT XH, LX, MC, HZM, LJ, SCR, SCSJ FROM T_XTGL_WDZX_HSZ #WHERESTRING# #ORDERSTRING#" paged="false" orderBy="SCSJ" way="desc" var="rows"/>
<table id="rows" border="1">
	<tr><th>名称</th><th>后缀</th><th>路径</th><th>删除人</th><th>删除时间</th><th></th></tr>
	<c:forEach items="${rows}" var="row">
	<tr>
		<td><c:out value="${row.map.MC}"/></td><td><c:out value="${row.map.HZM}"/></td><td><c:out value="${row.map.LJ}"/></td>
		<td><c:out value="${row.map.SCR}"/></td><td>${row.map.SCSJ}</td>
		<td><form method="post"><input type="hidden" name="method" value="${row.map.LX == '1' ? 'recoverFolder' : 'recoverFile'}">
			<input type="hidden" name="id" value="${row.map.XH}"><button>还原</button></form></td>
	</tr>
	</c:forEach>
</table>
</body>
</html>
