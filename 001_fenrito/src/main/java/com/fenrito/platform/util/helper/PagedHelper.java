/*
 * Reads paging and ordering parameters from an HTTP request and turns them into page size, record
 * count, page count, current page, order column and order direction. calcute, which setCount
 * triggers, derives the page count and pulls the current page into range; getMinRownum and
 * getMaxRownum then turn the current page into row bounds. render joins rendHeader and rendFooter
 * into HTML buttons, hidden fields, selects and an inline script whose P_PAGE_GOTO writes the
 * target page into P_CURRENT and submits the form. The resubmitted form sends the same parameter
 * names back into init. When showOrder is true, rendHeader leaves the order-column select open and
 * rendFooter closes it, so header output must be followed by footer output.
 */
package com.fenrito.platform.util.helper;

import com.fenrito.platform.util.NumericUtils;
import com.fenrito.platform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * Title:分页帮助
 * </p>
 * <p>
 * Description:分页帮忙，获取当前页数及输出分页控制
 * </p>
 */
public class PagedHelper {
	/** 分页属性变量存储属性名-P_PAGEINFO_VAR */
	public static final String P_PAGEINFO_VAR = "P_PAGEINFO_VAR";
	/** 页大小请求参数名-P_PAGESIZE */
	public static final String P_PAGESIZE = "P_PAGESIZE";
	/** 记录总数请求参数名-P_RECORD_COUNT */
	public static final String P_RECORD_COUNT = "P_RECORD_COUNT";
	/** 总页数请求参数名-P_PAGES */
	public static final String P_PAGES = "P_PAGES";
	/** 当前页请求参数名-P_CURRENT */
	public static final String P_CURRENT = "P_CURRENT";
	/** 排序列请求参数名-P_PAGE_ORDER_BY */
	public static final String P_PAGE_ORDER_BY = "P_PAGE_ORDER_BY";
	/** 排序方式请求参数名-P_PAGE_ORDER_WAY */
	public static final String P_PAGE_ORDER_WAY = "P_PAGE_ORDER_WAY";
	/** 默认页大小-15 */
	public static final int DEFAULT_PAGE_SIZE = 15;
	/** 默认表单名-opForm */
	public static final String DEFAULT_FORM_NAME = "opForm";
	/** 默认表单方法-find */
	public static final String DEFAULT_FORM_METHOD = "find";
	/** 默认分页样式-DEFAULT_PAGED_STYLE */
	public static final String DEFAULT_PAGED_STYLE = "DEFAULT_PAGED_STYLE";
	/** 页大小选项 */
	public static final List<Integer> OPTION_LIST = new ArrayList<Integer>();
	static {
		// Page-size choices for the select; renderOption marks an entry selected only on an exact
		// match, so a page size outside this list renders with no option selected.
		OPTION_LIST.add(5);
		OPTION_LIST.add(10);
		OPTION_LIST.add(15);
		OPTION_LIST.add(20);
		OPTION_LIST.add(30);
		OPTION_LIST.add(50);
		OPTION_LIST.add(80);
		OPTION_LIST.add(100);
		OPTION_LIST.add(200);
		OPTION_LIST.add(300);
		OPTION_LIST.add(500);
		OPTION_LIST.add(800);
		OPTION_LIST.add(1000);
	}
	private String orderBy;
	private String way;
	private String orderByAndWay;

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getWay() {
		return way;
	}

	public void setWay(String way) {
		this.way = way;
	}

	public String getOrderByAndWay() {
		return orderByAndWay;
	}

	public void setOrderByAndWay(String orderByAndWay) {
		this.orderByAndWay = orderByAndWay;
	}

	/** 构造函数 */
	public PagedHelper() {

	}

	/**
	 * 根据请求HttpServletRequest构建分页实例对象，默认页大小为DEFAULT_PAGE_SIZE(参见{@link PagedHelper#DEFAULT_PAGE_SIZE})
	 * 
	 * @param request
	 *            请求
	 */
	public PagedHelper(HttpServletRequest request) {
		init(request, DEFAULT_PAGE_SIZE);
	}

	/**
	 * 根据请求HttpServletRequest 和指定默认页大小defaultPageSize构建分页实例对象
	 * 
	 * @param request
	 *            请求
	 * @param pageSize
	 *            默认页大小
	 */
	public PagedHelper(HttpServletRequest request, int pageSize) {
		init(request, pageSize);
	}

	/**
	 * 初始化分页对象，从当前上下文关联的HttpRequest中取得相关参数
	 * 
	 * @param request
	 *            请求
	 * @param defaultPageSize
	 *            默认页大小
	 */
	public void init(HttpServletRequest request, int defaultPageSize) {
		String sPageSize = StringUtils.checkSQL(request.getParameter(P_PAGESIZE));
		String sPCount = StringUtils.checkSQL(request.getParameter(P_RECORD_COUNT));
		String sPPages = StringUtils.checkSQL(request.getParameter(P_PAGES));
		String sPCurrent = StringUtils.checkSQL(request.getParameter(P_CURRENT));
		String sOrderBy = StringUtils.checkSQL(request.getParameter(P_PAGE_ORDER_BY));
		String sOrderWay = StringUtils.checkSQL(request.getParameter(P_PAGE_ORDER_WAY));

		// A null parse result counts as 0, which is then replaced by defaultPageSize; a negative
		// page size survives here and is only reset to DEFAULT_PAGE_SIZE by calcute.
		Integer i = NumericUtils.parseInteger(sPageSize);
		this.pageSize = i == null ? 0 : i;

		// 参数无法正常传递
		if (pageSize == 0) {
			pageSize = defaultPageSize;
		}

		// Count, pages and current come back from the hidden fields and text box written by the
		// previous render, defaulting to 0; pages is not recomputed until calcute runs.
		Integer ipcount = NumericUtils.parseInteger(sPCount);
		this.count = ipcount == null ? 0 : ipcount;

		Integer ippages = NumericUtils.parseInteger(sPPages);
		this.pages = ippages == null ? 0 : ippages;

		Integer ipcurrent = NumericUtils.parseInteger(sPCurrent);
		this.current = ipcurrent == null ? 0 : ipcurrent;

		// Either value may be null when the parameter is absent; rendFooter treats a null or empty
		// orderBy as no preset column and any way other than "asc" as descending.
		orderBy = sOrderBy;
		way = sOrderWay;

	}

	/**
	 * pageSize：每页最多显示记录数 count:总记录数 pages:总页数 current:当前页
	 */
	private int pageSize;
	private int count;
	private int pages;
	private int current;
	private boolean showOrder = true;

	/** 计算总页数并执行相关判断 */
	public void calcute() {
		// 1页大小设置最小值
		if (pageSize < 1) {
			pageSize = PagedHelper.DEFAULT_PAGE_SIZE;
		}
		// With no records both current and pages become 0, which rendHeader reads as "disable all
		// navigation".
		if (count == 0) {
			this.current = 0;
			this.pages = 0;
		} else {
			// Ceiling division, e.g. count 31 and pageSize 15 gives 31 / 15 = 2 plus 1 for the
			// remainder, so 3 pages; then a requested page 0 becomes 1 and page 7 becomes 3.
			pages = count % pageSize == 0 ? count / pageSize : count / pageSize + 1;
			// 2修复当前页
			current = current < 1 ? 1 : current;
			current = current > pages ? pages : current;
		}

	}

	/**
	 * 获得当前页的开始记录行号(ROWNUM方式，从0开始)
	 * 
	 * @return 获得当前页的开始记录行号
	 */
	public int getMinRownum() {
		// Zero-based half-open row range for the current page, e.g. current 3 and pageSize 15
		// gives min 30 and max 45, covering rows 30 to 44.
		return (current - 1) * pageSize;
	}

	/**
	 * 获得当前页的结束记录行号(ROWNUM方式，从0开始)
	 * 
	 * @return
	 */
	public int getMaxRownum() {
		return current * pageSize;
	}

	/**
	 * @return 总记录数
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @param count
	 *            总记录数
	 */
	public void setCount(int count) {
		this.count = count;
		// Recomputes pages and clamps current from the new count, so page size and requested page
		// must be set before setCount to take effect; setPages or setCurrent called afterwards
		// bypass the clamp.
		calcute();
	}

	/**
	 * 获得当前页
	 * 
	 * @return
	 */
	public int getCurrent() {
		return current;
	}

	/**
	 * 设置当前页
	 * 
	 * @param current
	 */
	public void setCurrent(int current) {
		this.current = current;
	}

	/**
	 * 获得总页数
	 * 
	 * @return
	 */
	public int getPages() {
		return pages;
	}

	/**
	 * 设置总页数
	 * 
	 * @param pages
	 */
	public void setPages(int pages) {
		this.pages = pages;
	}

	/**
	 * 每页最多显示记录条目数
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * 设置每页最多显示记录数
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * 编写分页控制。默认表单名称为opForm 操作方法method为类内部名称建议为method,
	 * 
	 * @param formName
	 * @param method
	 * @param cssClass
	 * @param showPage
	 * @return
	 */
	public String rendHeader(String formName, String method, String cssClass, String showPage) {
		if (formName == null || "".equals(formName.trim())) {
			formName = DEFAULT_FORM_NAME;
		}
		// First/previous are disabled on page 1 and next/last on the final page; with pages below
		// 1 the go button is disabled as well.
		String disabledFirst = this.current == 1 ? "disabled" : ""; // 首页
		String disabledLast = this.current == this.pages ? "disabled" : ""; // 尾页
		String disabledGoto = "";// 跳页
		if (pages < 1) {
			disabledGoto = "disabled";
			disabledFirst = "disabled";
			disabledLast = "disabled";
		}
		StringBuilder buffer = new StringBuilder(1000);
		buffer.append(" <span class=\"" + cssClass + "\">\n");
		buffer.append(" <span class=\"page_normal\">\n");
		// Only the string "false", in any case, hides the first/last buttons, the numbered buttons
		// and the page-size select; null, as render passes, shows them, while previous, next and
		// go are always written.
		if (!"false".equalsIgnoreCase(showPage)) {
			buffer.append("<input type=\"button\" value=\"首页\" onclick=\"P_PAGE_GOTO(1);\" "
					+ disabledFirst
					+ " class=\""
					+ cssClass + "\"/>\n");
		}
		// current - 1 or current + 1 may fall outside 1..pages; P_PAGE_GOTO in the footer script
		// clamps the value before submitting.
		buffer.append("<input type=\"button\" value=\"上页\" onclick=\"P_PAGE_GOTO("
				+ (current - 1) + ");\" " + disabledFirst + " class=\"" + cssClass + "\"/>\n");
		if (!"false".equalsIgnoreCase(showPage)) {
			buffer.append(returnNumBut(cssClass));
		}
		buffer.append("<input type=\"button\" value=\"下页\" onclick=\"P_PAGE_GOTO("
				+ (current + 1) + ");\" " + disabledLast + " class=\"" + cssClass + "\"/>\n");
		if (!"false".equalsIgnoreCase(showPage)) {
			buffer.append("<input type=\"button\" value=\"尾页\" onclick=\"P_PAGE_GOTO(" + pages
					+ ");\" " + disabledLast + " class=\"" + cssClass + "\"/>\n");
		}

		// ---隐藏域
		buffer.append("<input type=\"hidden\" name=\"P_PAGES\" id=\"P_PAGES\" value=\"" + pages
				+ "\"/>");
		buffer.append("<input type=\"hidden\" name=\"P_RECORD_COUNT\" id=\"P_RECORD_COUNT\" value=\""
				+ count + "\"/>");

		buffer.append("</span>");
		if (!"false".equalsIgnoreCase(showPage)) {
			// Changing the page size resubmits at the page number currently typed in the P_CURRENT
			// box.
			buffer.append(
					"<span class=\"page_select\">每页<select name=\"P_PAGESIZE\" id=\"P_PAGESIZE\" onchange=\"P_PAGE_GOTO(parseInt(document.getElementById('P_CURRENT').value));\" >")
					.append('\n');
			buffer.append(renderOptions(pageSize));
			buffer.append(" </select>条");
			buffer.append("</span>");
		}
		buffer.append("<span class=\"page_input\">");
		// This text box is the P_CURRENT request parameter that init reads; pressing Enter in it
		// triggers the go button through P_PAGE_CURRENT_PRESS.
		buffer.append("<input type=\"text\" name=\"P_CURRENT\" id=\"P_CURRENT\" onkeypress=\"P_PAGE_CURRENT_PRESS(this);\" value=\""
				+ current + "\" style=\"width:26px;text-align:center;\"/>" + "页");
		buffer.append(
				"<input type=\"button\" id=\"P_PAGE_CURRENT_GOTO\" value=\"go\" " + disabledGoto
						+ "  onclick=\"P_PAGE_GOTO(parseInt(document.getElementById('" + P_CURRENT
						+ "').value));\" class=\"" + cssClass + "\"/>");
		buffer.append("</span>");
		buffer.append("<span class=\"page_status\">");
		buffer.append("(页:" + current + "/" + pages + ",记录:" + count + ")");
		buffer.append("</span>");
		// Opens a span and a select without closing them; rendFooter's first output closes the
		// select, then adds the direction select and closes the spans.
		if (this.showOrder) {
			buffer.append("<span class=\"page_order\">");
			buffer.append("&nbsp;");
			buffer.append("排序列:<select name=\"P_PAGE_ORDER_BY\" id=\"P_PAGE_ORDER_BY\" onchange=\"P_PAGE_GOTO(parseInt(document.getElementById('P_CURRENT').value));\">");
		}

		return buffer.toString();
	}

	/**
	 * 渲染页大小选择
	 * 
	 * @param pageSize
	 * @return
	 */
	private String renderOptions(int pageSize) {
		StringBuilder buffer = new StringBuilder(512);
		for (int optionValue : OPTION_LIST) {
			buffer.append(renderOption(pageSize, optionValue)).append('\n');
		}
		return buffer.toString();
	}

	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int k = 0; k < value.length(); k++) {
			char c = value.charAt(k);
			if (Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == ',' || c == ' ') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	private String renderOption(int pageSize, int optionValue) {
		return " <option value=\"" + optionValue + "\" "
				+ (pageSize == optionValue ? "selected" : "") + ">" + optionValue + "</option> ";
	}

	/**
	 * 方法用途和描述--分页时显示的页码数
	 * 
	 * @param cssClass
	 * @return
	 */
	public String returnNumBut(String cssClass) {
		// Shows a window of at most five page numbers, and disables the button for the current
		// page.
		StringBuffer buf = new StringBuffer();
		String disableCur = null;
		int beginIndex = 0;
		int endIndex = 0;
		// E.g. with 10 pages, current 5 gives 3..7, current 9 gives 6..10 because only 1 page lies
		// beyond it, current 2 gives 1..5, and 4 pages in total gives 1..4; with 0 pages the
		// result is an empty string.
		if (pages > 0) {// 总页数大于0
			if (pages > 5 && this.current > 3) {// 大于五页并且当前页大于三
				if (pages - this.current > 2) {
					// 当前页在中间位置
					beginIndex = this.current - 2;
					endIndex = this.current + 2;
				} else {
					// 当前页在尾页
					beginIndex = this.pages - 4;
					endIndex = pages;
				}
			} else if (pages > 5 && this.current <= 3) {// 大于五页并且当前页小于等于三
				beginIndex = 1;
				endIndex = 5;
			} else {// 页总数不大于5
				beginIndex = 1;
				endIndex = pages;
			}
			for (int i = beginIndex; i <= endIndex; i++) {
				disableCur = current == i ? "disabled" : "";
				buf.append("<input type=\"button\" value=\"&nbsp;" + i
						+ "&nbsp;\" onclick=\"P_PAGE_GOTO(" + i + ");\" " + disableCur
						+ " class=\"" + cssClass + "\"/>\n");
			}
		}
		return buf.toString();
	}

	/**
	 * 根据指定的表单名称和操作方法method(推荐使用method作为类内部操作名以简化参数传递)渲染分页按钮
	 * 
	 * @param formName
	 *            表单名称默认名称可采用DEFAULT_FORM_NAME:opForm
	 * @param method
	 * 
	 *            操作方法method(推荐使用method作为类内部操作名以简化参数传递)
	 */
	public String rendFooter(String formName, String method, String cssClass) {
		StringBuilder buffer = new StringBuilder(1000);
		// The closing tag ends the select opened at the end of rendHeader; the preset script runs
		// inline after the element exists so it can set the chosen column.
		if (this.showOrder) {
			buffer.append("</select>");
			if (this.orderBy != null && !"".equals(orderBy)) {
				buffer.append("<script type=\"text/javascript\">");
				buffer.append(" function initP_PAGE_ORDER_BY(){ document.getElementById('P_PAGE_ORDER_BY').value = '"
						+ escapeJsString(orderBy) + "';}");
				buffer.append(" initP_PAGE_ORDER_BY(); </script>");
			}
			buffer.append("<select id=\"P_PAGE_ORDER_WAY\" name=\"P_PAGE_ORDER_WAY\" onchange=\"P_PAGE_GOTO(parseInt(document.getElementById('P_CURRENT').value));\">");
			// Null or any value other than "asc" preselects descending.
			if ("asc".equalsIgnoreCase(way)) {
				buffer.append("<option value=\"asc\" selected>正序</option>");
				buffer.append("<option value=\"desc\" >倒序</option>");
			} else {
				buffer.append("<option value=\"asc\" >正序</option>");
				buffer.append("<option value=\"desc\" selected>倒序</option>");
			}
			buffer.append("</select>");
		}
		buffer.append(" </span></span>").append('\n');

		buffer.append(" <script type=\"text/javascript\">").append('\n');
		buffer.append(
				" function P_PAGE_CURRENT_PRESS(target){if(event.keyCode == 13){document.getElementById('P_PAGE_CURRENT_GOTO').fireEvent('onclick');}}");
		// The generated function makes NaN or values below 1 into 1 and caps values above P_PAGES;
		// with 0 pages the result ends up 0.
		buffer.append(" function P_PAGE_GOTO(page){").append('\n');
		buffer.append(" var pages = parseInt(document.getElementById('P_PAGES').value);")
				.append('\n');
		buffer.append(" var current = page; ").append('\n');
		buffer.append(" if(isNaN(current)){current =1;}").append('\n');
		buffer.append(" if(current<1){current =1;}").append('\n');
		buffer.append(" if(current>pages){current = pages;}").append('\n');
		buffer.append(" document.getElementById('P_CURRENT').value = current;").append('\n');
		// A non-empty method is copied into an element with id 'method' only if that element
		// exists on the page.
		if (method != null && !"".equals(method)) {
			buffer.append(
					" if(document.getElementById('method') != null){document.getElementById('method').value = '"
							+ method + "';}")
					.append('\n');
		}

		if (formName == null || "".equals(formName.trim())) {
			formName = DEFAULT_FORM_NAME;
		}
		// The form located by this id is submitted, so the page must contain a form whose id
		// matches formName, or opForm by default.
		buffer.append(" document.getElementById('" + formName + "').submit();").append('\n');
		buffer.append(" }</script>").append('\n');
		return buffer.toString();
	}

	/**
	 * 渲染分页控件(包括分页按钮和页面JS基本操作函数)
	 * 
	 * @param formName
	 *            表单名称
	 * @param method
	 * 
	 * @see PagedHelper
	 * @return
	 */
	public String render(String formName, String method, String cssClass) {
		// A null showPage makes the header include every optional control.
		return new StringBuilder(1000).append(rendHeader(formName, method, cssClass, null))
				.append(rendFooter(formName, method, cssClass)).toString();
	}

	public boolean isShowOrder() {
		return showOrder;
	}

	public void setShowOrder(boolean showOrder) {
		this.showOrder = showOrder;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("pageSize:" + pageSize);
		buf.append("\ncount:" + count);
		buf.append("\npages:" + pages);
		buf.append("\ncurrent:" + current);
		buf.append("\norderBy:" + orderBy);
		buf.append("\nway:" + way);
		return buf.toString();
	}
}
