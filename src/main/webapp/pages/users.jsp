<%@ page contentType="text/xml;charset=UTF-8" pageEncoding="UTF-8"
	import="java.util.*,java.sql.Types,org.apache.commons.beanutils.DynaBean,com.fenrito.platform.util.dao.JdbcDAO,com.fenrito.platform.util.helper.QueryHelper,com.fenrito.platform.util.DateUtils" %><%--
	人员库同步（RMSSyncServlet 转来，/users/list[/日期]）：有效用户列表；date（yyyy-MM-dd 或 yyyyMMdd）给出时只列出该日以后修改或新建的用户。 --%><%!
	static String x(Object v) {
		if (v == null) return "";
		String s = v.toString();
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
%><%
	String date = request.getParameter("date");
	QueryHelper query = new QueryHelper("SELECT YHID, XTZH, YHMC, BMBH, YHZW, YHSJ, BGDH, XB, SFYX, ORGID, PXH, CJSJ, XGSJ FROM T_ADMIN_RMS_YH WHERE SFYX = '1'");
	if (date != null && date.trim().length() > 0) {
		Date since = DateUtils.parseDate(date.trim().replaceAll("^(\\d{4})(\\d{2})(\\d{2})$", "$1-$2-$3"), "yyyy-MM-dd");
		query.appendHql(" AND IFNULL(XGSJ, CJSJ) >= ?");
		query.addParameter(Types.DATE, since);
	}
	query.appendHql(" ORDER BY PXH, YHID");
	List<DynaBean> users = new JdbcDAO().getListValue(null, query);
%><?xml version="1.0" encoding="UTF-8"?>
<users count="<%= users.size() %>"<% if (date != null) { %> date="<%= x(date) %>"<% } %>>
<% for (DynaBean u : users) { %>	<user id="<%= x(u.get("YHID")) %>" account="<%= x(u.get("XTZH")) %>" name="<%= x(u.get("YHMC")) %>" department="<%= x(u.get("BMBH")) %>" job="<%= x(u.get("YHZW")) %>" mobile="<%= x(u.get("YHSJ")) %>" telephone="<%= x(u.get("BGDH")) %>" sex="<%= x(u.get("XB")) %>" orgId="<%= x(u.get("ORGID")) %>" order="<%= x(u.get("PXH")) %>"/>
<% } %></users>
