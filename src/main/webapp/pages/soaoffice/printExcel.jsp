<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://www.fenrito.com/tags/util" prefix="fenrito" %>
<%-- 列表导出为 Excel（PowerExportTag 转来）：请求属性 DATAINFO_SESSION_FLAG 为列表数据的变量名，fieldsvar 为会话中
     导出字段（ExcelFieldModel）的键，url 为 Excel 模板，startRows/startClos 起始行列，isEdit 是否可编辑，
     sheetName、reportName 工作表和标题。用 SOAOffice 控件打开（本机为 stubs/java 中的替身）。 --%>
<!DOCTYPE html>
<html>
<head><title>${empty reportName ? '导出列表' : reportName}</title></head>
<body>
<fenrito:soaExcel dataResult="${DATAINFO_SESSION_FLAG}" fieldsProperies="${fieldsvar}" path="${url}"
	startRows="${startRows}" startClos="${startClos}" edit="${isEdit}" sheetName="${sheetName}" reportName="${reportName}"/>
</body>
</html>
