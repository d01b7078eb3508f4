<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.fenrito.com/tags/util" prefix="fenrito" %>
<%-- SOAOffice Word 在线编辑页：type 打开方式（N 新建模板、E 编辑模板、S 填写并提交数据、L 载入、R 只读），
     template 模板文件（soaOffice/template），source 书签定义所在的源文件（soaOffice/source/名称.xml），
     name 生成的文档（soaOffice/file），service 保存后回调的业务类（ISaveOfficeBusinessService），
     dataResult 填入书签的数据（请求/会话属性名）。控件的设置由 SOAOfficeCtrl.webOpen 写入页面。 --%>
<!DOCTYPE html>
<html>
<head><title>在线编辑</title></head>
<body>
<form id="soaForm" method="post">
<fenrito:soaWord type="${empty param.type ? 'L' : param.type}" template="${param.template}" source="${param.source}"
	name="${param.name}" service="${param.service}" dataResult="${param.dataResult}" savefile="true" backupPath="backup"/>
</form>
</body>
</html>
