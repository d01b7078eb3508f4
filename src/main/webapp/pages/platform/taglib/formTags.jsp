<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.fenrito.com/tags/form" prefix="form" %>
<%-- fenrito-form.tld 中没有其他页面使用的标签：多选框 mcheckbox。collection 为系统代码缓存的键
     （代码集编号加机构号，缺省 XB1001）；选中值写入隐藏域 values（逗号分隔）。 --%>
<jsp:useBean id="checked" class="java.util.HashMap" scope="request"/>
<c:set target="${checked}" property="values" value="${param.values}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>多选框</title>
</head>
<body>
<h2>多选框</h2>
<form method="get">
<p>代码 <input name="collection" value="${empty param.collection ? 'XB1001' : param.collection}"></p>
<p>选择 <form:mcheckbox name="checked" property="values" collection="${empty param.collection ? 'XB1001' : param.collection}"/></p>
<p><button>提交</button></p>
</form>
<script type="text/javascript">
function clickMCheckbox(box, name, separator) {
	var values = [], boxes = box.parentNode.getElementsByTagName('input');
	for (var i = 0; i < boxes.length; i++) {
		if (boxes[i].type == 'checkbox' && boxes[i].checked) values.push(boxes[i].value);
	}
	document.getElementById(name).value = values.join(separator);
}
</script>
</body>
</html>
