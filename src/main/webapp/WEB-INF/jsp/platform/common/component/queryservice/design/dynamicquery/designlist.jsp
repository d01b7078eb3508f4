<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>列表配置</title>
<%@ include file="/WEB-INF/jsp/platform/login/plainjs.jspf" %>
<%@ include file="/WEB-INF/jsp/platform/system/plainform.jspf" %>
</head>
<body>
<h1>列表配置</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<p>列表配置（PZLB，JSON）：targeDatatType 为 sql 时 targetData.select 写“列 FROM 表”，where 写条件，可用 orderBy、groupBy；
  条件中 &#35;{yhid}、&#35;{bmbh}、&#35;{orgid}、&#35;{sjqx} 取当前用户，其他 &#35;{名称} 取查询页地址参数。columns 为显示的列。</p>
<form onsubmit="return send('/common/component/queryservice/design/controller/dynamicquerycontroller/saveformconfig', this, 'out')">
  配置序号（修改时填） <input name="XH"> 名称 <input name="MC" required> 编号 <input name="BH"> 类型 <input name="LX" value="list" size="6">
  数据源 <input name="dataSource" placeholder="jdbc/default"><br>
  列表配置<br><textarea name="PZLB" rows="10" cols="100" required>{"targeDatatType":"sql","targetData":{"select":"YHID, YHMC, BMBH FROM T_ADMIN_RMS_YH","where":"SFYX = '1'","orderBy":"PXH"},"isPageable":true,"isShowTitle":true,"titleName":"用户","idField":"YHID","pageSize":10,"columns":[{"name":"YHID","displayName":"账号","index":1},{"name":"YHMC","displayName":"姓名","index":2}],"buttons":[]}</textarea><br>
  查询条件配置（PZCX）<br><textarea name="PZCX" rows="3" cols="100">[]</textarea><br>
  <button>保存</button>
</form>
<pre id="out"></pre>
<h2>SQL 的列 / 表的列 / 数据源</h2>
<form onsubmit="return send('/common/component/queryservice/design/controller/dynamicquerycontroller/dynamicqueryforsql', this, 'cols')">SQL <input name="sql" size="60" placeholder="SELECT ... FROM ..."> 分组 <input name="group" value=""> 数据源 <input name="dataSource"> <button>列</button></form>
<form onsubmit="return send('/common/component/queryservice/design/controller/dynamicquerycontroller/getcloumninfo', this, 'cols')">表名 <input name="TABLE_NAME" required> 数据源 <input name="dataSource"> <button>表字段</button></form>
<button onclick="postJson('/common/component/queryservice/design/controller/dynamicquerycontroller/getdatasources', {}, function(r){show('cols', r);})">数据源列表</button>
<pre id="cols"></pre>
<p><a href="${pageContext.request.contextPath}/common/component/queryservice/design/controller/dynamicquerycontroller/dynamicquerypage">返回</a></p>
</body>
</html>
