<%@ page contentType="text/xml;charset=UTF-8" pageEncoding="UTF-8"
	import="java.util.*,java.sql.Types,org.apache.commons.beanutils.DynaBean,com.fenrito.platform.util.dao.JdbcDAO,com.fenrito.platform.util.helper.QueryHelper,com.fenrito.platform.util.DateUtils" %><%--
	人员库同步（RMSSyncServlet 转来，/departments/list[/日期]）：有效部门列表；date（yyyy-MM-dd 或 yyyyMMdd）给出时只列出该日以后修改或新建的部门。 --%><%!
	static String x(Object v) {
		if (v == null) return "";
		String s = v.toString();
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
%><%
	String date = request.getParameter("date");
	QueryHelper query = new QueryHelper("SELECT ZZBH, ZZJC, ZZQC, SJZZXH, ZZDH, SFYX, PYJX, CJSJ, XGSJ FROM T_ADMIN_RMS_ZZJG WHERE SFYX = '1'");
	if (date != null && date.trim().length() > 0) {
		Date since = DateUtils.parseDate(date.trim().replaceAll("^(\\d{4})(\\d{2})(\\d{2})$", "$1-$2-$3"), "yyyy-MM-dd");
		query.appendHql(" AND IFNULL(XGSJ, CJSJ) >= ?");
		query.addParameter(Types.DATE, since);
	}
	query.appendHql(" ORDER BY ZZBH");
	List<DynaBean> depts = new JdbcDAO().getListValue(null, query);
%><?xml version="1.0" encoding="UTF-8"?>
<departments count="<%= depts.size() %>"<% if (date != null) { %> date="<%= x(date) %>"<% } %>>
<% for (DynaBean d : depts) { %>	<department id="<%= x(d.get("ZZBH")) %>" name="<%= x(d.get("ZZJC")) %>" fullName="<%= x(d.get("ZZQC")) %>" parent="<%= x(d.get("SJZZXH")) %>" code="<%= x(d.get("ZZDH")) %>" spell="<%= x(d.get("PYJX")) %>"/>
<% } %></departments>
