<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/functions" prefix="fn" %>
<%@ taglib uri="http://www.fenrito.com/tags/util" prefix="fenrito" %>
<%-- 标准语句选择页（PowerPageWordTag 的“添加标准语句”）：subject 为代码集编号（PO_BZYJ），bookName 为要插入的书签；
     选中的语句插回打开本页的编辑页（window.opener.insertContent(书签, 语句)）。 --%>
<!DOCTYPE html>
<html>
<head><title>标准语句</title></head>
<body>
<form onsubmit="return false;">
<fenrito:bselect id="statement" name="statement" dmjbh="${param.subject}"/>
<input type="button" value="插入" onclick="if (window.opener &amp;&amp; window.opener.insertContent) { window.opener.insertContent('${fn:escapeXml(param.bookName)}', document.getElementById('statement').options[document.getElementById('statement').selectedIndex].text); } window.close();"/>
</form>
</body>
</html>
