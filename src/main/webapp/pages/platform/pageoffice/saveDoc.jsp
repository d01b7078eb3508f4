<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="com.fenrito.platform.util.pageoffice.PageOfficeSaveFileHandler" %><%--
	PageOffice 保存页（po.file.save.url）：PageOffice 客户端提交的文档（及 S 类型的数据区域）由
	PageOfficeSaveFileHandler 保存：file_save_type、po_model_type、file_path、file_name、file_backup_path、
	value_key、template_service、source_name 为编辑页的隐藏域。 --%><%
	PageOfficeSaveFileHandler handler = new PageOfficeSaveFileHandler(request, response);
	handler.save();
	handler.close();
%>
