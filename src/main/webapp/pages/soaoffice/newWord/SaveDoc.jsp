<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="com.fenrito.platform.util.soaoffice.SoaOfficeSaveFileHandler,SOAOfficeX.WordRequest" %><%--
	SOAOffice 保存页（soa.save.file.url）：控件以 multipart 提交文档（文件部分）、页面隐藏域（file_path、file_name、
	value_key、source_name、template_service、file_backup_path）和数据区域（DataRegion.名称）。
	saveSubmit=true：只校验并暂存数据区域（按 source_name 对应的书签定义），其余：备份原文件后保存文档，再按
	template_service 回调业务处理。结果以文本返回给控件。 --%><%
	SoaOfficeSaveFileHandler handler = new SoaOfficeSaveFileHandler(request, response);
	handler.setWordRequest(new WordRequest(request, response));
	String message;
	if ("true".equals(request.getParameter("saveSubmit"))) {
		handler.saveDoc();
		message = handler.isValidate() ? "<ul>" + handler.getErrorMesasge() + "</ul>" : "数据保存成功";
	} else {
		String path = handler.getSaveFilePath();
		if (handler.FileName == null || !handler.saveToFile(path + handler.FileName)) {
			response.setStatus(400);
			message = "没有收到要保存的文档";
		} else {
			message = handler.isValidate() ? "<ul>" + handler.getErrorMesasge() + "</ul>" : "文档保存成功";
		}
	}
	out.print(message);
%>