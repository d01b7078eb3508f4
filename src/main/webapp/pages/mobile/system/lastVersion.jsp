<%@ page contentType="text/plain;charset=UTF-8" pageEncoding="UTF-8"
	import="com.fenrito.platform.util.dao.JdbcDAO,com.fenrito.platform.util.helper.QueryHelper,com.fenrito.platform.util.BeanUtils,org.apache.commons.beanutils.DynaBean,net.sf.json.JSONObject,java.text.SimpleDateFormat"%><%--
  移动服务 QUERY_LAST_VERSION_INFO：最新发布的客户端版本（T_EMOP_FBBBXX 中创建时间最晚的一条），JSON 输出；没有发布版本时输出 {}
--%><%
	DynaBean bean = new JdbcDAO().getSingleRow(null, new QueryHelper("SELECT XH, BBMC, BBH, BBDX, BZ, XZCS, XZDZ, CJSJ FROM T_EMOP_FBBBXX ORDER BY CJSJ DESC"));
	JSONObject json = new JSONObject();
	if (bean != null) {
		json.put("XH", BeanUtils.getString(bean, "XH"));
		json.put("BBMC", BeanUtils.getString(bean, "BBMC"));
		json.put("BBH", BeanUtils.getString(bean, "BBH"));
		json.put("BBDX", BeanUtils.getString(bean, "BBDX"));
		json.put("BZ", BeanUtils.getString(bean, "BZ"));
		json.put("XZCS", BeanUtils.getString(bean, "XZCS"));
		json.put("XZDZ", BeanUtils.getString(bean, "XZDZ"));
		java.util.Date cjsj = BeanUtils.getDateValue(bean, "CJSJ");
		json.put("CJSJ", cjsj == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cjsj));
	}
	out.print(json.toString());
%>
