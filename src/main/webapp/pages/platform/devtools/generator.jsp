<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%-- 生成页面使用的通用增删改：/platform/devtools/generator.do，method=ajaxInsert|ajaxUpdate|ajaxDelete，
     表单属性 bean.databaseTableName（表名）、bean.databaseTablePk（主键，逗号分隔）、bean.databaseTablePkSeq（主键生成规则，
     为空或 generate 时生成唯一编号）、bean.databaseJndi（数据源），其余 bean.列名 为要保存的列值。返回 JSON。 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>通用增删改</title>
</head>
<body>
<h2>通用增删改</h2>
<form method="post" action="${pageContext.request.contextPath}/platform/devtools/generator.do">
<p>表名 <input name="bean.databaseTableName"> 主键 <input name="bean.databaseTablePk"> 主键规则 <input name="bean.databaseTablePkSeq"> 数据源 <input name="bean.databaseJndi"></p>
<p>列名 <input id="c1" onchange="document.getElementById('v1').name='bean.'+this.value"> 值 <input id="v1"></p>
<p>列名 <input id="c2" onchange="document.getElementById('v2').name='bean.'+this.value"> 值 <input id="v2"></p>
<p>列名 <input id="c3" onchange="document.getElementById('v3').name='bean.'+this.value"> 值 <input id="v3"></p>
<button name="method" value="ajaxInsert">新增</button>
<button name="method" value="ajaxUpdate">修改</button>
<button name="method" value="ajaxDelete">删除</button>
</form>
</body>
</html>
