<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据源</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>数据源</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>数据源名称：<span id="xh"><c:out value="${XH}"/></span></p>
<pre id="cur"></pre>
<script>
var XH = document.getElementById('xh').textContent;
if (XH) { postJson('%(c)s/query', {XH: XH}, function (r) { show('cur', r); }); }
</script>
<script>
// The page sends the database password as the server expects it: Base64 of the text, AES/ECB/PKCS5 with the key
// shared with AESHelper, Base64 again. ECB is built from single-block AES-CBC with a zero IV (Web Crypto).
var AES_KEY = 'FenritoPlatform!';
function b64(bytes) { var s = ''; bytes.forEach(function (b) { s += String.fromCharCode(b); }); return btoa(s); }
async function aesEncrypt(text) {
  var plain = new TextEncoder().encode(btoa(unescape(encodeURIComponent(text))));
  var pad = 16 - plain.length % 16, data = new Uint8Array(plain.length + pad);
  data.set(plain); data.fill(pad, plain.length);
  var key = await crypto.subtle.importKey('raw', new TextEncoder().encode(AES_KEY), {name: 'AES-CBC'}, false, ['encrypt']);
  var out = new Uint8Array(data.length);
  for (var i = 0; i < data.length; i += 16) {
    var block = await crypto.subtle.encrypt({name: 'AES-CBC', iv: new Uint8Array(16)}, key, data.slice(i, i + 16));
    out.set(new Uint8Array(block).slice(0, 16), i);
  }
  return b64(out);
}
function sendSystem(url, form, out) {
  var o = formData(form);
  aesEncrypt(o.SJKMM || '').then(function (pw) {
    o.SJKMM = pw;
    if (url.indexOf('conntest') >= 0) { o.dbinfo = {ip: o.ip, port: o.port, dbname: o.dbname}; o.oldXh = o.oldXh || ''; }
    postJson(url, o, function (r) { show(out, r); });
  });
  return false;
}
</script>
<h2>连接测试</h2>
<form onsubmit="return sendSystem('/platform/datamonitor/systemmanage/systemcontroller/conntest', this, 'out')">
  数据源名称 <input name="XH" value="<c:out value='${XH}'/>" placeholder="jdbc/..." required> <input type="hidden" name="oldXh" value="<c:out value='${XH}'/>">
  数据库类型 <select name="SJKLX"><option>MYSQL</option><option>ORACLE</option><option>SQLSERVER</option><option>POSTGRESQL</option><option>DM</option></select>
  驱动 <input name="SJKQD" value="com.mysql.jdbc.Driver"> 地址 <input name="ip" value="localhost" size="10"> 端口 <input name="port" value="3306" size="5">
  库名 <input name="dbname" size="10"> 用户 <input name="SJKYHM" size="10"> 密码 <input name="SJKMM" type="password" size="10"> <button>测试</button>
</form>
<h2>保存</h2>
<form onsubmit="return sendSystem('/platform/datamonitor/systemmanage/systemcontroller/savesystem', this, 'out')">
  数据源名称 <input name="XH" value="<c:out value='${XH}'/>" placeholder="jdbc/..." required> 系统名称 <input name="XTMC" required> 系统类型 <input name="XTLX" size="8">
  数据库类型 <select name="SJKLX"><option>MYSQL</option><option>ORACLE</option><option>SQLSERVER</option><option>POSTGRESQL</option><option>DM</option></select>
  驱动 <input name="SJKQD" value="com.mysql.jdbc.Driver"> 连接地址 <input name="URI" size="50" required> 用户 <input name="SJKYHM" size="10">
  密码 <input name="SJKMM" type="password" size="10"> 是否有效 <select name="SFYX"><option value="1">是</option><option value="0">否</option></select> 说明 <input name="XTMS">
  <button>保存</button>
</form>
<pre id="out"></pre>
<p><a href="${pageContext.request.contextPath}/platform/datamonitor/systemmanage/systemcontroller/systemmanage">返回</a></p>
</body>
</html>
