<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://www.fenrito.com/tags/util" prefix="fenrito" %>
<%@ taglib uri="http://java.pageoffice.cn" prefix="po" %>
<%-- 文档编辑页（PowerDocumentEditTag 转来）：请求参数 id、modeType 及各按钮开关，请求属性 filePath、title、
     refJsFile、userDefineBtn、parameter。用 PageOffice 打开 filePath（相对站点根；直接打开本页时为参数 name）指向的文档。 --%>
<!DOCTYPE html>
<html>
<head><title>${empty title ? '文档编辑' : title}</title>
<c:if test="${not empty refJsFile}"><script type="text/javascript" src="${pageContext.request.contextPath}${refJsFile}"></script></c:if>
</head>
<body>
<form id="poForm" method="post">
<input type="hidden" name="documentId" value="${param.id}"/>
<input type="hidden" name="parameter" value="${parameter}"/>
<fenrito:pageWord type="${param.modeType == 'R' ? 'R' : 'E'}" name="${empty filePath ? param.name : filePath}" savefile="${param.showSaveBtn != 'false'}" tagId="pageOfficeCtrl"/>
<po:PageOfficeCtrl id="pageOfficeCtrl"/>
</form>
</body>
</html>
