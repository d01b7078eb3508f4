<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.fenrito.platform.v3.util.bgls.TComnBglsService" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%-- 移动端生成页面的通用增删改（005 GeneratorAction）：/platform/mobile/devtools/generator.do，method=ajaxInsert|ajaxUpdate|ajaxDelete，
     表单属性 bean.databaseTableName（表名）、bean.databaseTablePk（主键，逗号分隔）、bean.databaseTablePkSeq（主键生成规则）、
     bean.databaseJndi（数据源），其余 bean.列名 为列值。bean.changeLog=true（或设置 data_change_control=true）时把变化的字段
     记入变更履历 T_COMN_BGLS（bean.PCBH 批次号；bean.BGZT=ZB 只记履历、暂不写业务表）。返回 JSON。
     本页参数 applyPcbh=批次号：把该批次暂存的变更写入业务表（TComnBglsService.updateChangeDataToReal）。 --%>
<%
	String applyPcbh = request.getParameter("applyPcbh");
	if (applyPcbh != null && applyPcbh.length() > 0) {
		TComnBglsService.updateChangeDataToReal(applyPcbh, null);
		request.setAttribute("applied", applyPcbh);
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>通用增删改（变更履历）</title>
</head>
<body>
<h2>通用增删改（变更履历）</h2>
<c:if test="${not empty applied}"><p id="applied">批次 <c:out value="${applied}"/> 的变更已写入业务表</p></c:if>
<form method="post" action="${pageContext.request.contextPath}/platform/mobile/devtools/generator.do">
<p>表名 <input name="bean.databaseTableName"> 主键 <input name="bean.databaseTablePk"> 主键规则 <input name="bean.databaseTablePkSeq"> 数据源 <input name="bean.databaseJndi"></p>
<p>记录变更 <input name="bean.changeLog" value="true"> 批次号 <input name="bean.PCBH"> 变更状态（ZB 暂存） <input name="bean.BGZT"></p>
<p>列名 <input id="c1" onchange="document.getElementById('v1').name='bean.'+this.value"> 值 <input id="v1"></p>
<p>列名 <input id="c2" onchange="document.getElementById('v2').name='bean.'+this.value"> 值 <input id="v2"></p>
<p>列名 <input id="c3" onchange="document.getElementById('v3').name='bean.'+this.value"> 值 <input id="v3"></p>
<button name="method" value="ajaxInsert">新增</button>
<button name="method" value="ajaxUpdate">修改</button>
<button name="method" value="ajaxDelete">删除</button>
</form>
<h3>应用暂存的变更</h3>
<form method="post"><p>批次号 <input name="applyPcbh"> <button>写入业务表</button></p></form>
</body>
</html>
