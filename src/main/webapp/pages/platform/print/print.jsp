<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ page import="java.io.File,java.util.HashMap,java.util.List,java.util.Map,org.apache.commons.beanutils.DynaBean,org.apache.commons.fileupload.FileItem,org.apache.commons.fileupload.disk.DiskFileItemFactory,org.apache.commons.fileupload.servlet.ServletFileUpload,org.apache.commons.io.FilenameUtils,org.apache.commons.lang.StringEscapeUtils,com.fenrito.platform.print.service.PrintService,com.fenrito.platform.print.service.PrintUtil,com.fenrito.platform.util.BeanUtils,com.fenrito.platform.util.dao.FormBeanDAO" %>
<%-- Word 打印（print.service）：模板文件放在 web 根的 print/WordModel/ 下。
     上传（multipart：MBBH 模板编号、template Word 模板文件）把模板存入 print/WordModel/ 后登记；
     action=register：按文件名 MBMC 登记模板及其书签（PrintService.saveDymb，T_XTGL_PRINT_MBB、T_XTGL_PRINT_SQB），并给出模板编号 MBBH；
     action=print：取业务表 table 中主键 key 等于 id 的记录，按模板编号 mbbh 的文本书签（书签名或去掉 _序号 后的名称为列名）填值，
     由打印工具（pages/platform/print/config/Tool.exe）生成 Word 文件发给浏览器（PrintUtil.exportFile，preview=true 时在浏览器中打开）。
     书签的格式与取数语句在 bookmarkForm.jsp 维护。 --%>
<%
	PrintService service = new PrintService();
	PrintUtil util = new PrintUtil();
	String action = request.getParameter("action");
	String mbmc = request.getParameter("MBMC"), mbbh = request.getParameter("MBBH");
	FileItem template = null;
	String message = "";
	if (ServletFileUpload.isMultipartContent(request)) {
		action = "register";
		for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
			if (!item.isFormField()) {
				template = item;
				mbmc = FilenameUtils.getName(item.getName());
			} else if ("MBBH".equals(item.getFieldName())) {
				mbbh = item.getString("UTF-8");
			}
		}
	}
	if ("register".equals(action)) {
		if (service.valMbbh(mbbh)) {
			message = "模板编号已存在!";
		} else if (mbmc == null || mbmc.lastIndexOf('.') < 0) {
			message = "请选择 Word 模板文件!";
		} else {
			if (template != null && !service.isExist("MBMC", mbmc)) {
				File file = new File(util.getModelDir() + mbmc);
				file.getParentFile().mkdirs();
				template.write(file);
			}
			String mbxh = service.saveDymb(util.getModelDir() + mbmc);
			if (mbxh == null) {
				message = "模板已登记!";
			} else {
				Map<String, Object> mbb = new HashMap<String, Object>();
				mbb.put("XH", mbxh);
				mbb.put("MBBH", mbbh);
				new FormBeanDAO().update(null, "T_XTGL_PRINT_MBB", mbb);
				message = "模板已登记：" + mbxh;
			}
		}
	} else if ("print".equals(action)) {
		mbbh = request.getParameter("mbbh");
		DynaBean mbb = service.getInfo("T_XTGL_PRINT_MBB", "MBBH", mbbh);
		DynaBean record = service.getInfo(request.getParameter("table"), request.getParameter("key"), request.getParameter("id"));
		if (mbb == null || record == null) {
			message = "没有找到模板或业务记录!";
		} else {
			StringBuilder xml = new StringBuilder("<print template=\"" + StringEscapeUtils.escapeXml(util.getModelDir() + BeanUtils.getString(mbb, "MBMC")) + "\">");
			List<DynaBean> marks = service.getSqzd(mbbh);
			for (int i = 0; marks != null && i < marks.size(); i++) {
				String sqmc = BeanUtils.getString(marks.get(i), "SQMC");
				String column = record.getDynaClass().getDynaProperty(sqmc.toUpperCase()) == null && sqmc.contains("_") ? sqmc.substring(0, sqmc.lastIndexOf("_")) : sqmc;
				if (record.getDynaClass().getDynaProperty(column.toUpperCase()) != null) {
					xml.append("<bookmark name=\"" + StringEscapeUtils.escapeXml(sqmc) + "\">" + StringEscapeUtils.escapeXml(BeanUtils.getString(record, column)) + "</bookmark>");
				}
			}
			xml.append("</print>");
			String scgs = BeanUtils.getString(mbb, "SCGS");
			out.clear();
			util.exportFile(response, xml.toString(), util.getExportDir() + util.getOutputPath() + BeanUtils.getString(mbb, "SCMC") + "." + scgs, scgs, request.getParameter("preview"));
			return;
		}
	}
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Word 打印</title>
</head>
<body>
<h2>Word 打印</h2>
<p id="message"><%= StringEscapeUtils.escapeHtml(message) %></p>
<form method="post" enctype="multipart/form-data">
	Word 模板 <input type="file" name="template"> 模板编号 <input name="MBBH"> <button>上传并登记模板</button>
</form>
<form method="post">
	<input type="hidden" name="action" value="print">
	模板编号 <input name="mbbh"> 业务表 <input name="table"> 主键列 <input name="key"> 主键值 <input name="id">
	<label><input type="checkbox" name="preview" value="true">在浏览器中打开</label> <button>打印</button>
</form>
</body>
</html>
