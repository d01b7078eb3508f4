/*
 * Builds the browse page for a configured dynamic query, and serves its data and its Excel export.
 * anlisy loads the stored ConfigVO for an xh through getConfig and works on a copy of it. It lets
 * the optional authority render context adjust that copy, then concatenates an AngularJS-bound
 * HTML fragment (title, buttons, query bar, grid header, row template, pager, footer) into
 * htmlContent. query and getExcelData both reparse the list config JSON's targetData into a map of
 * SQL parts and pass it to dataHandle. dataHandle builds conditions, merges parameters, starts
 * paging and runs either a data-source DAO or a named ICustomQueryService, then formats the
 * returned rows. Both callers wrap the rows and the collected code format in PlatformPageInfo.
 */
package com.fenrito.platform.common.component.queryservice.analysis.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.github.pagehelper.PageInfo;
import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.platform.common.base.BaseService;
import com.fenrito.platform.common.component.datahelper.DataHelper;
import com.fenrito.platform.common.component.excel.mode.ExcelTempleteVO;
import com.fenrito.platform.common.component.excel.service.IExcelService;
import com.fenrito.platform.common.component.excel.service.IExcelTempleteService;
import com.fenrito.platform.common.component.queryservice.analysis.dao.IAnalysisDAO;
import com.fenrito.platform.common.component.queryservice.analysis.exception.AnalysisException;
import com.fenrito.platform.common.component.queryservice.analysis.service.IAnalysisService;
import com.fenrito.platform.common.component.queryservice.analysis.service.ICustomQueryService;
import com.fenrito.platform.common.component.queryservice.authoritycontrol.DynamicQueryAuthorityRenderContext;
import com.fenrito.platform.common.component.queryservice.design.service.IDynamicQueryService;
import com.fenrito.platform.common.component.queryservice.model.ButtonConfigVO;
import com.fenrito.platform.common.component.queryservice.model.ColumnConfigVO;
import com.fenrito.platform.common.component.queryservice.model.ColumnDisplayConfigVO;
import com.fenrito.platform.common.component.queryservice.model.ConfigVO;
import com.fenrito.platform.common.component.queryservice.model.ExecuteQueryVO;
import com.fenrito.platform.common.component.queryservice.model.ListConfigVO;
import com.fenrito.platform.common.component.queryservice.model.QueryConditionVO;
import com.fenrito.platform.common.framext.mybatits.PlatformPageInfo;
import com.fenrito.platform.common.utils.CollectionUtils;
import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.StringUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.common.utils.helper.JsonHelper;
import com.fenrito.platform.common.utils.helper.UserHelper;
import com.fenrito.platform.rms.user.mode.UserVO;
import com.fenrito.platform.system.commoncode.model.CodeFormatRelationVO;
import com.fenrito.platform.system.commoncode.model.NewCommonCodeFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 浏览界面
 */
@Service("AnalysisServiceImpl")
public class AnalysisServiceImpl extends BaseService implements IAnalysisService,IExcelService,IExcelTempleteService  {
	/**
	 * Column type markers compared with ColumnConfigVO.getType(). Any type starting with "#" is
	 * left out of the export field list built in anlisy. #XNL columns appear only in the header
	 * and never produce a body cell. #CZL selects the operation-button cell rendering.
	 */
	private static final String COLUMN_TYPE_XZAN = "#XZAN";//选择列
	private static final String COLUMN_TYPE_XH = "#XH";//序号列
	private static final String COLUMN_TYPE_XNL = "#XNL";//虚拟列
	private static final String COLUMN_TYPE_CZL = "#CZL";

	/**
	 * Source of the stored query configurations that getConfig looks up by xh.
	 */
	@Autowired
	private IDynamicQueryService disignService;

	/**
	 * Optional dependency: when no such bean exists the field stays null, and both anlisy and
	 * dataHandle skip their authority rendering step.
	 */
	@Autowired(required = false)
	DynamicQueryAuthorityRenderContext authorityRenderContext;

	/**
	 * Throws AnalysisException when no config is stored for xh, so callers can use the result
	 * without a null check.
	 */
	@Override
	public ConfigVO getConfig(String xh) throws AnalysisException {
		ConfigVO config = disignService.findQueryConfigByXh(xh);
		if (null == config) {
			throw new AnalysisException(
					"动态查询异常：获取动态查询配置信息失败，序号为：" + xh);
		}
		return config;
	}

	/**
	 * 解析脚本，返回html代码片段
	 */
	@Override
	public ConfigVO anlisy(Map<String, Object> data) throws AnalysisException {
		// A new ConfigVO is filled field by field, and the list config is deep-cloned. The code
		// below calls setDataIndex on columns, and this keeps those writes off the object that
		// getConfig returned.
		ConfigVO configVO = new ConfigVO();
		// anlisy reads the key "XH" in upper case, while query, getExcelData and getExcelTemplete
		// read "xh".
		String xh = MapUtils.getString(data, "XH");//序号
		configVO.setXh(xh);
		try {
			ConfigVO configCache = getConfig(xh);
			configVO.setQueryConfigJson(configCache.getQueryConfigJson());
			configVO.setListConfigJson(configCache.getListConfigJson());
			configVO.setListConfig(configCache.getListConfig().deepClone());
			configVO.setPageFooterHtml(configCache.getPageFooterHtml());
			configVO.setPageHeaderHtml(configCache.getPageHeaderHtml());
			configVO.setStyle(configCache.getStyle());
			configVO.setJavascript(configCache.getJavascript());
			configVO.setType(configCache.getType());
			configVO.setName(configCache.getName());
			
			configVO = configVO.deepClone();
			
			//渲染权限控制
			if(authorityRenderContext != null){
				// The renderer's return value replaces configVO, so the HTML below is built from
				// whatever the renderer left in the config.
				configVO = authorityRenderContext.render(data, configVO);
			}
			
			ListConfigVO listConfig = configVO.getListConfig();
			List<ColumnConfigVO> columnConfigs;
			Iterator<ColumnConfigVO> columnConfigVOList;
			Iterator<ButtonConfigVO> btnIterator;
			StringBuilder pageHtml = new StringBuilder(3000);//html页面构造
			// Every Angular expression below addresses the grid as grid_<xh>. For xh "A1" the
			// controller is DynaQueryController_A1 and the grid object is grid_A1, so xh must be
			// usable inside a JavaScript identifier.
			pageHtml.append("<div class=\"container-full\" ng-controller=\"DynaQueryController_" + xh + "\">");
			
			//模块标题头区域，如果配置了按钮，就使用标题头区域
			if(listConfig.getButtons().size() > 0){
				StringBuilder pageHeaderHtml = new StringBuilder(500);//header html构造
				pageHeaderHtml.append("<div class=\"edit-header\">")
				  .append("<div class=\"col-xs-4 edit-title\">")
				  .append("<span ng-if=\"" + listConfig.getIsShowTitle() + "\"><i class=\"icon\"></i> " 
				  			+"<i>" + listConfig.getTitleName() + "</i></span>")
				  .append("</div></div>");


				pageHtml.append(pageHeaderHtml);//拼接header html
			}
			
			//模块内容区域
			pageHtml.append("<div id=\"page_body_content_" + xh +"\" class=\"edit-body main-box\" style=\"padding: 0; margin-right: 0\">");
			// The configured page header HTML is inserted as is, without escaping.
			if(StringUtils.isNotEmpty(configVO.getPageHeaderHtml())){
				pageHtml.append("<div id=\"page_body_content_header_" + xh + "\" style=\"width:100%;\">")
				        .append(configVO.getPageHeaderHtml()).append("</div>");
			}
			//按钮区域
			StringBuilder buttonHtml = new StringBuilder(3000);//按钮html构造
			buttonHtml.append("<div id=\"body_button_" + xh + "\" style=\"margin-bottom: -15px;\">")
			.append("<div class=\"edit-btn-box\" ng-class=\"{'relativeClass': isDefaultSearch}\" style=\"padding-top:15px;\">")
			.append("<div ng-class=\"{'topClass': !isDefaultSearch}\" style=\"position: absolute;right: 0; z-index: 4;\">");
			// Buttons are ordered by ascending index. A non-numeric index makes Integer.valueOf
			// throw, and the outer catch turns that into an AnalysisException. The drop-button
			// loop below reads listConfig.getButtons() rather than lstBtns.
			List<ButtonConfigVO> lstBtns = CollectionUtil.sort(listConfig.getButtons(),new Comparator<ButtonConfigVO>() {
				@Override
				public int compare(ButtonConfigVO o1,
						ButtonConfigVO o2) {
					return  Integer.valueOf(o1.getIndex()).compareTo(Integer.valueOf(o2.getIndex()));
				}
			});

			for(btnIterator = lstBtns.iterator(); btnIterator.hasNext();) {
				ButtonConfigVO button = btnIterator.next();
				// Only "normal" buttons become toolbar buttons. Each one is shown only while
				// grid_<xh>.gridApi.controll.displayControll(key) is true and the grid is not
				// read-only.
				if ("normal".equals(button.getType())) {
					buttonHtml.append("<button key=\"" +button.getKey() +"\" type=\"button\" ng-click='" + button.getFunction() + "' "
							+ "ng-if=\"grid_" + xh + ".gridApi.controll.displayControll('"+button.getKey()+"') && !grid_" + xh + ".readOnly\"");
					if(StringUtils.isNotEmpty(button.getBtnId())){
						buttonHtml.append(" bt-auth-id ='").append(button.getBtnId()).append("' ");
					}
					buttonHtml.append(" ng-hide='").append(StringUtils.isEmpty(button.getNghide())?"":button.getNghide()).append("' ");
					// A button without its own ngdisabled expression gets the request's isView
					// value as its ng-disabled expression. A view-mode request therefore disables
					// every normal button that has no rule of its own.
					buttonHtml.append(" ng-disabled='").append(StringUtils.isEmpty(button.getNgdisabled())?MapUtils.getString(data, "isView"):button.getNgdisabled()).append("' ");
					if(StringUtils.isNotEmpty(button.getStyle())) {
						buttonHtml.append(" style=\"" + button.getStyle() + "\"");
					}
					// A configured className is added after the base "btn btn-default btn-sm"
					// classes; otherwise the class "default" is used.
					if(StringUtils.isNotEmpty(button.getClassName())) {
						buttonHtml.append(" class=\"btn btn-default btn-sm " + button.getClassName() + "\"");
					} else {
						buttonHtml.append(" class=\"btn btn-default btn-sm default\"");
					}
					
					buttonHtml.append(">").append(button.getDisplayName()).append("</button>");
				}
			}
			
			// Stays true until the first "drop" button opens the shared "more" dropdown, then
			// turns false. All later drop buttons become li items in that one menu. A false value
			// after the loop means the ul and div must be closed.
			boolean isContainDropBtn = true;
			for(int i = 0; i < listConfig.getButtons().size(); i++) { 
				ButtonConfigVO button = listConfig.getButtons().get(i);
				if("drop".equals(button.getType())) {
					if (isContainDropBtn) {
						buttonHtml.append("<div class=\"btn-group\" uib-dropdown uib-dropdown-toggle is-open=\"gridDropComp.isopen\"")
						.append(" ng-mouseenter=\"gridDropComp.isopen = true\" ng-mouseleave=\"gridDropComp.isopen = false\">")
								.append("<button type=\"button\" class=\"btn btn-default handle btn-sm\">更&nbsp;多<span class=\"caret\"></span></button>")
								.append("<ul class=\"dropdown-menu\">");
						isContainDropBtn = false;
					}
					// Drop items use the same displayControll check as normal buttons but no
					// read-only check, and they carry no ng-disabled, ng-hide or auth id.
					buttonHtml.append("<li key=\""+button.getKey()+"\" ng-click='" + button.getFunction()  +"' "
							+ "ng-if=\"grid_" + xh + ".gridApi.controll.displayControll('"+button.getKey()+"')\"><a href=\"javascript: void(0);\">"
							+ button.getDisplayName() + "</a></li>");
				}
			}
			//存在下拉按钮时闭合下拉菜单
			if (!isContainDropBtn) {
				buttonHtml.append("</ul>").append("</div>");
			}
			
			//列配置
			if(StringUtils.isNotEmpty(listConfig.getGridDropCompColumnIsShow()) && (listConfig.getGridDropCompColumnIsShow().equals("1") //1或者true都能展示
					|| listConfig.getGridDropCompColumnIsShow().equals("true"))) { 
				
				buttonHtml.append("<div  class=\"btn-group\" uib-dropdown uib-dropdown-toggle is-open=\"gridDropCompColumn.isopen\"")
				.append(" ng-mouseenter=\"gridDropCompColumn.isopen = true\" ng-mouseleave=\"gridDropCompColumn.isopen = false\">")
				.append("<button type=\"button\" class=\"btn btn-default handle btn-sm glyphicon glyphicon-th-list\" style='min-width: 50px;'><span class=\"caret\"></span></button>")
				.append("<ul class=\"dropdown-menu\">");
				buttonHtml.append("<li ng-repeat='column in columns'  ng-click='selectGridColumn(column,$index,$event)'>"
								+ "<span><input class='magic-checkbox' ng-model='column.isChecked' type='checkbox' name='{{$index}}_checkbox' id='{{column.name}}' value='{{column.displayName}}'/>")
								.append(" <label style='padding-top: 8px;' for='{{column.name}}'>{{column.displayName}}</label></span>"
								+ "</li>");
				buttonHtml.append("</ul>").append("</div>");
			}
			// Closes the three divs opened for the button bar, and adds the hidden multi-file
			// input that the page's uploader binds to.
			buttonHtml.append("</div></div></div>")
			.append(" <input id='fileSelect' type='file' nv-file-select uploader='uploader' style='display:none;' multiple/>");
			
			pageHtml.append(buttonHtml);
			
			// The advanced query bar is rendered only when a query configuration JSON exists.
			if (StringUtils.isNotEmpty(configVO.getQueryConfigJson())) {
				pageHtml.append("<div id=\"body_searchbar_" + xh+ "\" >").append("<pt-adv-query query-option=\"grid_" + xh + ".queryOptions\"></pt-adv-query>").append("</div>");
			}
			//表格区域
			pageHtml.append("<div class=\"col-md-12\" style=\"padding: 0;\" name=\"validateForm\">");
			pageHtml.append("<form id=\"validateForm\" class=\"pt-border-line form-horizontal\" role=\"form\" novalidate name=\"validateForm\" edit-table-son>");
			
			//表格表头
			columnConfigs = listConfig.getColumns();
			
			// Header cells are emitted in ascending index order. The same list is re-sorted by
			// dataIndex after the header loop.
			columnConfigs = CollectionUtil.sort(columnConfigs, new Comparator<ColumnConfigVO>() {
				@Override
				public int compare(ColumnConfigVO o1,
						ColumnConfigVO o2) {
					return  Integer.valueOf(o1.getIndex()).compareTo(Integer.valueOf(o2.getIndex()));
				}
			});
			
			int actualColumns = 0;
			StringBuffer theadHtml = new StringBuffer();
			//表头最外层div
			theadHtml.append("<thead>");
			
			//获取需要导出的字段
			String exportFilds = "";
			// Collects the names of typed columns whose type does not start with "#", e.g.
			// "name,age". A null type is skipped, and exportFilds stays unset when no column
			// qualifies.
			for (ColumnConfigVO columnConfigVO : columnConfigs) {
				if(columnConfigVO.getType() != null && !columnConfigVO.getType().startsWith("#")){
					exportFilds += columnConfigVO.getName() + ",";
				}
			}
			
			if(exportFilds.endsWith(",")){
				exportFilds = exportFilds.substring(0, exportFilds.length()-1);
				configVO.setExportFilds(exportFilds);
			}
			
				
			// actualColumns is the number of leaf columns, i.e. every non-#XNL column. A header
			// row is closed once the summed colspans reach it. Example: A, V(#XNL, colspan 2), B,
			// C, D gives actualColumns 4, and A + V + B = 4 fills the first row.
			for (ColumnConfigVO columnConfigVO : columnConfigs) {
				if (!COLUMN_TYPE_XNL.equals(columnConfigVO.getType())) //去除虚拟列 
					++actualColumns;
			}
			
			// Header layout state. tr is the current header row, dataIndexBase records every
			// dataIndex already assigned, and xnls holds the colspans of #XNL columns in the order
			// they appear. index counts #XNL groups consumed on row 2, and count is the number of
			// sub-columns left in the current group.
			int rowColumns = 0;//记录实际每行有多少列
			int dataIndex = 0;//记录列加载的位置索引
			Map<Integer,String> dataIndexBase = new LinkedHashMap<Integer, String>();//数据源加载索引基础值缓存
			List<Integer> xnls = new ArrayList<Integer>();//虚拟列
			int tr = 1;//记录表格行数
			int index = 0;//记录虚拟列索引
			int count = 0;
			for (columnConfigVOList = columnConfigs.iterator(); columnConfigVOList.hasNext();) {
				ColumnConfigVO columnConfigVO = columnConfigVOList.next();
				//行头
				if(rowColumns==0){
					theadHtml.append("<tr>"); 
				}
				// Only the second header row is remapped. At the start of each #XNL group,
				// dataIndex is reset to getMinDataIndexBase and count takes the group's colspan
				// from xnls. In the A,V,B,C,D example, row 1 assigns A=1, V=3, B=4, and
				// getMinDataIndexBase({1,3,4}) returns 1. C therefore gets 2 and D gets 3, which
				// places them under V.
				if (tr == 2) {// 由于是行所以tr = 2就代表了只加载第二行的数据
					if (count == 0) {//第二行第一个数据源索引开始的基础值
						dataIndex = getMinDataIndexBase(dataIndexBase);
						count = xnls.get(index);
						index++;
					}
					count--;//当前虚拟列剩余子列数
				}
				// dataIndex grows by colspan, so a column's dataIndex is the position of its last
				// leaf. Every value is recorded in dataIndexBase for the row-2 base lookup.
				rowColumns+=columnConfigVO.getColspan();
				dataIndex += columnConfigVO.getColspan();
				columnConfigVO.setDataIndex(dataIndex);
				dataIndexBase.put(dataIndex, null);
				//换行
				if(rowColumns >= actualColumns){
					rowColumns = 0;
					tr++;//加载行++
				}
				//列头
				if(columnConfigVO.getIsOrder()){
					theadHtml.append("<th class=\"center thead-").append(columnConfigVO.getName()).append("\" ")
					.append(" ng-click=\"grid_" + xh + ".gridEvent._sortChange('"+columnConfigVO.getName()+"');\"");
					
				} else {
					theadHtml.append("<th class=\"center thead-").append(columnConfigVO.getName()).append("\" ");
				}
				
				// Spanning cells are vertically centred. The style attribute is the same whether
				// or not rowspan is emitted.
				if(columnConfigVO.getRowspan() > 1) {
					theadHtml.append("rowspan=\"").append(columnConfigVO.getRowspan()).append("\" ");
					theadHtml.append("style=\"vertical-align: middle; cursor: pointer;   \"");//如果有多行，跨行的话列中间对齐居中
				}else {
					theadHtml.append("style=\"vertical-align: middle; cursor: pointer;    \"");
				}
				
				if(columnConfigVO.getColspan() > 1) {
					theadHtml.append("colspan=\"").append(columnConfigVO.getColspan()).append("\" ");
				}
				
				theadHtml.append("><div class='thead-div' ng-class=\"{'disabled':isView}\" >");
				// A #XZAN header shows a select-all checkbox when the request's "multi" flag is
				// true, and the text 选择 otherwise.
				if (COLUMN_TYPE_XZAN.equals(columnConfigVO.getType())) {//选择
					if (MapUtils.getBoolean(data, "multi")) {//多选
						theadHtml.append("<input ng-disabled=\"!grid_" + xh + ".gridOptions.multiSelect\" class=\"magic-checkbox\" type=\"checkbox\" "
								+ "name=\"editTableSelectAll\" ng-model=\"selectAll.checked\" id=\"editTableSelectAll_" + xh+"\" ng-model=\"editTableSelectAll\" ng-value=\"true\" "
								+ " ng-change=\"grid_" + xh + ".gridEvent.checkAllItem($event)\">").append("<label style=\"margin-top: -28px;\" for=\"editTableSelectAll_" + xh+"\"></label>");
					} else {//单选
						theadHtml.append("选择");
					}
				} else if (COLUMN_TYPE_XH.equals(columnConfigVO.getType())) {	//序号
					if(StringUtils.isNotEmpty(columnConfigVO.getDisplayName())){
						theadHtml.append(columnConfigVO.getDisplayName());
					}else{
						theadHtml.append("序号");
					}
				} else if(COLUMN_TYPE_XNL.equals(columnConfigVO.getType())){
					// Records this #XNL group's colspan so that row 2 knows how many following
					// columns fall under it.
					xnls.add(columnConfigVO.getColspan());
					theadHtml.append(columnConfigVO.getDisplayName());
				} else {//显示列头名，
					theadHtml.append(columnConfigVO.getDisplayName());
					// Sortable columns get two icons. One shows the ASC/DESC arrow while this
					// column is the active orderByName; the other shows the neutral resize icon in
					// every other case.
					if(columnConfigVO.getIsOrder()){//排序列增加显示排序符号
						theadHtml.append("<i ng-show=\"grid_" + xh + ".dataConfig.data.orderByName == '"+columnConfigVO.getName()+"' && grid_" + xh + ".dataConfig.data.orderByType != null\"")
						.append(" class=\"ui-grid-icon-sort-alt-{{grid_" + xh + ".dataConfig.data.orderByType == 'ASC' ? 'down' : 'up'}}\" style=\"margin-left: -10px;\"></i>")
						.append("<i ng-show=\"grid_" + xh + ".dataConfig.data.orderByName != '"+columnConfigVO.getName()+"' || grid_" + xh + ".dataConfig.data.orderByType == null\" class=\"glyphicon glyphicon-resize-vertical\"></i>");
					}
				}
				theadHtml.append("</div></th>"); 
				// Closes the row and the thead once the current row has reached actualColumns
				// leaves.
				if(rowColumns >= actualColumns){
					theadHtml.append("</tr></thead>");
				}
				
			}
			//对列配置进行重新排序，用于表格列加载
			CollectionUtil.sort(columnConfigs, new Comparator<ColumnConfigVO>() {
				@Override
				public int compare(ColumnConfigVO o1,
						ColumnConfigVO o2) {
					return  Integer.valueOf(o1.getDataIndex()).compareTo(Integer.valueOf(o2.getDataIndex()));
				}
			});
			//拼接表头结束
			
			//表格内容区域
			pageHtml.append("<div id=\"grid_tbody_"+ xh +"\" class=\"grid_tbody_noscoll\" style ='overflow: auto;'>");
			pageHtml.append("<table class=\"table pt-edit-table\" id=\"grid_tbody_table_"+ xh +"\" style=\" table-layout:fixed;margin-bottom: -1px; \" >");
            //拼凑colgroup，用于控制表格固定列宽
			StringBuilder sbColGroup = new StringBuilder(200);
			// Emits one col per non-#XNL column in dataIndex order, matching the td cells below
			// one-to-one. A configured width is used with a col-<name> class, and a plain col is
			// used when no width is set.
			sbColGroup.append("<colgroup>");
			for (ColumnConfigVO config : columnConfigs) {
				if(!COLUMN_TYPE_XNL.equals(config.getType())){
					if (StringUtils.isNotEmpty(config.getWidth())) {
						sbColGroup.append("<col class=\"col-").append(config.getName()).append("\" style=\"width:").append(config.getWidth()).append("\" />");						
					} else {
						sbColGroup.append("<col />");
					}
				}
			}
			sbColGroup.append("</colgroup>");
			
			pageHtml.append(sbColGroup);
			
			pageHtml.append(theadHtml);//此处是表头
			pageHtml.append("<tbody>");// 拼接表格中内容
			// Row template repeated over grid_<xh>.gridOptions.data. Both click and double click
			// call _rowSelected with the row and its index.
			pageHtml.append("<tr style='cursor: pointer;' ng-repeat=\"rowdata in grid_" + xh + ".gridOptions.data\" on-finish-render-filters "
					+ "ng-click=\"grid_" + xh + ".gridEvent._rowSelected(rowdata,$index,$event)\" class=\"editTableRows_{{$index}}\" ng-dblclick=\"grid_" + xh + ".gridEvent._rowSelected(rowdata,$index,$event)\">");
			// Counts emitted cells only, because #XNL columns are skipped before the increment. It
			// gives each td its zero-based position for the groupindex attribute.
			int groupIndex = 0;
			for (ColumnConfigVO columncocnfig : columnConfigs) {
				StringBuffer tdHtml = new StringBuffer();
				//虚拟列，不生成td列
				if(COLUMN_TYPE_XNL.equals(columncocnfig.getType())){
					continue;
				}
				
				ColumnDisplayConfigVO display = columncocnfig.getDisplay();
				if(null != display){
					
					// The title binds to rowdata.<name> after every run of CJK Unified Ideographs
					// in the name has been replaced with NOTHAVE. A name made only of such
					// characters becomes rowdata.NOTHAVE. The cell body below still uses the
					// unchanged name.
					tdHtml.append("<td title={{").append("rowdata.").append(columncocnfig.getName().replaceAll("\\p{InCJK Unified Ideographs}+", "NOTHAVE")).append("}}");
					if(StringUtils.isNotEmpty(display.getAlign())){//对其单元格方式
						tdHtml.append(" align=\"" + display.getAlign()  + "\"");
					}
					tdHtml.append(" class=\" tdbody-").append(columncocnfig.getName()).append(" ");
					if(StringUtils.isNotEmpty(display.getClassName())){
						tdHtml.append(display.getClassName() + "\"");
					}else{
						tdHtml.append("\"");
					}
				    // Style precedence: a configured display style is kept, prefixed with
				    // vertical-align. Otherwise the class "gird-td-ellipsis" gets single-line
				    // ellipsis styling. Any other case gets break-all wrapping.
				    if(StringUtils.isNotEmpty(display.getStyle())){
				    	if(StringUtils.isNotEmpty(display.getType()) && "OPERATE_BTN".equals(display.getType())){
				    		tdHtml.append(" style=\"vertical-align: middle;"+ display.getStyle() +"\"");
				    	}else{
				    		tdHtml.append(" style=\"vertical-align: middle;"+ display.getStyle() + "\"");
				    	}
				    }else if(StringUtils.isNotEmpty(display.getClassName()) && "gird-td-ellipsis".equals(display.getClassName())){
				    	if(StringUtils.isNotEmpty(display.getType()) && "OPERATE_BTN".equals(display.getType())){
				    		tdHtml.append(" style=\"vertical-align: middle;overflow: hidden;white-space: nowrap;text-overflow: ellipsis;\"");
				    	}else{
				    		tdHtml.append(" style=\"vertical-align: middle;overflow: hidden;white-space: nowrap;text-overflow: ellipsis;\"");
				    	}
				    }else{
				    	if(StringUtils.isNotEmpty(display.getType()) && "OPERATE_BTN".equals(display.getType())){
				    		tdHtml.append(" style=\"vertical-align: middle;TABLE-LAYOUT:fixed;word-break:break-all;\"");
				    	}else{
				    	   tdHtml.append(" style=\"vertical-align: middle;TABLE-LAYOUT:fixed;word-break:break-all;\"");
				    	}
				    }
				}else {
					// Cells without a display configuration get fixed padding and break-all
					// wrapping, and their title is bound the same way.
					tdHtml.append("<td style=\"vertical-align: middle;TABLE-LAYOUT:fixed;word-break:break-all;padding-left:8px;padding-right:5px;\"");
					tdHtml.append("  title={{").append("rowdata.").append(columncocnfig.getName().replaceAll("\\p{InCJK Unified Ideographs}+", "NOTHAVE")).append("}}");
				}
				//为td附加groupby属性
				String groupBy = columncocnfig.getGroupBy();
				// Grouping metadata lets the client merge cells. It records the grouping field,
				// the cell's position and the row's value of that field.
				if(StringUtils.isNotEmpty(groupBy)) {
					tdHtml.append(" groupfield=\"" + groupBy + "\" groupindex=\"" + groupIndex +"\"");
					//保存groupby字段的值
					tdHtml.append(" groupvalue=\"{{rowdata." + groupBy +"}}\"");
				}
				tdHtml.append(">");
				groupIndex++;
				
				
				Map<String, String> events = columncocnfig.getEvents();
				if(null != events && !events.keySet().isEmpty()){
				   //列增加事件
					 tdHtml.append("<a onclick=\"javascript: void(0);\" style=\"cursor:pointer;\"");
					for (String eventType : events.keySet()) {
						tdHtml.append(" ").append(eventType).append("=").append(events.get(eventType));
					}
					tdHtml.append(">");
				}
				
				// Selection cells use magic-checkbox styling for multi-select requests and
				// magic-radio styling otherwise, both bound to rowdata.checked.
				if (COLUMN_TYPE_XZAN.equals(columncocnfig.getType())) {//选择
					String magicType = "magic-checkbox";
					if (!MapUtils.getBoolean(data, "multi")) {//单选
						magicType = "magic-radio";
					}
					tdHtml.append("<input class=\"").append(magicType).append("\" readonly='readonly' type=\"checkbox\" name=\"{{$index}}_checkbox\" id=\"{{$index}}_checkbox\" ng-model=\"rowdata.checked\" ng-value=\"true\">")
					.append("<label style=\"margin-top: -30px;\" ></label>");
				} else if (COLUMN_TYPE_XH.equals(columncocnfig.getType())) {	//序号
					tdHtml.append("{{rowdata.").append(columncocnfig.getName()).append("}}");
				} else if (COLUMN_TYPE_CZL.equals(columncocnfig.getType())) {	//操作列
					if(null != display){
						String btnContent = display.getContent();
						
						List<Map<String, Object>> objCZL = null;
						if(StringUtils.isNotEmpty(btnContent) && btnContent.startsWith("[") && btnContent.endsWith("]")) {
							objCZL = JsonHelper.jsonArrayString2List(display.getContent());
						}
						
						if(null != objCZL) {
							// Operation buttons are ordered by numeric index, with a missing index
							// counting as 0. Indexes "2", none and "1.5" come out in the order
							// none, 1.5, 2. A non-numeric index throws and ends in
							// AnalysisException.
							objCZL = CollectionUtil.sort(objCZL, new Comparator<Map<String, Object>>() {
								@Override
								public int compare(Map<String, Object> o1,
										Map<String, Object> o2) {
									return Double.compare(o1.get("index") == null ? 0 : Double.parseDouble(o1.get("index").toString()),
											o2.get("index") == null ? 0 : Double.parseDouble(o2.get("index").toString()));
								}
							});
							
							Iterator<Map<String, Object>> objItertor = objCZL.iterator();
							List<Map<String, Object>> colBtnMoreList = new ArrayList<>();
							while (objItertor.hasNext()) {
								
								Map<String, Object> jsonObject = objItertor.next();
								String displayName = jsonObject.get("displayName") == null ? "" : jsonObject.get("displayName").toString();
								// "function" is required: a button without it throws on
								// toString(), and the outer catch turns that into
								// AnalysisException. The other keys default to empty text, and
								// "disabled" defaults to the request's isView.
								String function = jsonObject.get("function").toString();
								String className = jsonObject.get("className") == null ? "" : jsonObject.get("className").toString();
								String style = jsonObject.get("style") == null ? "" : jsonObject.get("style").toString();
								String key = jsonObject.get("key") == null ? "" : jsonObject.get("key").toString();
								String nghide = jsonObject.get("nghide") == null ? "" : jsonObject.get("nghide").toString();
								String ngdisabled = jsonObject.get("disabled") == null ? MapUtils.getString(data, "isView") : jsonObject.get("disabled").toString();
								String btnId = jsonObject.get("btnId") == null ? "" : jsonObject.get("btnId").toString();
								String buttonType = jsonObject.get("buttonType") == null ? "" : jsonObject.get("buttonType").toString();
								// Buttons with buttonType "2" are held back for the hover "more"
								// menu. All others become inline anchors in sorted order.
								if("2".equals(buttonType)) {
									colBtnMoreList.add(jsonObject);
								} else {
									tdHtml.append("<a key=\""+key+"\" onclick=\"javascript: void(0);\" ng-if=\"grid_" + xh + ".gridApi.controll.displayControll('"+key+"')\"");
									if(StringUtils.isNotEmpty(btnId)) {
										tdHtml.append(" bt-auth-id='").append(btnId).append("' ");
									}
									
									tdHtml.append(" ng-hide='").append(StringUtils.isEmpty(nghide)?"":nghide).append("' ");
									String cursor = "pointer";
									String color = "blue";
									// A button counts as disabled only when its disabled value is
									// exactly "true". It is then shown grey with a not-allowed
									// cursor, and its click expression becomes a no-op.
									if(StringUtils.isNotEmpty(ngdisabled) && ngdisabled.equals("true")){
										cursor = "not-allowed";
										color = "#c1c1c1";
										function = "javascript:void(0);";
									}
									if(StringUtils.isNotEmpty(className)) {
										tdHtml.append(" class=\"" + className + "\"");
									}
									tdHtml.append(" style=\"cursor:").append(cursor).append(";color:").append(color).append(";margin-left:10px;");
									
									if(StringUtils.isNotEmpty(style)) {
										tdHtml.append(style);
									}
									tdHtml.append("\"");
									tdHtml.append(" ng-click='" + function + "'>").append(displayName).append("</a>");
								}
							}
							
							// The first deferred button opens the hover container and its ul. The
							// container shows and hides the list through jQuery on mouseover and
							// mouseout.
							boolean colBtnMore = true;//第一个特殊处理
							StringBuffer btnMoreHtml = new StringBuffer();
							for(Map<String, Object> jsonObject : colBtnMoreList) {
								String displayName = jsonObject.get("displayName") == null ? "" : jsonObject.get("displayName").toString();
								String function = jsonObject.get("function").toString();
								String className = jsonObject.get("className") == null ? "" : jsonObject.get("className").toString();
								String style = jsonObject.get("style") == null ? "" : jsonObject.get("style").toString();
								String key = jsonObject.get("key") == null ? "" : jsonObject.get("key").toString();
								String nghide = jsonObject.get("nghide") == null ? "" : jsonObject.get("nghide").toString();
								String ngdisabled = jsonObject.get("disabled") == null ? MapUtils.getString(data, "isView") : jsonObject.get("disabled").toString();
								String btnId = jsonObject.get("btnId") == null ? "" : jsonObject.get("btnId").toString();
								
								if(colBtnMore) {
									btnMoreHtml.append("<div style=\"cursor: pointer;color: blue; margin-left: 10px;float:right;\" onmouseover=\"$(this).find('.colBtnMore').show()\" onMouseOut=\"$(this).find('.colBtnMore').hide()\" >")
									.append("<span>更&nbsp;多<span class=\"caret\"></span></span>")
									.append("<ul class=\"colBtnMore\" style=\"position: absolute; margin-left: -10px;display: none;background: rgb(255, 255, 255);padding: 8px;margin-left: -10px;border: 1px solid rgb(204, 204, 204);\" >");
									colBtnMore = false;
								}
								
								btnMoreHtml.append("<li style=\"border-bottom: 1px solid #ddd;\">")
								.append("<a key=\""+key+"\" onclick=\"javascript: void(0);\" ng-if=\"grid_" + xh + ".gridApi.controll.displayControll('"+key+"')\"");
								if(StringUtils.isNotEmpty(btnId)) btnMoreHtml.append(" bt-auth-id='").append(btnId).append("' ");
								
								btnMoreHtml.append(" ng-hide='").append(StringUtils.isEmpty(nghide)?"":nghide).append("' ");
								
								String cursor = "pointer";
								String color = "blue";
								
								if(StringUtils.isNotEmpty(ngdisabled) && ngdisabled.equals("true")){
									cursor = "not-allowed";
									color = "#c1c1c1";
									function = "javascript:void(0);";
								}
								
								if(StringUtils.isNotEmpty(className)) {
									btnMoreHtml.append(" class=\"" + className + "\"");
								}
								btnMoreHtml.append(" style=\"cursor:").append(cursor).append(";color:").append(color).append(";margin-left:10px;");
								if(StringUtils.isNotEmpty(style)) {
									btnMoreHtml.append(style);
								}
								btnMoreHtml.append("\"");
								
								btnMoreHtml.append(" ng-click='" + function + "'>").append(displayName).append("</a>")
								.append("</li>");
							}
							
							// The container is closed and attached only when at least one deferred
							// button exists, so cells without them get no empty menu.
							if(CollectionUtils.isNotEmpty(colBtnMoreList)) {
								btnMoreHtml.append("</ul>").append("</div>");
								tdHtml.append(btnMoreHtml);
							}
						} else {
							tdHtml.append(display.getContent());
						}
					}
					
				} else {//数据列配置
					
					if(null != display){
						// Data cells: HTML content is inserted raw. DATE and COMMON_CODE cells
						// only bind the field, because dataHandle rewrites date columns and
						// registers COMMON_CODE columns in the code format sent back with the
						// data.
						if("HTML".equals(display.getType())){//HTML自定义
							tdHtml.append(display.getContent());
						} else if ("DATE".equals(display.getType())) {//日期
							tdHtml.append("{{rowdata.").append(columncocnfig.getName()).append("}}");
						} else if ("COMMON_CODE".equals(display.getType())) {//通用代码
							tdHtml.append("{{rowdata.").append(columncocnfig.getName()).append("}}");
						} else if ("XZQY".equals(display.getType())) {//行政区域
							// Region cells append one binding for each key present, in the fixed
							// order SHENG, SHI, QU, JD, with no separator. {"SHENG":"p","QU":"q"}
							// gives {{rowdata.p}}{{rowdata.q}}. Content that is not JSON makes
							// parseObj throw.
							String xzqyConfigString = display.getContent();
							JSONObject xzqyConfigJson = JSONUtil.parseObj(xzqyConfigString);
							if(xzqyConfigJson.containsKey("SHENG")){
								tdHtml.append("{{rowdata.").append(xzqyConfigJson.get("SHENG")).append("}}");
							}
							if(xzqyConfigJson.containsKey("SHI")){
								tdHtml.append("{{rowdata.").append(xzqyConfigJson.get("SHI")).append("}}");
							}
							if(xzqyConfigJson.containsKey("QU")){
								tdHtml.append("{{rowdata.").append(xzqyConfigJson.get("QU")).append("}}");
							}
							if(xzqyConfigJson.containsKey("JD")){
								tdHtml.append("{{rowdata.").append(xzqyConfigJson.get("JD")).append("}}");
							}
						} else if ("OTHER_DATA".equals(display.getType())) {//其他数据，可手动输入
							// Rows flagged isOther show an input bound to the field, and each
							// change calls _otherItemChange. All other rows show the value as
							// text.
							tdHtml.append("<span ng-if=\"!rowdata.isOther\">")
								  .append("{{rowdata.").append(columncocnfig.getName()).append("}}")
								  .append("</span>")
								  .append("<input ng-if=\"rowdata.isOther\" ng-model=\"rowdata." + columncocnfig.getName() + "\" class=\"otherText\"")
								  .append(" placeholder=\"请输入内容\" ng-change=\"grid_" + xh + ".gridEvent._otherItemChange(rowdata)\"");
						} else {//默认
							tdHtml.append("{{rowdata.").append(columncocnfig.getName()).append("}}");
						}
					}else {
						tdHtml.append("{{rowdata.").append(columncocnfig.getName()).append("}}");
					}
				}
				if(null != events && !events.keySet().isEmpty()){
					tdHtml.append("</a>");
				}
				//td结束
				tdHtml.append("</td>");
				pageHtml.append(tdHtml.toString());
			}

			// The empty-data row spans all configured columns minus index, the number of #XNL
			// groups consumed on header row 2. In the example that is 5 − 1 = 4, one per leaf
			// cell.
			pageHtml.append("</tr>")
				    .append("<tr ng-if=\"grid_" + xh + ".page.bigTotalItems == 0\"><td align=\"center\" style=\"vertical-align: middle; color: red;\" colspan=\"" + (listConfig.getColumns().size() - index) + "\">没有查询到数据</td></tr>")
			        .append("</tbody>");
			
			
			pageHtml.append("</table></div>")
			        .append("</form>");
			pageHtml.append("</div>");
			//分页开始
			pageHtml.append("<div id=\"grid_page_" + xh + "\" ng-if=\"grid_" + xh + ".gridOptions.isPageable\">")
			          .append("<div class=\"col-sm-10 col-md-10\" style=\"padding:0;\">")
			          .append("<uib-pagination type=\"iconText\" ng-change=\"grid_" + xh + ".gridEvent._pageChanged()\" ")
			          .append("total-items=\"grid_" + xh + ".page.bigTotalItems\" ng-model=\"grid_" + xh + ".page.currentPage\" ")
			          .append("max-size=\"10\" items-per-page=\"grid_" + xh + ".page.itemsPerPage\" class=\"pagination-sm\" style=\"margin:10px;\" ")
			          .append("boundary-links=\"true\" force-ellipses=\"true\">")
				   	  .append("</uib-pagination>")
				   	  .append("<span class=\"paginationBtn\" style=\"display: block;height: 28px;vertical-align: middle;float: left;overflow: hidden;line-height: 28px;padding: 0\">")
				   	  .append("<button style=\"margin: 0\" type=\"button\" class=\"btn btn-default btn-sm btn-white\" ng-click=\"grid_" + xh + ".gridEvent._refresh()\"><span class=\"glyphicon glyphicon-refresh\"></span></button>")
				   	  .append("</span>")
				   	  .append("<span style=\"display: block;height: 100%;vertical-align: middle;float: left;line-height: 28px\">每页")
				   	  .append("<select style=\"margin: 0;\" ng-change=\"grid_" + xh + ".gridEvent._changeItemsPerPage(grid_" + xh + ".page.selected)\" ")
				   	  .append("ng-model=\"grid_" + xh + ".page.selected\" ng-options=\"x.value as x.name for x in grid_" + xh + ".page.ITEMSPERPAGE\">")
				      .append("</select>")
				      .append("条</span>")
				      .append("</div>")
				      .append("<div class=\"col-sm-2 col-md-2 pagecount\" style=\"text-align:center;padding:0;height:28px;line-height:28px;color:black;\">")
				      .append(" 共 {{ grid_" + xh + ".page.bigTotalItems }} 条")
				      .append("</div>")
			        .append("</div>");
			//分页结束
			
			if(StringUtils.isNotEmpty(configVO.getPageFooterHtml())){
				// The configured footer HTML is inserted as is, inside a full-width float.
				pageHtml.append("<div id=\"page_body_content_footer_" + xh + "\" style=\"float:left;width:100%;\">");
				pageHtml.append(configVO.getPageFooterHtml());
				pageHtml.append("</div>");
			}
			pageHtml.append("</div>").append("</div>");
			// The finished fragment is returned on the copied config. Any failure is logged with
			// xh and rethrown as AnalysisException, including failures from getConfig and the
			// renderer.
			configVO.setHtmlContent(pageHtml.toString());
		} catch (Exception ex) {
			SysLog.error(getClass(), "解析表单" + xh + "异常：", ex);
			throw new AnalysisException(ex);
		}
		
		return configVO;
	}

	/** 
	 * @Description: 数据查询
	 */
	@Override
	public PageInfo<Map<String, Object>> query(Map<String, Object> data) throws AnalysisException {
		// Unlike anlisy, the config key is read in lower case here.
		String xh = MapUtils.getString(data, "xh");
     	ConfigVO configVO = getConfig(xh);//获取配置平台配置的sql
     	String listConfigJson = configVO.getListConfigJson();

     	JSONObject objJSONObject = null;
     	Map<String, Object> result = null;
     	try {
     		// targetData and customQueryService are read from the raw list JSON rather than from
     		// the ListConfigVO. Every targetData value is converted to a String. A missing
     		// targetData throws, and the catch reports that as AnalysisException.
     		objJSONObject = JSONUtil.parseObj(listConfigJson);
         	// Not a copy as in anlisy, so the setters here and the SQL edits in dataHandle and
         	// initExtendParams are made on the object getConfig returned.
         	ListConfigVO listConfig =  configVO.getListConfig();
         	JSONObject targetData = (JSONObject) objJSONObject.get("targetData");
         	Map<String, String> targetDataSqlMap = new LinkedHashMap<String, String>();
         	for (String key : targetData.keySet()) {
         		targetDataSqlMap.put(key, targetData.get(key, String.class));//将配置信息赋值过来，方便后续的处理
			}
         	
         	String customQueryServiceId =  (String) objJSONObject.get("customQueryService");//自定义的方法
         	if(StringUtils.isNotEmpty(customQueryServiceId)){
         		listConfig.setCustomQueryServiceId(customQueryServiceId);
        	}
         	
         	// Runs even when the id is empty, so a config without customQueryService leaves a null
         	// id. dataHandle then uses the DAO unless urlParams names a service.
         	listConfig.setCustomQueryServiceId(customQueryServiceId);
         	listConfig.setTargetDataSQL(targetDataSqlMap);
         	result = dataHandle(data, listConfig, targetDataSqlMap, "pageQuery");
		} catch (Exception ex) {
			SysLog.error(getClass(), "解析表单" + xh + "异常：", ex);
			throw new AnalysisException(ex);
		}
     	
     	// result is always set here, because any failure above has already thrown. Rows and the
     	// optional code format are wrapped together for the caller.
     	return new PlatformPageInfo<Map<String, Object>>((List<Map<String, Object>>) result.get("dataList"), (NewCommonCodeFormat) result.get("codeFormat"));
	}
	
	/**
	 * 数据处理
	 * @param data 页面筛选条件
	 * @param listConfig 列表配置
	 * @param targetDataSqlMap 后台配置的基础sql
	 * @param queryType 查询类型，export时查询全部数据
	 * @throws ParseException 
	 */
	private Map<String, Object> dataHandle(Map<String, Object> data, ListConfigVO listConfig, 
			Map<String, String> targetDataSqlMap, String queryType) throws ParseException {
		ExecuteQueryVO executeQuery = null;
		List<Map<String, Object>> dataList = null;
		NewCommonCodeFormat codeFormat = null;
		
		Map<String, Object> result = new HashMap<String, Object>();
		// Conditions are built only when the request carries executeQuery. Otherwise executeQuery
		// stays null unless the authority renderer returns one.
		if (data.containsKey("executeQuery")) {
			executeQuery = new ExecuteQueryVO();
			List<QueryConditionVO> lstQC = new LinkedList<QueryConditionVO>();
			@SuppressWarnings("unchecked")
			Map<String, Object> executeQueryMap = (Map<String, Object>) data.get("executeQuery");
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> lstConditions = (List<Map<String, Object>>) executeQueryMap
					.get("conditions");
			if (CollectionUtil.isNotEmpty(lstConditions)) {
				for (Map<String, Object> condition : lstConditions) {
					// Values are converted in place in the request's own condition maps. A "date"
					// value must match yyyy-MM-dd HH:mm:ss, or ParseException leaves the method. A
					// "number" value such as "12" becomes 12.0.
					if ("date".equals(condition.get("dateType"))) {
						String value = condition.get("value")+"";
						condition.put("value", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value));
					}else if ("number".equals(condition.get("dateType"))){
						String value = condition.get("value")+"";
						condition.put("value", Double.parseDouble(value));
					}
					String logic = MapUtils.getString(condition, "logic");
					String bracketStart = MapUtils.getString(condition, "bracketStart");
					String column = MapUtils.getString(condition, "column");
					String operate = MapUtils.getString(condition, "operate");
					Object value = condition.get("value");
					String bracketEnd = MapUtils.getString(condition, "bracketEnd");
					// Safe checking defaults to on and is turned off only by an explicit
					// isSafeCheck value.
					boolean isSafeCheck = true;
					if(condition.containsKey("isSafeCheck")){
						isSafeCheck = MapUtils.getBoolean(condition, "isSafeCheck");
					}
					// Conditions without an operator or with an empty value are dropped instead of
					// being passed to the query.
					if (StringUtils.isNotEmpty(operate)&& StringUtils.isNotEmpty(value)) {

						QueryConditionVO qc = new QueryConditionVO(logic, bracketStart, column, operate, value, bracketEnd);
						qc.setSafeCheck(isSafeCheck);
						lstQC.add(qc);
					}
				}
			}
			executeQuery.setConditions(lstQC);
		}
		 
		@SuppressWarnings("unchecked")
		Map<String, Object> extendParam = (Map<String, Object>) data.get("extendParam");
		//前台页面传来的扩展参数和当前用户信息参数作为SQL参数绑定到SQL中以#标识的参数
		extendParam = initExtendParams(listConfig, extendParam);
		
		@SuppressWarnings("unchecked")
		Map<String, Object> urlParams = (Map<String, Object>) data.get("urlParams");
		
		String service = listConfig.getCustomQueryServiceId();
		// A service named in urlParams overrides the one from the list config.
		if(StringUtils.isNotEmpty(MapUtils.getString(urlParams, "service"))){//url传递的服务优先采用
			service = MapUtils.getString(urlParams, "service");
		}
		
		// Any non-empty multi value in urlParams is replaced with Boolean true before it becomes
		// an SQL parameter.
		if(StringUtils.isNotEmpty(MapUtils.getString(urlParams, "multi"))){
			urlParams.put("multi", true);
		}
		
		//扩展参数与url参数一同作为SQL参数，同名时扩展参数优先
		Map<String, Object> sqlParams = new HashMap<String, Object>();
		// URL parameters go in first and extendParam entries overwrite them. If both carry "yhid",
		// the value from the current user set in initExtendParams is the one bound.
		if(urlParams != null){
			sqlParams.putAll(urlParams);
		}
		sqlParams.putAll(extendParam);
		
		//权限渲染器
		if(authorityRenderContext != null){
			executeQuery = authorityRenderContext.render(data, executeQuery);
		}
		
		// 获取分页参数
		int pageSize = MapUtils.getInt(data, "pageSize");
		int pageNum = MapUtils.getInt(data, "pageNum"); // 当前页面
		// 获取排序字段和方法
		String orderByName = MapUtils.getString(data, "orderByName");
		String orderByType = MapUtils.getString(data, "orderByType");
		// Sorting is kept only when the name is a configured column and the type is ASC or DESC in
		// any case. "asc" passes as typed, while an unknown column or a type like "UP" clears
		// orderByName and the page starts unsorted.
		if (!isConfiguredColumn(listConfig, orderByName)
				|| !("ASC".equalsIgnoreCase(orderByType) || "DESC".equalsIgnoreCase(orderByType))) {
			orderByName = null;
		}

		if (StringUtils.isNotEmpty(orderByName) && StringUtils.isNotEmpty(orderByType)) {
			// Paging and any ordering are set up before either query path below runs. On sql
			// targets, a configured orderBy part is removed when the request names a sort column,
			// so only one ordering remains.
			DataHelper.startPage(pageNum, pageSize, orderByName + " " + orderByType);
			//配置中允许替换排序字段，在有从页面手动选择列排序和配置中有排序的情况下，删除配置中的排序字段，防止冲突
			if("sql".equals(listConfig.getTargeDatatType())){
				if(StringUtils.isNotEmpty(listConfig.getTargetDataSQL().get("orderBy")) && StringUtils.isNotEmpty(MapUtils.getString(data, "orderByName"))){
					listConfig.getTargetDataSQL().remove("orderBy");
				}
			}
		} else {
			DataHelper.startPage(pageNum, pageSize);
		}
		
		Object rows;
		// With no service name, the DAO is chosen by the dataSource entry of targetDataSqlMap, and
		// the same call is made for page queries and exports.
		if(StringUtils.isEmpty(service)){//默认方法查询
			rows = getAnalysisDAO(targetDataSqlMap).query(listConfig, executeQuery, sqlParams);
		}else{// 调用自定义方法查询
			//根据服务名获取服务的实现类
			ICustomQueryService customQueryService = Toolkit.getBean(service, ICustomQueryService.class);
			// Custom services get customQueryAll only for "export"; every other queryType uses
			// customQuery.
			if(StringUtils.isNotEmpty(queryType) && "export".equals(queryType)){
				rows = customQueryService.customQueryAll(listConfig,executeQuery, sqlParams);
			}else{
				rows = customQueryService.customQuery(listConfig, executeQuery, sqlParams);
			}
		}
		
		//数据处理
		List<CodeFormatRelationVO> relation = new LinkedList<CodeFormatRelationVO>();
		// Rows are post-processed column by column according to the display type. The loops cast
		// rows to a list of maps and change each row in place through the MapUtils helpers.
		for (ColumnConfigVO columnConfig : listConfig.getColumns()) {
			ColumnDisplayConfigVO display = columnConfig.getDisplay();
			if(null == display){
				continue;
			}
			//用户转换
			if("USER".equals(display.getType())){
				for (Iterator<Map<String, Object>> rowIterator = ((List<Map<String, Object>>)rows).iterator(); rowIterator
						.hasNext();) {
					Map<String, Object> rowdata = rowIterator.next();
					MapUtils.userFormat(rowdata, columnConfig.getName());
				}
			}else if("DEPT".equals(display.getType())){//部门转换
				for (Iterator<Map<String, Object>> rowIterator = ((List<Map<String, Object>>)rows).iterator(); rowIterator
						.hasNext();) {
					Map<String, Object> rowdata = rowIterator.next();
					MapUtils.deptFormat(rowdata,display.getContent(), columnConfig.getName());
				}
			}else if ("COMMON_CODE".equals(display.getType())) {//通用代码
				// Each COMMON_CODE column creates a new format with comma separators, but every
				// instance shares the one relation list. The format returned therefore carries the
				// relations of all COMMON_CODE and CUSTOM_CODE columns.
				codeFormat = new NewCommonCodeFormat();
				codeFormat.setSeparator4DB(",");
				codeFormat.setSeparator4View(",");
				codeFormat.setRelation(relation);
				String codeConfigString = display.getContent();
				JSONObject codeConfigJson = JSONUtil.parseObj(codeConfigString);
				// A code configuration without dmjbh yields the text "null", because the missing
				// value is concatenated with "".
				String dmjbh = codeConfigJson.get("dmjbh")+"";
				relation.add(new CodeFormatRelationVO(dmjbh,columnConfig.getName()));
			}else if ("CUSTOM_CODE".equals(display.getType())) {//映射
				// CUSTOM_CODE reuses an existing format and creates one, without separators, only
				// if no earlier code column did.
				if(null == codeFormat){
					codeFormat = new NewCommonCodeFormat();
					codeFormat.setRelation(relation);
				}
				String codeConfigString = display.getContent();
				JSONObject codeConfigJson = JSONUtil.parseObj(codeConfigString);
				Map<String,Object> customCodeSet = new LinkedHashMap<String,Object>();
				// The mapping keeps the JSON key order and is registered against this column's
				// name.
				for (String key : codeConfigJson.keySet()) {
					customCodeSet.put(key, codeConfigJson.get(key));
				}
				relation.add(new CodeFormatRelationVO(customCodeSet,columnConfig.getName()));
			}else if ("HYLX".equals(display.getType())) {//行业类型
				for (Iterator<Map<String, Object>> rowIterator = ((List<Map<String, Object>>)rows).iterator(); rowIterator
						.hasNext();) {
					Map<String, Object> rowdata = rowIterator.next();
					MapUtils.hylxFormat(rowdata, columnConfig.getName());
				}
			} else if ("XZQY".equals(display.getType())) {//行政区域
				String xzqyConfigString = display.getContent();
				JSONObject xzqyConfigJson = JSONUtil.parseObj(xzqyConfigString);
				String sheng = null;
				String shi = null;
				String qu = null;
				String jd = null;
				if(xzqyConfigJson.containsKey("SHENG")){
					sheng = xzqyConfigJson.get("SHENG") + "";
				}
				if(xzqyConfigJson.containsKey("SHI")){
					shi = xzqyConfigJson.get("SHI") + "";
				}
				if(xzqyConfigJson.containsKey("QU")){
					qu = xzqyConfigJson.get("QU") + "";
				}
				if(xzqyConfigJson.containsKey("JD")){
					jd = xzqyConfigJson.get("JD") + "";
				}
				// Positions are fixed as province, city, district, street; a key missing from the
				// configuration leaves null in its slot.
				String[] columns = new String[]{sheng, shi, qu, jd};
				
				for (Iterator<Map<String, Object>> rowIterator = ((List<Map<String, Object>>)rows).iterator(); rowIterator.hasNext();) {
					Map<String, Object> rowdata = rowIterator.next();
					MapUtils.xzqyFormat(rowdata, columns);
				}
				
			} else if ("date".equals(columnConfig.getType())) {	//日期类型
				String datePatternString = display.getContent();
				if(StringUtils.isNotEmpty(datePatternString)){
					JSONObject datePatternJson = JSONUtil.parseObj(datePatternString);
					String format = null;
					if(null != datePatternJson.get("format")){
						format = datePatternJson.get("format")+"";
					}else{
						format = "yyyy-MM-dd";
					}
					for (Iterator<Map<String, Object>> rowIterator = ((List<Map<String, Object>>)rows).iterator(); rowIterator
							.hasNext();) {
						Map<String, Object> rowdata = rowIterator.next();
						MapUtils.simpleDateFormat(rowdata, columnConfig.getName(),format);
					}
				}
			}
		}
		
		// These two keys are what query and getExcelData read back. codeFormat is null when no
		// COMMON_CODE or CUSTOM_CODE column exists.
		result.put("dataList", rows);
		result.put("codeFormat", codeFormat);
		return result;
	}
	
	/**
	 * 配置sql中的#{参数}按扩展参数名（忽略大小写）统一名称，其值由扩展参数和当前用户信息作为SQL参数绑定
	 * @param listConfig
	 * @param extendParams
	 * @return 扩展参数（含当前用户信息）
	 */
	private Map<String, Object> initExtendParams(ListConfigVO listConfig, Map<String, Object> extendParams) {
		try {
			UserVO currUser = Toolkit.getCurrUser();//当前用户
			String selSql = listConfig.getTargetDataSQL().get("select");
			String whereSql = listConfig.getTargetDataSQL().get("where");
			
			String groupSql = listConfig.getTargetDataSQL().get("groupBy");
			
			String formalParamIgnoreCase = "";
			String actualParam = "";
			
			// A null or empty map is replaced by a new one. A non-empty caller map is used as is
			// and receives the user keys below.
			if(CollectionUtil.isEmpty(extendParams))
				extendParams = new HashMap<String, Object>();
			//加入#yhid参数替换Map
			if (null != currUser) {
				// Current-user values overwrite same-named request parameters, and sjqx is added
				// only when the user's department is found.
				extendParams.put("yhid", currUser.getYhid());
				extendParams.put("bmbh", currUser.getBmbh());
				extendParams.put("orgid", currUser.getOrgid());
				if(UserHelper.getUserDept(currUser.getYhid())!=null){
					extendParams.put("sjqx", StringUtils.trim(UserHelper.getUserDept(currUser.getYhid()).getSjqx()));
				}
			}
			
			// Each parameter name normalises its placeholders case-insensitively: with key "yhid",
			// "#{YHID}" in any SQL part becomes "#{yhid}". Pattern.quote and quoteReplacement keep
			// characters such as "." or "$" in a key literal.
			for (Map.Entry<String, Object> param : extendParams.entrySet()) {
				formalParamIgnoreCase = "(?i)\\#\\{" + Pattern.quote(param.getKey()) + "}";
				actualParam = Matcher.quoteReplacement("#{" + param.getKey() + "}");
				//参数替换时，忽略大小写
				if(StringUtils.isNotEmpty(selSql)){
					selSql = selSql.replaceAll(formalParamIgnoreCase, actualParam);
				}
				if(StringUtils.isNotEmpty(whereSql)){
					whereSql = whereSql.replaceAll(formalParamIgnoreCase, actualParam);
				}
				if(StringUtils.isNotEmpty(groupSql)){
					groupSql = groupSql.replaceAll(formalParamIgnoreCase, actualParam);
				}
			}
			// Rewritten parts are written back into the list config's SQL map; a part that was
			// absent is stored as null.
			listConfig.getTargetDataSQL().put("select", selSql);
			listConfig.getTargetDataSQL().put("where", whereSql);
			listConfig.getTargetDataSQL().put("groupBy", groupSql);
			return extendParams;
		} catch (Exception e) {
			// Any failure, including from the user lookup, is logged with the parameters and
			// rethrown as AnalysisException.
			SysLog.error(getClass(), "解析扩展参数异常：" + extendParams, e);
			throw new AnalysisException(e);
		}
	}
	
	/**
	 * 判断字段名是否为列表配置中的列
	 */
	private boolean isConfiguredColumn(ListConfigVO listConfig, String name) {
		// The match is exact and case-sensitive against configured column names, and an empty name
		// or missing column list is never accepted.
		if (StringUtils.isEmpty(name) || listConfig.getColumns() == null) {
			return false;
		}
		for (ColumnConfigVO column : listConfig.getColumns()) {
			if (name.equals(column.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取数据源索引加载的基础值
	 */
	private int getMinDataIndexBase(Map<Integer, String> base){
		// Walks i from 1 for as many steps as the map has entries, setting the result to i − 1
		// before each check. It stops at the first i that is not a key. For keys {1,3,4} it stops
		// at 2 and returns 1; an empty map returns 0.
		int min = 0;
		if(base.size() == 0)return min;
		for (int i = 0; i < base.size(); i++) {
			min = i - 1;
			if(i == 0)
				continue;
			if(!base.containsKey(i))
				break;
		}
		return min;
	}

	/** 
	* @Description: 获取模板信息
	* @param params 
	* @throws Exception        
	*/
	@Override
	public List<ExcelTempleteVO> getExcelTemplete(Map<String, Object> params)
			throws Exception {
		// When the request supplies selectedColumns, only entries with isChecked true become
		// export fields, in the order given, each taking displayName as title and name as field.
		List<Map<String,Object>> selectedColumns =(List<Map<String,Object>>) params.get("selectedColumns");
		List<ExcelTempleteVO> templete = new ArrayList<ExcelTempleteVO>();
		if(CollectionUtil.isNotEmpty(selectedColumns)){//有选中列时，按选中列导出
			for(Map<String,Object> column : selectedColumns){
				if(MapUtils.getBoolean(column, "isChecked")){
					ExcelTempleteVO fild = new ExcelTempleteVO();
					fild.setTitle(MapUtils.getString(column,"displayName"));
					fild.setFildName(MapUtils.getString(column,"name"));
					templete.add(fild);
				}
			} 
		}else{//如果数据为空，导出模板采用默认顺序
			// Without a selection, every configured column is exported in the order getColumns
			// returns, with no filtering by type.
			String xh = MapUtils.getString(params, "xh");
			ConfigVO configVO = getConfig(xh);
			List<ColumnConfigVO> columns = configVO.getListConfig().getColumns();
			for (ColumnConfigVO vo : columns) {
				ExcelTempleteVO fild = new ExcelTempleteVO();
				fild.setTitle(vo.getDisplayName());
				fild.setFildName(vo.getName());
				templete.add(fild);
			}
		}
		
		return templete;
	}

	/** 
	* @Description: 获取Excel数据
	* @param data 
	* @throws Exception        
	*/
	@Override
	public List<Map<String, Object>> getExcelData(Map<String, Object> data)
			throws Exception {
		// Mirrors query with queryType "export". customQueryService is not read from the JSON
		// here, so the service is the list config's current id unless urlParams names one.
		String xh = MapUtils.getString(data, "xh");
     	ConfigVO configVO = getConfig(xh);//获取配置平台配置的sql
     	String listConfigJson = configVO.getListConfigJson();

     	JSONObject objJSONObject = null;
     	Map<String, Object> result = null;
     	try {
     		objJSONObject = JSONUtil.parseObj(listConfigJson);
         	ListConfigVO listConfig =  configVO.getListConfig();
         	JSONObject targetData = (JSONObject) objJSONObject.get("targetData");
         	Map<String, String> targetDataSqlMap = new LinkedHashMap<String, String>();
         	for (String key : targetData.keySet()) {
         		targetDataSqlMap.put(key, targetData.get(key, String.class));//将配置信息赋值过来，方便后续的处理
			}
         	
         	listConfig.setTargetDataSQL(targetDataSqlMap);
         	result = dataHandle(data, listConfig, targetDataSqlMap, "export");
		} catch (Exception ex) {
			SysLog.error(getClass(), "解析表单" + xh + "异常：", ex);
			throw new AnalysisException(ex);
		}
		// The rows pass through PlatformPageInfo with the code format, as in query, and only its
		// list is returned.
		PageInfo<Map<String, Object>> pageData = new PlatformPageInfo<Map<String, Object>>((List<Map<String, Object>>) result.get("dataList"), (NewCommonCodeFormat) result.get("codeFormat"));
		return pageData.getList();
	}

	/**
	 * 获取对应的数据库操作类
	 * @param param
	 * @return IAnalysisDAO
	 */
	private IAnalysisDAO getAnalysisDAO(Map<String, String> param){
		// The DAO bean name is this prefix plus the dataSource entry: dataSource "jdbc/x" looks up
		// ".../IAnalysisDAO/jdbc/x".
		String basePackage = "com.fenrito.platform.common.component.queryservice.analysis.dao.IAnalysisDAO/";
		IAnalysisDAO analysisDAO = null;
		if(param != null){
			String realDataSourceName = param.get("dataSource");
			if(StringUtils.isNotEmpty(realDataSourceName)){
				analysisDAO = (IAnalysisDAO) Toolkit.getSpringBean(basePackage + realDataSourceName);
			}
		}
		// Falls back to the jdbc/default DAO when no map or dataSource is given, or when the named
		// lookup yields null.
		if(analysisDAO == null){
			analysisDAO = (IAnalysisDAO) Toolkit.getSpringBean(basePackage + "jdbc/default");    
		}
		return analysisDAO;
	}
}
