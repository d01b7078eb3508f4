<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.fenrito.com/tags/form" prefix="form" %>
<%-- 定时任务定义（T_QUARTZ_JOB_RECORD）：表单提交到 FormAction，JobRecordProcessor 为新任务生成任务名与分组（未启用），
     修改时更新调度器中的任务，参数 argsKey/argsValue 存为任务数据，新增、修改记入任务操作日志。编辑已有任务：
     wryForm.do?method=show&pagePath=本页&JOB_NAME=…&GROUP_NAME=…；启动、停止、删除在 /ajax scheduler.service.AjaxService。 --%>
<form:config table="T_QUARTZ_JOB_RECORD" processer="com.fenrito.platform.scheduler.service.JobRecordProcessor"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>定时任务</title>
</head>
<body>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<form:form action="/platform/demo/wryForm.do" method="post">
	<input type="hidden" name="pagePath" value="/pages/platform/scheduler/jobForm.jsp">
	<input type="hidden" name="method" value="save">
	任务名 <input name="JOB_NAME" value="${requestScope.FORM_RESULT.data.JOB_NAME}" readonly>（新增时为空，自动生成）<br>
	分组 <input name="GROUP_NAME" value="${requestScope.FORM_RESULT.data.GROUP_NAME}" readonly><br>
	任务名称 <input name="JOB_REAL_NAME" value="${requestScope.FORM_RESULT.data.JOB_REAL_NAME}"><br>
	任务类 <input name="JOB_CLASS_NAME" value="${requestScope.FORM_RESULT.data.JOB_CLASS_NAME}"><br>
	时间表达式 <input name="CRON" value="${requestScope.FORM_RESULT.data.CRON}"><br>
	任务类型 <input name="JOB_TYPE" value="${requestScope.FORM_RESULT.data.JOB_TYPE}"><br>
	描述 <input name="JOB_DESC" value="${requestScope.FORM_RESULT.data.JOB_DESC}"><br>
	脚本 <textarea name="JOB_SCRIPT">${requestScope.FORM_RESULT.data.JOB_SCRIPT}</textarea><br>
	任务数据 <c:forEach items="${requestScope.DATA_MAP}" var="e">${e.key}=${e.value} </c:forEach><br>
	参数 <input name="argsKey"> = <input name="argsValue"><br>
	<button>保存</button>
</form:form>
</body>
</html>
