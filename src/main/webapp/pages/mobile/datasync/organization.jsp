<%@ page contentType="text/xml;charset=UTF-8" pageEncoding="UTF-8"
	import="com.fenrito.mobile.server.datasync.DataSyncHelper,com.fenrito.platform.util.dao.JdbcDAO,com.fenrito.platform.util.dao.JdbcResultSet,com.fenrito.platform.util.helper.NamedQueryHelper,java.text.SimpleDateFormat,java.util.Date"%><%--
  移动服务 DATASYNC_REQUEST，table=T_ADMIN_RMS_ZZJG：下发有效的组织机构（数据块之间以分隔符分开）
--%><%
	JdbcResultSet rs = new JdbcDAO().loadListValue(null, new NamedQueryHelper("SELECT ZZBH, ZZJC, ZZQC, SJZZXH, PXH FROM T_ADMIN_RMS_ZZJG WHERE SFYX = '1' ORDER BY PXH"));
	try {
		DataSyncHelper helper = new DataSyncHelper("T_ADMIN_RMS_ZZJG");
		helper.setJdbcResultSet(rs);
		helper.setResponseTime(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		helper.addField("ZZBH", true);
		helper.addField("ZZJC");
		helper.addField("ZZQC");
		helper.addField("SJZZXH");
		helper.addField("PXH", "INTEGER");
		int length = helper.calculate();
		for (int i = 0; i < length; i++) {
			if (i > 0) {
				out.print(helper.getSeparator());
			}
			out.print(helper.render());
		}
	} finally {
		rs.release();
	}
%>
