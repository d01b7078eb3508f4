/*
 * Renders a PageOffice Excel view of query results. doEndTag loads row data and field models from
 * scoped attributes and writes title cells plus one numbered row per record into a Workbook. It
 * then configures and opens the control and writes a hidden tag-id input and a script include.
 * Cell addresses come from a single-letter column table offset by startClos, so columns run from A
 * to Z only. Values pass through the overridable dataProcesser, and the finally block calls
 * release so per-use state is cleared after every run.
 */
package com.fenrito.platform.util.taglib.pageoffice;

import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.pageoffice.PageOfficeDataHandler;
import com.fenrito.platform.util.pageoffice.PageOfficeResourcesHandler;
import com.fenrito.platform.util.taglib.PowerELFuncUtil;
import com.fenrito.platform.util.taglib.soaoffice.bean.ExcelFieldModel;
import com.zhuozhengsoft.pageoffice.OpenModeType;
import com.zhuozhengsoft.pageoffice.PageOfficeCtrl;
import com.zhuozhengsoft.pageoffice.ThemeType;
import com.zhuozhengsoft.pageoffice.excelwriter.Sheet;
import com.zhuozhengsoft.pageoffice.excelwriter.Workbook;

import java.sql.Clob;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * PageOffice Excel 导出控件
 */
public class PowerPageExcelTag extends PowerBasePageOfficeTag {

    private static final long serialVersionUID = 5588547788238750413L;
    public static final String EXCEL_FIELD_MODE = "EXCEL_FIELD_MODE";

    /**
     * Excel序列
     */
    private String excelHeaderChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * 开始行
     */
    private int startRows = 1;

    /**
     * 开始列（0=A列,1=B列...）
     */
    private int startClos = 0;

    /**
     * 字段定义的属性名
     */
    private String fieldsProperies;

    /**
     * 字段模型
     */
    private List<ExcelFieldModel> fields = new ArrayList<ExcelFieldModel>();

    /**
     * Excel的工作表名称
     */
    private String sheetName = null;

    /**
     * Excel导出报表名称
     */
    private String reportName = null;

    /**
     * Html Object 标签标识(可选)
     */
    private String tagId = "";

    /**
     * PageOffice控件高度
     */
    private String height = "";

    /**
     * PageOffice控件宽度
     */
    private String width = "";

    /**
     * 数据集合
     */
    private List<Map> dateMap = new ArrayList<Map>();

    public int getStartRows() {
	return startRows;
    }

    public void setStartRows(int startRows) {
	this.startRows = startRows;
    }

    public int getStartClos() {
	return startClos;
    }

    public void setStartClos(int startClos) {
	this.startClos = startClos;
    }

    /**
     * There is no setter; the list is replaced from the attribute named by fieldsProperies.
     */
    public List<ExcelFieldModel> getFields() {
	return fields;
    }

    public String getFieldsProperies() {
	return fieldsProperies;
    }

    public void setFieldsProperies(String fieldsProperies) {
	this.fieldsProperies = fieldsProperies;
    }

    public String getSheetName() {
	return sheetName;
    }

    public void setSheetName(String sheetName) {
	this.sheetName = sheetName;
    }

    public String getReportName() {
	return reportName;
    }

    public void setReportName(String reportName) {
	this.reportName = reportName;
    }

    public String getTagId() {
	return tagId;
    }

    public void setTagId(String tagId) {
	this.tagId = tagId;
    }

    public String getHeight() {
	return height;
    }

    public void setHeight(String height) {
	this.height = height;
    }

    public String getWidth() {
	return width;
    }

    public void setWidth(String width) {
	this.width = width;
    }

    @Override
    public int doEndTag() throws JspException {
	try {
	    // Must run first: it replaces dateMap and fields from the attributes named by dataResult
	    // and fieldsProperies, removing them from session scope if found there.
	    initRequestDate();

	    Workbook workbook = new Workbook();
	    workbook.setDisableSheetDoubleClick(true);// 关闭双击事件
	    workbook.setDisableSheetRightClick(true);// 关闭右键菜单
	    workbook.setDisableSheetSelection(true);// 关闭单元格选中功能
	    // An empty sheet name falls back to "Sheet1".
	    Sheet sheet = workbook.openSheet(StringUtils.isEmpty(sheetName) ? "Sheet1" : sheetName);

	    PageOfficeCtrl poCtrl = this.initPageOfficeCtrl(pageContext);

	    // Dropping the first startClos letters makes index 0 the serial-number column, e.g.
	    // startClos 2 gives "CDE…", so serials go to column C and the first field to D.
	    String excelHeader = this.excelHeaderChars.substring(this.startClos);
	    // 单元格标题字段定义
	    for (ExcelFieldModel field : fields) {
		// Title cells are written only when both position and title are set.
		if (!StringUtils.isEmpty(field.getTitlePosition()) && !StringUtils.isEmpty(field.getTitle())) {
		    sheet.openCell(field.getTitlePosition()).setValue(field.getTitle());
		}
	    }
	    // 生成Excel
	    for (int i = 0; i < dateMap.size(); i++) {
		// Data starts one row below startRows; with the defaults the first record's serial "1"
		// goes to A2.
		sheet.openCell(excelHeader.charAt(0) + String.valueOf(this.startRows + i + 1)).setValue(String.valueOf(1 + i));

		for (int j = 0; j < fields.size(); j++) {
		    ExcelFieldModel field = fields.get(j);
		    String cellPs = "";
		    String value = "";

		    Integer index = field.getIndex();
		    // A null or 0 index falls back to the field's position plus one, so unindexed fields
		    // fill consecutive columns after the serial column. An index past the end of
		    // excelHeader throws and becomes a JspException.
		    if (index == null || index == 0) {
			index = j + 1;
		    }

		    // Fields without a property write nothing but still use up their position in the
		    // default column numbering.
		    if (!StringUtils.isEmpty(field.getProperty())) {
			Object obj = dateMap.get(i).get(field.getProperty());
			// 日期、Clob处理
			value = this.dataProcesser(obj, field.getFormat());

			// An explicit head letter overrides the computed column and ignores startClos.
			if (!StringUtils.isEmpty(field.getHeadChar())) { // Excel位置定义
			    cellPs = field.getHeadChar() + String.valueOf(this.startRows + i + 1);
			} else {
			    cellPs = excelHeader.charAt(index) + String.valueOf(this.startRows + i + 1);
			}
			sheet.openCell(cellPs).setValue(value.trim());
		    }
		}
	    }

	    // The caption prefers reportName, then sheetName, then a fixed default.
	    String title = StringUtils.isEmpty(this.reportName) ? this.sheetName : this.reportName;

	    poCtrl.setCaption(StringUtils.isEmpty(title) ? "导出列表" : title);
	    poCtrl.setTheme(ThemeType.Office2007);
	    poCtrl.setOfficeToolbars(false);// 隐藏工具栏
	    poCtrl.setMenubar(false);// 隐藏菜单栏
	    poCtrl.setWriter(workbook);

	    // 自定义工具条
	    this.setCustomToolBar(poCtrl);

	    // 初始化数据并打开Excel
	    String webPath = ((HttpServletRequest) pageContext.getRequest()).getContextPath();
	    // path must be set; a leading slash is added when missing before the context path is
	    // prepended.
	    String tempath = this.path.startsWith("/") ? this.path : "/" + path;
	    // Edit mode opens the workbook editable, otherwise read-only.
	    poCtrl.webOpen(webPath + tempath, isEdit() ? OpenModeType.xlsNormalEdit : OpenModeType.xlsReadOnly, ActionHelper.getShareName());
	    // An empty tagId takes the configured default, and the chosen value stays in the field
	    // after release.
	    this.tagId = StringUtils.isEmpty(tagId) ? PageOfficeResourcesHandler.getInstance().getPageOfficeTagId() : tagId;
	    poCtrl.setTagId(this.tagId);

	    JspWriter out = pageContext.getOut();
	    out.write("<input type=\"hidden\" name=\"defPoTagId\" id=\"defPoTagId\"  value=\"" + this.tagId + "\">\n");
	    // this.webPath is the configured web path field, not the context path held in the local
	    // variable of the same name.
	    out.write("<script language=\"javascript\"  type=\"text/javascript\" src=\"" + this.webPath + "/scripts/plugin/poControl.js\"></script>\n");

	} catch (Exception e) {
	    // Any failure is printed and passed on as a JspException.
	    e.printStackTrace();
	    throw new JspException(e);
	} finally {
	    // State is reset after every use, whether or not the export succeeded.
	    this.release();
	}
	// super.doEndTag runs after release has already cleared the state.
	return super.doEndTag();
    }

    // 自定义工具行为，需要js实现：打印，打印预览，页面设置，另存本机，全屏/还原
    protected void setCustomToolBar(PageOfficeCtrl poCtrl) {
	// Each second argument names a JavaScript function that the page must define.
	poCtrl.addCustomToolButton("打印", "printDoc()", 6);
	poCtrl.addCustomToolButton("打印预览", "printViewDoc()", 6);
	poCtrl.addCustomToolButton("页面设置", "printSetDoc()", 5);
	poCtrl.addCustomToolButton("另存到本机", "saveAsDoc()", 1);
	poCtrl.addCustomToolButton("全屏/还原", "setFullScreen()", 4);
    }

    /**
     * 初始化请求数据
     */
    private void initRequestDate() {
	// A missing attribute leaves the current list in place, which after release is empty.
	Object objList = this.getContentAttribute(this.dataResult);
	if (objList != null) {
	    this.dateMap = PageOfficeDataHandler.parseQueryResult(objList);
	}
	Object objField = this.getContentAttribute(this.fieldsProperies);
	if (objField != null) {
	    // A value that is not a List fails at this cast; wrong element types fail only when the
	    // loop reads them.
	    this.fields = (List<ExcelFieldModel>) objField;
	}
    }

    /**
     * 数据处理(可扩展)
     *
     * @param obj
     * @param format
     * @return
     */
    protected String dataProcesser(Object obj, String format) {
	// Null becomes an empty string, Dates are formatted with format and Clobs are read as text.
	// Anything else, or a conversion yielding an empty string, falls back to toString();
	// conversion errors reach doEndTag as PlatformException.
	String value = "";
	if (obj != null) {
	    if (obj instanceof Date) {
		try {
		    value = DateUtils.simpleDateFormat((Date) obj, format);
		} catch (Exception e) {
		    e.printStackTrace();
		    throw new PlatformException("转换日期格式[" + format + "]出错：", e);
		}
	    } else if (obj instanceof Clob) {
		try {
		    value = PowerELFuncUtil.mClob(obj);
		} catch (Exception e) {
		    e.printStackTrace();
		    throw new PlatformException("转换Clob大字段出错", e);
		}
	    }
	    if (StringUtils.isEmpty(value)) {
		value = obj.toString();
	    }
	}
	return value;
    }

    @Override
    public void release() {
	super.release();
	this.startClos = 0;
	this.startRows = 1;
	this.fields = new ArrayList<ExcelFieldModel>();
	this.dateMap = new ArrayList<Map>();
	this.sheetName = null;
    }
}
