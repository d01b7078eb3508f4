<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.fenrito.com/tags/util" prefix="fenrito" %>
<%@ taglib uri="http://java.pageoffice.cn" prefix="po" %>
<%-- PageOffice Word 在线编辑页：type 打开方式（N 新建模板、E 编辑、S 填写并提交数据、L 载入、R 只读、W 填数），
     template / source / name 为模板、书签定义源文件和生成的文档（pageoffice/template、source、file），
     dataResult 为填入数据区域的数据（请求/会话属性名）。控件由 PageOffice 的 PageOfficeCtrl 标签输出
     （需浏览器端插件和 poserver.do）。 --%>
<!DOCTYPE html>
<html>
<head><title>在线编辑</title></head>
<body>
<form id="poForm" method="post">
<fenrito:pageWord type="${empty param.type ? 'E' : param.type}" template="${param.template}" source="${param.source}"
	name="${param.name}" service="${param.service}" dataResult="${param.dataResult}" savefile="true" tagId="pageOfficeCtrl"/>
<po:PageOfficeCtrl id="pageOfficeCtrl"/>
</form>
</body>
</html>
