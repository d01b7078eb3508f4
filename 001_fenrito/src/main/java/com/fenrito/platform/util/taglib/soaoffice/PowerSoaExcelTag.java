/*
 * Renders a query result as an Excel sheet inside the office browser control. doEndTag first loads
 * the rows and field definitions from page attributes. It then writes title cells, and one sheet
 * row per record with a 1-based sequence number in the first column and each field's value in its
 * own column. Finally it assigns the sheet to the control, opens the template path and writes the
 * control markup. Fields, rows, sheet name and offsets are instance state that release resets
 * after every call.
 */
package com.fenrito.platform.util.taglib.soaoffice;

import SOAOfficeX.ExcelResSheet;
import SOAOfficeX.ExcelResponse;
import SOAOfficeX.SOAOfficeCtrl;

import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.util.soaoffice.SoaOfficeDataHandler;
import com.fenrito.platform.util.taglib.PowerELFuncUtil;
import com.fenrito.platform.util.taglib.soaoffice.bean.ExcelFieldModel;

import java.sql.Clob;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * <p>标签描述:显示排列Excel</p>
 */
public class PowerSoaExcelTag extends PowerBaseSoaOfficeTag {

	private static final long serialVersionUID = 5588547788238750413L;
	/** Excel表头字符(A-Z)，按startClos偏移 */
	private String excelHeaderChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	/** 开始位置(排列行) */
	private int startRows = 1;
	/** 开始位置(排列列) */
	private int startClos = 0;
	/** Excel显示字段模式键 */
	public static final String EXCEL_FIELD_MODE = "EXCEL_FIELD_MODE";
	/** Excel显示字段（包含自定义覆盖模板字段） */
	private List<ExcelFieldModel> fields = new ArrayList<ExcelFieldModel>();
	/** excel字段对象集合的属性名 */
	private String fieldsProperies;
	/** sheet名字 */
	private String sheetName = null;
	/** 报表名字（为空时使用sheetName） */
	private String reportName = null;
	/** 查询结果 */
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

	/**
	 * @return the reportName
	 */
	public String getReportName() {
		return reportName;
	}

	/**
	 * @param reportName
	 *            the reportName to set
	 */
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	@Override
	public int doEndTag() throws JspException {
		try {
			initRequestDate();
			ExcelResponse soaExcel = new ExcelResponse();
			soaExcel.DisableSheetDoubleClick = true;
			soaExcel.DisableSheetRightClick = true;
			soaExcel.DisableSheetSelection = true;
			// An empty or null sheetName falls back to the sheet "Sheet1".
			ExcelResSheet sheetOrder = soaExcel.openSheet(StringUtils.isEmpty(sheetName) ? "Sheet1" : sheetName);
			SOAOfficeCtrl SOACtrl = initSOAOfficeCtrl(pageContext); 
			// 排列A,B,C,D,E,F等，按起始列偏移表头字符
			String excelHeader = excelHeaderChars.substring(startClos);
			// 填充表头
			for (ExcelFieldModel field : fields) {
				// A title is written only when both its position and its text are non-empty; the
				// position is used as a cell reference as it stands, so startRows and startClos do
				// not shift it.
				if (!StringUtils.isEmpty(field.getTitlePosition()) && !StringUtils.isEmpty(field.getTitle())) {
					sheetOrder.openCell(field.getTitlePosition()).setValue(field.getTitle());
				}
			}
			// 操作行
			for (int i = 0; i < dateMap.size(); i++) {
				// 默认排列序号
				sheetOrder.openCell(excelHeader.charAt(0) + String.valueOf(startRows + i + 1)).setValue(
						String.valueOf(1 + i));
				// 操作列
				for (int j = 0; j < fields.size(); j++) {
					ExcelFieldModel field = fields.get(j);
					String cellPs = "";
					String value = "";
					// 定位 Excel（A,B,C等）头
					Integer index = field.getIndex();
					// 判断Excel（A,B,C等）头是否被指定
					if (index == null || index == 0) {
						// A missing or zero index puts field j in column j+1 of the offset header,
						// right after the sequence column; with startClos=0, j=0 gives index 1,
						// column 'B', and record i=0 with startRows=1 lands in row 2.
						index = j + 1;
					}
					// A field without a property gets no cell in data rows, so its column stays
					// blank.
					if (!StringUtils.isEmpty(field.getProperty())) {
						// 获得属性值
						Object obj = dateMap.get(i).get(field.getProperty());
						
						// 转换日期、Clob等数据
						value = dataProcesser(obj, field.getFormat());
						// 填充单元格
						if(!StringUtils.isEmpty(field.getHeadChar())){
							// A head character overrides the index and is used as given, without
							// the startClos offset.
							cellPs=  field.getHeadChar() + String.valueOf(startRows + i + 1);
						}else {
							// The index counts from the offset letters: with startClos=2 the
							// header is "CDE…", so index 1 gives 'D'; only single letters up to
							// 'Z' can be reached, and a larger index throws and ends the export.
							cellPs = excelHeader.charAt(index) + String.valueOf(startRows + i + 1);	
						}
						// Values are trimmed before they are written.
						sheetOrder.openCell(cellPs).setValue(value.trim()); 
					}
				}
			}
			// The caption is reportName, else sheetName, else "导出列表".
			String title = StringUtils.isEmpty(reportName) ? sheetName : reportName;
			SOACtrl.Caption = StringUtils.isEmpty(title) ? "导出列表" : title;
			SOACtrl.MainStyle = 2;
			SOACtrl.Toolbars = false;
			SOACtrl.Menubar = false;
			SOACtrl.assign(soaExcel);
			HttpServletRequest httpRequest = (HttpServletRequest) pageContext.getRequest();
			String webPath = httpRequest.getContextPath();
			// A leading slash is added to path when missing, so it joins cleanly to the context
			// path.
			String tempath = path.startsWith("/") ? path : "/" + path;
			// An editable tag passes 0 to webOpen and a read-only one passes 1.
			Integer isEdit = isEdit() ? 0 : 1;
			SOACtrl.webOpen(webPath + tempath, isEdit,ActionHelper.getShareName(),
					"Excel.Sheet");
			JspWriter out = pageContext.getOut();
			out.write(this.printlnExcel());
			out.write(this.getOfficePluginsObject());
		} catch (Exception e) {
			// Any failure is printed and passed on as a JspException.
			e.printStackTrace();
			throw new JspException(e);
		} finally {
			// Clears fields, data, sheet name and offsets so a reused tag instance does not carry
			// them over, whether or not the export succeeded.
			release();
		}
		// Reached only when no exception was thrown, since the catch rethrows.
		return super.doEndTag();
	}

	/**
	 * 初始化页面数据
	 */
	private void initRequestDate() {
		// 获得结果集数据
		Object objList = getContentAttribute(this.dataResult);
		// Rows are replaced only when the dataResult attribute exists; otherwise the list from the
		// field initializer or the last release is kept.
		if (objList != null) {
			dateMap = SoaOfficeDataHandler.parseQueryResult(objList);			
		}
		Object objField = getContentAttribute(this.fieldsProperies);
		if (objField != null) {
			// 向Excel模板类型转化数据类型
			fields = (List<ExcelFieldModel>) objField;
		}
		
	}

	/**
	 * 将数据转换为字符串
	 * 
	 * @param obj
	 * @param format
	 * @return
	 */
	protected String dataProcesser(Object obj, String format) {
		// Null gives "". A Date is formatted with format and a Clob is read as text, each failure
		// wrapped in PlatformException. Any other type, or a conversion that yields an empty
		// string, falls back to toString, e.g. Integer 5 gives "5".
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
		// Restores the same defaults as the field initializers.
		startClos = 0;
		startRows = 1;
		fields = new ArrayList<ExcelFieldModel>();
		dateMap = new ArrayList<Map>();
		sheetName = null;
	}

}
