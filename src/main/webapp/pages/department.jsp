<%@ page contentType="text/xml;charset=UTF-8" pageEncoding="UTF-8"
	import="java.sql.Types,org.apache.commons.beanutils.DynaBean,com.fenrito.platform.util.dao.JdbcDAO,com.fenrito.platform.util.helper.QueryHelper" %><%--
	人员库同步（RMSSyncServlet 转来，/departments/部门编号）：一个部门；不存在时返回 404。 --%><%!
	static String x(Object v) {
		if (v == null) return "";
		String s = v.toString();
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
%><%
	QueryHelper query = new QueryHelper("SELECT ZZBH, ZZJC, ZZQC, SJZZXH, ZZDH, SFYX, PYJX FROM T_ADMIN_RMS_ZZJG WHERE ZZBH = ?");
	query.addParameter(Types.VARCHAR, request.getParameter("id"));
	DynaBean d = new JdbcDAO().getSingleRow(null, query);
	if (d == null) {
		response.sendError(404);
		return;
	}
%><?xml version="1.0" encoding="UTF-8"?>
<department id="<%= x(d.get("ZZBH")) %>" name="<%= x(d.get("ZZJC")) %>" fullName="<%= x(d.get("ZZQC")) %>" parent="<%= x(d.get("SJZZXH")) %>" code="<%= x(d.get("ZZDH")) %>" valid="<%= x(d.get("SFYX")) %>" spell="<%= x(d.get("PYJX")) %>"/>
