<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.fenrito.com/tags/form" prefix="form" %>
<%-- 文档中心文件夹（T_XTGL_WDZX_WJJ）：表单提交到 FormAction（platform/document/form.do）。CreateFolderProcessor 在新增后
     生成文件夹路径和目录、写入文件夹权限（T_XTGL_WDZX_WJJQX），修改后更新权限；查看时把权限放在 wjjqxBean 中。
     权限参数：所有用户 syyh*、创建者 *（cj 创建、sz 上传、ck 查看、xz 下载、xd 编辑、sc 删除、yd 移动、ecfq 二次分发），sjqx 同步父级权限。 --%>
<form:config table="T_XTGL_WDZX_WJJ" processer="com.fenrito.platform.document.service.CreateFolderProcessor">
	<form:keyGenerate column="XH" type="generate"/>
</form:config>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>文件夹</title>
</head>
<body>
<p id="message">${requestScope.PAGE_MESSAGE}</p>
<c:set var="data" value="${requestScope.FORM_RESULT.data}"/>
<c:set var="qx" value="${requestScope.wjjqxBean.map}"/>
<form:form action="/platform/document/form.do" method="post">
	<input type="hidden" name="pagePath" value="/pages/platform/document/folderForm.jsp">
	<input type="hidden" name="method" value="save">
	<input type="hidden" name="XH" value="${data.XH}">
	文件夹名称 <input name="WJJMC" value="${data.WJJMC}"><br>
	上级文件夹 <input name="SJWJJXH" value="${empty data.SJWJJXH ? 'ROOT' : data.SJWJJXH}"><br>
	排序号 <input name="PXH" value="${data.PXH}"><br>
	是否受控 <input name="SFSK" value="${empty data.SFSK ? '0' : data.SFSK}"><br>
	备注 <input name="BZ" value="${data.BZ}"><br>
	<c:forTokens var="q" items="cj,sz,ck,xz,xd,sc,yd,ecfq" delims=",">
		${q}：所有用户 <input type="checkbox" name="syyh${q}" value="1" ${qx['SYYH'.concat(q.toUpperCase())] == '1' ? 'checked' : ''}>
		创建者 <input type="checkbox" name="${q}" value="1" ${qx[q.toUpperCase()] == '1' ? 'checked' : ''}><br>
	</c:forTokens>
	同步父级权限 <input type="checkbox" name="sjqx" value="1" ${qx.SJQX == '1' ? 'checked' : ''}><br>
	<button>保存</button>
</form:form>
</body>
</html>
