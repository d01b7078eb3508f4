<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.fenrito.com/tags/mvc" prefix="mvc" %>
<%-- 示例：污染源信息（T_WRY_JBXX）的表格录入。tableInfo 登记本页的数据表，表格各行以 formItems（tableInfo 与 data 行）
     提交到 /ajax 的子表服务（SUBLIST_SUBMIT=true，methodName=ajaxInsert），编号为空时自动生成。 --%>
<mvc:tableInfo table="T_WRY_JBXX" pk="WRYBH"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>污染源信息（表格录入）</title>
</head>
<body>
<h2>污染源信息（表格录入）</h2>
<form method="post" action="${pageContext.request.contextPath}/ajax" onsubmit="return rows(this)">
	<input type="hidden" name="SUBLIST_SUBMIT" value="true">
	<input type="hidden" name="methodName" value="ajaxInsert">
	<input type="hidden" name="formItems">
	<table id="grid" border="1" cellspacing="0" cellpadding="3">
		<tr><th>名称</th><th>联系人</th><th>联系电话</th></tr>
		<c:forEach begin="1" end="3"><tr><td><input name="WRYMC"></td><td><input name="LXR"></td><td><input name="LXDH"></td></tr></c:forEach>
	</table>
	<button>保存</button>
</form>
<script>
function rows(f) {
	var data = [];
	for (var i = 0; i < f.WRYMC.length; i++) {
		if (f.WRYMC[i].value) {
			data.push({rowIndex: String(i), WRYBH: "", WRYMC: f.WRYMC[i].value, LXR: f.LXR[i].value, LXDH: f.LXDH[i].value});
		}
	}
	f.formItems.value = JSON.stringify({tableInfo: ${requestScope.tableInfo}, data: data});
	return true;
}
</script>
<p><a href="${pageContext.request.contextPath}/pages/platform/demo/wryForm.jsp">污染源信息</a></p>
</body>
</html>
