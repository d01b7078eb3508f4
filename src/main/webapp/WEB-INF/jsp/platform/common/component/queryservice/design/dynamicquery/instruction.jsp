<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>配置说明</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>配置说明</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>位置：<c:out value="${anchor}"/></p>
<ul>
<li>列表配置 PZLB：targeDatatType（sql / table / view）、targetData（select、where、groupBy、orderBy）、isPageable、pageSize、idField、titleName、
 columns（name、displayName、index、display：{type: USER / DEPT / CODE …}）、buttons、customQueryService（自定义查询服务 Bean）。</li>
<li>SQL 参数：&#35;{yhid} &#35;{bmbh} &#35;{orgid} &#35;{sjqx} 为当前用户；其他 &#35;{名称} 取查询页地址参数。</li>
<li>查询条件：executeQuery.conditions 为 [{logic, column, operate, value, bracketStart, bracketEnd, dateType}]。</li>
<li>脚本 JB、样式 YS、页头 TBXX、页尾 WBXX 随查询页输出。</li>
</ul>
</body>
</html>
