<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>示例首页</title></head>
<body>
<h1>示例首页</h1>
<p><a href="${pageContext.request.contextPath}/platform/home/homecontroller/defaulthomepage">首页</a></p>
<h2>示例用户与流程</h2>
<ul>
  <li><a href="basegrid">示例用户列表（查询、删除）</a></li>
  <li><a href="baseadd">新增示例用户</a></li>
  <li><a href="workflow/DEMO">示例用户审批流程（发起）</a></li>
  <li><a href="dataimport">数据导入</a> / <a href="dataexport">数据导出</a> / <a href="importexcel4sheets">多页签导入</a></li>
  <li><a href="${pageContext.request.contextPath}/platform/workflow/workbench/workbenchcontroller/underwaymain">工作台（待办）</a></li>
</ul>
<h2>组件示例</h2>
<ul>
  <li><a href="demoformedit">表单</a> <a href="input">输入框</a> <a href="textarea">多行文本</a> <a href="validate">校验</a> <a href="datepicker">日期</a> <a href="spell">拼音</a></li>
  <li><a href="dict">字典</a> <a href="commoncode">公共代码</a> <a href="codeset">数据集合</a> <a href="uiselect">下拉选择</a> <a href="autofill">联动</a> <a href="industry">行业类型</a> <a href="region">左右分栏</a></li>
  <li><a href="dialog">对话框</a> <a href="dropbtn">下拉按钮</a> <a href="buttons">按钮</a> <a href="tab">页签</a> <a href="ztree">树</a> <a href="viewpage">查看页</a> <a href="asyncrequest">异步请求</a></li>
  <li><a href="grid">表格</a> <a href="definegrid">自定义表格</a> <a href="pagination">分页</a> <a href="frozencolgrid">冻结列</a> <a href="gridedit">表格编辑</a> <a href="gridandeditpage">表格与编辑页</a></li>
  <li><a href="gridgridedit">表格-表格编辑</a> <a href="grideditgrid">表格编辑-表格</a> <a href="gridgridtab">表格-表格页签</a> <a href="gridtabgrid">表格-页签表格</a> <a href="gridopengrid">表格-弹出表格</a></li>
  <li><a href="dataselect">数据下钻</a> <a href="dynamicdataselect">动态数据选择</a> <a href="simplefile">文件上传</a> <a href="imagefile">图片上传</a> <a href="pageoffice">在线文档</a></li>
</ul>
</body>
</html>
