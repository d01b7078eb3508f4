<%@ page contentType="text/xml;charset=UTF-8" pageEncoding="UTF-8"
	import="java.sql.Types,org.apache.commons.beanutils.DynaBean,com.fenrito.platform.util.dao.JdbcDAO,com.fenrito.platform.util.helper.QueryHelper" %><%--
	人员库同步（RMSSyncServlet 转来，/users/用户ID）：一个用户；不存在时返回 404。 --%><%!
	static String x(Object v) {
		if (v == null) return "";
		String s = v.toString();
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
%><%
	QueryHelper query = new QueryHelper("SELECT YHID, XTZH, YHMC, BMBH, YHZW, YHSJ, BGDH, XB, SFYX, ORGID, PXH FROM T_ADMIN_RMS_YH WHERE YHID = ?");
	query.addParameter(Types.VARCHAR, request.getParameter("id"));
	DynaBean u = new JdbcDAO().getSingleRow(null, query);
	if (u == null) {
		response.sendError(404);
		return;
	}
%><?xml version="1.0" encoding="UTF-8"?>
<user id="<%= x(u.get("YHID")) %>" account="<%= x(u.get("XTZH")) %>" name="<%= x(u.get("YHMC")) %>" department="<%= x(u.get("BMBH")) %>" job="<%= x(u.get("YHZW")) %>" mobile="<%= x(u.get("YHSJ")) %>" telephone="<%= x(u.get("BGDH")) %>" sex="<%= x(u.get("XB")) %>" valid="<%= x(u.get("SFYX")) %>" orgId="<%= x(u.get("ORGID")) %>" order="<%= x(u.get("PXH")) %>"/>
