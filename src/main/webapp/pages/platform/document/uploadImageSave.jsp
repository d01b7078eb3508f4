<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="com.fenrito.platform.document.DocumentFactory"%><%--
  保存 uploadImage.jsp 提交的图片（多部分表单：id、type、folderId、canOperate、flag 和图片文件），
  由 DocumentFactory.uploadImage 存入文档中心并转回 uploadImage.jsp
--%><%
	DocumentFactory.getInstance().uploadImage(request, response);
%>
