<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- 业务流程定义总览：Struts 动作 /workflow/maintTWorkflowYwlcdy.do?method=selected&topage=index 的 index 页面，表单 tWorkflowYwlcdyForm 的属性 bean 为 TWorkflowYwlcdy --%>
<c:set var="b" value="${requestScope.tWorkflowYwlcdyForm.map.bean}"/>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<c:set var="id" value="${fn:escapeXml(b.lcbh)}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>业务流程定义</title>
</head>
<body>
<h2>业务流程定义：${fn:escapeXml(b.lcmc)}</h2>
<p>${fn:escapeXml(requestScope.ACTION_MESSAGE)}</p>
<table border="1" cellspacing="0" cellpadding="3">
	<tr><th>流程编号</th><td>${id}</td><th>业务类型</th><td>${fn:escapeXml(b.ywlx)}</td></tr>
	<tr><th>流程模块</th><td>${fn:escapeXml(b.lcmk)}</td><th>所属系统</th><td>${fn:escapeXml(b.ssxt)}</td></tr>
	<tr><th>期限</th><td>${fn:escapeXml(b.lcqx)} ${fn:escapeXml(b.qxdw)}</td><th>有效</th><td>${fn:escapeXml(b.sfyx)}</td></tr>
	<tr><th>流程实现类</th><td colspan="3">${fn:escapeXml(b.lcsxl)}</td></tr>
	<tr><th>启动页面</th><td colspan="3">${fn:escapeXml(b.qdym)}</td></tr>
	<tr><th>业务录入页面</th><td colspan="3">${fn:escapeXml(b.ywlrym)}</td></tr>
</table>
<ul>
	<li><a href="${ctx}/workflow/maintTWorkflowYwlcdy.do?method=selected&amp;bean.lcbh=${id}">修改流程定义</a></li>
	<li><a href="${ctx}/workflow/maintTWorkflowLcbzdy.do?method=init&amp;bean.lcbh=${id}">步骤定义</a></li>
	<li><a href="${ctx}/workflow/maintTWorkflowBzyfbzgx.do?method=init">步骤前后关系</a></li>
	<li><a href="${ctx}/workflow/maintTWorkflowQdqx.do?method=init&amp;bean.lcbh=${id}">启动权限</a></li>
	<li><a href="${ctx}/workflow/maintTWorkflowTzcl.do?method=init">提醒设置</a></li>
	<li><a href="${ctx}/workflow/maintTWorkflowClrdy.do?method=init">处理人定义</a></li>
	<li><a href="${ctx}/workflow/maintTWorkflowYhz.do?method=init">流程用户组</a></li>
	<li><a href="${ctx}/platform/workflow/definition/workflowdefinecontroller/toWorkflowDefine?lcbh=${id}">流程设计</a></li>
	<li><a href="${ctx}/platform/workflow/definition/workflowdefinecontroller/workflowconfig?lcbh=${id}">流程配置</a></li>
</ul>
</body>
</html>
