<%@ page contentType="application/json;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.*,net.sf.json.JSONObject,org.apache.commons.lang.StringEscapeUtils,com.fenrito.platform.dynaform.entity.CommonCode,com.fenrito.platform.dynaform.element.*,com.fenrito.platform.dynaform.form.*" %>
<%--
  动态表单下拉框级联（SelectElement 生成的脚本调用）：method=getChildren，formId 为表单版本ID，columnName 为被级联的字段名，
  parentValue 为上级下拉框的取值。返回 {"result":"<option…>"}，取不到表单或字段时返回 {"result":"fail","message":"…"}。
  被级联下拉框的选项按其父代码（parentValue）等于上级取值筛选。
--%>
<%
	JSONObject json = new JSONObject();
	String formId = request.getParameter("formId");
	String columnName = request.getParameter("columnName");
	String parentValue = request.getParameter("parentValue");
	IForm form = formId == null ? null : FormFactory.getInstance().getForm(formId);
	SelectElement child = null;
	if (form != null && "getChildren".equals(request.getParameter("method"))) {
		for (IElement e : form.getContainsElementList()) {
			if (e instanceof SelectElement && e.getColumn() != null && e.getColumn().getName() != null
					&& e.getColumn().getName().equalsIgnoreCase(columnName)) {
				child = (SelectElement) e;
				break;
			}
		}
	}
	if (child == null) {
		json.put("result", "fail");
		json.put("message", "没有找到表单[" + formId + "]中字段[" + columnName + "]的下拉框");
	} else {
		List<CommonCode> codes;
		if (child.getSubject() != null && child.getSubject().length() > 0) {
			codes = FormFactory.getInstance().getCodesByCache(child.getJndi(), child.getSubject());
		} else if (child.getSql() != null && child.getSql().length() > 0) {
			codes = FormFactory.getInstance().getCodesBySql(child.getJndi(), child.getSql());
		} else {
			codes = FormFactory.getInstance().getCodesByAssign(child.getChildsList());
		}
		StringBuilder options = new StringBuilder("<option value=''></option>");
		if (codes != null) {
			for (CommonCode code : codes) {
				if (parentValue == null || parentValue.equals(code.getParentValue())) {
					options.append("<option value='").append(StringEscapeUtils.escapeHtml(code.getValue())).append("'>")
							.append(StringEscapeUtils.escapeHtml(code.getLable())).append("</option>");
				}
			}
		}
		json.put("result", options.toString());
	}
	out.print(json.toString());
%>
