/*
 * Keeps the paging state for one list page and renders the HTML paging bar around it. The request
 * constructors read page size, record count, page count, current page and sort settings from
 * parameters named by the P_ constants. setCount then recomputes the page count and clamps the
 * current page, and getMinRownum/getMaxRownum turn that into a row range. rendHeader and
 * rendFooter are emitted as a pair, as render does: the header leaves the sort select and a span
 * open, and the footer closes them. The footer also defines the P_PAGE_GOTO script that every
 * button calls; it writes the target page into P_CURRENT and submits the form, so the next
 * request's init reads it back.
 */
package com.fenrito.platform.v3.util.helper;

import com.fenrito.platform.v3.util.NumericUtils;
import com.fenrito.platform.v3.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 分页辅助工具
 */
public class PagedHelper {
	public final static String P_PAGEINFO_VAR = "P_PAGEINFO_VAR";// 分页信息
	/**
	 * These names serve both sides of a round trip: init reads request parameters by them, and the
	 * rendering methods use them as form field names and ids, so renaming one changes both.
	 */
	public final static String P_PAGESIZE = "P_PAGESIZE";
	public final static String P_RECORD_COUNT = "P_RECORD_COUNT";
	public final static String P_PAGES = "P_PAGES";
	public final static String P_CURRENT = "P_CURRENT";
	public final static String P_PAGE_ORDER_BY = "P_PAGE_ORDER_BY";
	public final static String P_PAGE_ORDER_WAY = "P_PAGE_ORDER_WAY";
	/**
	 * Page size used by the single-argument request constructor, and by calcute whenever pageSize
	 * is below 1.
	 */
	public final static int DEFAULT_PAGE_SIZE = 15;
	public final static String DEFAULT_FORM_NAME = "opForm";
	public final static String DEFAULT_FORM_METHOD = "find";
	
	public final static String DEFAULT_PAGED_STYLE="DEFAULT_PAGED_STYLE";
	
	/**
	 * Choices in the page-size select, in this order. renderOptions marks the entry equal to
	 * pageSize as selected, so a page size that is not in the list leaves no entry marked.
	 */
	public final static  List<Integer> OPTION_LIST = new ArrayList<Integer>();
	static{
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
	
	
	private int pageSize;//页大小
	private int count;//记录总数
	/**
	 * pages and current are derived by calcute from count and pageSize. For a positive count,
	 * current ends between 1 and pages; for a count of 0, both are 0.
	 */
	private int pages;//页数
	private int current;//当前页码
	private String orderBy;//排序列
	private String way;//排序方式

	/**
	 * When false, rendHeader omits the sort-column select and rendFooter omits the sort-direction
	 * select.
	 */
	private boolean showOrder = true; //是否显示排序
	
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

	private String orderByAndWay;
	public PagedHelper(){}
	
	public PagedHelper(HttpServletRequest request){
		init(request, DEFAULT_PAGE_SIZE);
	}
	public PagedHelper(HttpServletRequest request,int pageSize){
		init(request, pageSize);
	}

	/**
	 * Each parameter passes through StringUtils.checkSQL and then NumericUtils.parseInteger, and a
	 * null parse result is stored as 0.
	 */
	public void init(HttpServletRequest request,int defaultPageSize){
		String sPageSize = StringUtils.checkSQL(request.getParameter(PagedHelper.P_PAGESIZE));
		String sPCount  = StringUtils.checkSQL(request.getParameter(PagedHelper.P_RECORD_COUNT));
		String sPPages  = StringUtils.checkSQL(request.getParameter(PagedHelper.P_PAGES));
		String sPCurrent  = StringUtils.checkSQL(request.getParameter(PagedHelper.P_CURRENT));
		String sOrderBy = StringUtils.checkSQL(request.getParameter(PagedHelper.P_PAGE_ORDER_BY));
		String sOrderWay = StringUtils.checkSQL(request.getParameter(PagedHelper.P_PAGE_ORDER_WAY));
		
		Integer isize = NumericUtils.parseInteger(sPageSize);
		this.pageSize = isize==null?0:isize.intValue();
		// Only a size of exactly 0 falls back to defaultPageSize here. A negative size stays until
		// calcute replaces it, and calcute uses DEFAULT_PAGE_SIZE rather than defaultPageSize.
		if(pageSize==0 ) pageSize = defaultPageSize;
		
		Integer ipcount = NumericUtils.parseInteger(sPCount);
		this.count = ipcount==null?0:ipcount.intValue();
		
		Integer ippages = NumericUtils.parseInteger(sPPages);
		this.pages = ippages==null?0:ippages.intValue();
		
		Integer ipcurrent = NumericUtils.parseInteger(sPCurrent);
		this.current = ipcurrent==null?0:ipcurrent.intValue();
		
		// These are kept as the checked strings, possibly null; rendFooter uses them to preselect
		// the sort controls.
		this.orderBy = sOrderBy;
		this.way = sOrderWay;
	}
	
	/**
	 * Computes pages by ceiling division and clamps current into 1..pages. Example: count 31 with
	 * pageSize 15 gives 31%15=1, so pages = 2+1 = 3; a requested current of 0 becomes 1, and 5
	 * becomes 3.
	 */
	public void calcute(){
		if(pageSize <1 ) {
			pageSize=DEFAULT_PAGE_SIZE;
		}
		if(count == 0){
			current =0;
			pages =0;
		}else{
			pages = (count%pageSize == 0?count/pageSize:count/pageSize+1);
			current = (current <1?1:current);
			current = (current >pages?pages:current);
		}
	}
	
	/**
	 * 获取最小记录索引
	 */
	public int getMinRownum(){
		// Offset of the first row on the current page: current 2 with pageSize 15 gives 15. When
		// count is 0, current is 0, so this returns -pageSize.
		return (current-1) * pageSize;
	}
	
	/**
	 * 获取最大记录索引
	 */
	public int getMaxRownum(){
		// current 2 with pageSize 15 gives 30, which pairs with getMinRownum's 15 to span 15 rows.
		// On the last page it can pass count, e.g. 45 for page 3 of 31 rows.
		return current * pageSize;
	}
	public int getCount() {
		return count;
	}
	/**
	 * Setting the count recomputes pages and clamps current, so pageSize and the requested page
	 * must already be set. setCurrent and setPageSize called afterwards are not rechecked.
	 */
	public void setCount(int count) {
		this.count = count;
		/*计算*/
		calcute(); 
	}
	public int getCurrent() {return current; }
	public void setCurrent(int current) {
		this.current = current;
	}
	public int getPages() {return pages; }
	public void setPages(int pages) {this.pages = pages;}
	public int getPageSize() {return pageSize;}
	public void setPageSize(int pageSize) {this.pageSize = pageSize;}
	
	/**
	 * Writes the opening half of the bar from current, pages, count and pageSize. showPage equal
	 * to "false" in any case hides the first and last buttons, the numbered buttons and the
	 * page-size select; null or any other value shows them.
	 */
	public String rendHeader(String formName,String method, String cssClass,String showPage){
		if(formName==null || "".equals(formName.trim())){
			formName = PagedHelper.DEFAULT_FORM_NAME;
		}
		// First and prev are disabled on page 1, and next and last on the final page. With no
		// pages, these and the go button are all disabled.
		String disabledFirst = (current == 1?"disabled":"");
		String disabledLast = (current == pages?"disabled":"");
		String disabledGoto = "";
		if(pages<1){
			disabledGoto="disabled";
			disabledFirst = "disabled";
			disabledLast = "disabled";
		}

		StringBuilder buffer  = new StringBuilder(1000);
        buffer.append(" <div style=\"height: 44px;\"></div>");
        buffer.append(" <span class=\""+cssClass+"\">\n");
        buffer.append(" <span class=\"page_normal\">\n");

        if (!"false".equalsIgnoreCase(showPage)) {
            buffer.append("<input type=\"button\" value=\"首页\" onclick=\"P_PAGE_GOTO(1);\" "
                    + disabledFirst + " class=\"" + cssClass + " firstPage\"/>\n");
        }

        // Prev and next pass current-1 and current+1 unchecked; P_PAGE_GOTO clamps them into
        // 1..pages in the browser.
        buffer.append("<input type=\"button\" value=\"上页\" onclick=\"P_PAGE_GOTO(" + (current - 1) + ");\" "
                + disabledFirst + " class=\"" + cssClass + " prevPage\"/>\n");

        if (!"false".equalsIgnoreCase(showPage)) {
            buffer.append(returnNumBut(cssClass));
        }

        buffer.append("<input type=\"button\" value=\"下页\" onclick=\"P_PAGE_GOTO(" + (current + 1) + ");\" "
                + disabledLast + " class=\"" + cssClass + " nextPage\"/>\n");

        if (!"false".equalsIgnoreCase(showPage)) {
            buffer.append("<input type=\"button\" value=\"尾页\" onclick=\"P_PAGE_GOTO(" + pages + ");\" "
                    + disabledLast + " class=\"" + cssClass + " lastPage\"/>\n");
        }
        // These hidden fields send pages and count back with the submit so init can restore them.
        // P_PAGE_GOTO also reads P_PAGES to clamp the target page.
        buffer.append("<input type=\"hidden\" name=\"" + P_PAGES + "\" id=\"" + P_PAGES + "\" value=\"" + pages + "\"/>");
        buffer.append("<input type=\"hidden\" name=\"" + P_RECORD_COUNT + "\" id=\"" + P_RECORD_COUNT + "\" value=\"" + count + "\"/>");
        buffer.append("</span>");

        if (!"false".equalsIgnoreCase(showPage)) {
            // Changing the page size resubmits using the page number currently in the P_CURRENT
            // box.
            buffer.append("<span class=\"page_select\">每页<select name=\"" + P_PAGESIZE + "\" id=\"" + P_PAGESIZE + "\" "
                    + "onchange=\"P_PAGE_GOTO(parseInt(document.getElementById('P_CURRENT').value));\" >").append('\n');
            buffer.append(renderOptions(pageSize));
            buffer.append(" </select>条");
            buffer.append("</span>");
        }

        buffer.append("<span class=\"page_input\">");
        // This box holds the page that init reads back, and P_PAGE_GOTO overwrites it just before
        // submitting.
        buffer.append("第<input type=\"text\" name=\"" + P_CURRENT + "\" id=\"" + P_CURRENT + "\" "
                + "onkeypress=\"P_PAGE_CURRENT_PRESS(this);\" value=\"" + current + "\""
                + " style=\"width:26px;text-align:center;\"/>页");
        buffer.append("<input type=\"button\" id=\"P_PAGE_CURRENT_GOTO\" value=\"go\" " + disabledGoto + " "
                + " onclick=\"P_PAGE_GOTO(parseInt(document.getElementById('" + P_CURRENT + "').value));\" "
                + "class=\"" + cssClass + " \"/>");
        buffer.append("</span>");
        buffer.append("<span value=\""+count+"\" class=\"page_status\">");
        buffer.append("总页数:" + pages + " | 总记录:" + count + "");
        buffer.append("</span>");

        // The sort-column select is opened but not closed here. Any options for it must be written
        // between rendHeader and rendFooter, and rendFooter writes the closing tag.
        if (showOrder) {
            buffer.append("<span class=\"page_order\">");
            buffer.append("&nbsp;");
            buffer.append("排序列:<select name=\"" + P_PAGE_ORDER_BY + "\" "
                    + "id=\"" + P_PAGE_ORDER_BY + "\" ");
            buffer.append("onchange=\"P_PAGE_GOTO(parseInt(document.getElementById('P_CURRENT').value));\">");
        }
		return buffer.toString();
	}
	
	private String renderOptions(int pageSize){
		StringBuilder buffer = new StringBuilder(512);
		 
		for(int optionValue : OPTION_LIST){
			buffer.append(renderOption(pageSize, optionValue)).append('\n');
		}
		
		return buffer.toString();
	}
	
	private String renderOption(int pageSize,int optionValue) {
		return " <option value=\""+optionValue+"\" " +(pageSize==optionValue?"selected":"")+">"+optionValue+"</option> ";
	}
	/**
	 * Emits a window of up to five numbered buttons, with the current page's button disabled.
	 * Examples: pages 10 and current 6 give 4..8; current 9, within 2 of the end, gives 6..10;
	 * current 2 gives 1..5; pages 4 gives 1..4. It emits nothing when pages is 0.
	 */
	public String returnNumBut(String cssClassName) {// 生成分页按钮html
		StringBuffer buf = new StringBuffer();
		String disableCur = null;
		int beginIndex = 0;
		int endIndex = 0;
		if (pages > 0) {
			if (pages > 5 && current > 3) {
				if ((pages - current) > 2) {
					beginIndex = current - 2;
					endIndex = current + 2;
				} else {
					beginIndex = pages - 4;
					endIndex = pages;
				}
			} else if (pages > 5 && current <= 3) {
				beginIndex = 1;
				endIndex = 5;
			} else {
				beginIndex = 1;
				endIndex = pages;
			}
			for (int i = beginIndex; i <= endIndex; i++) {
				disableCur = current == i ? "disabled" : "";
				buf.append("<input type=\"button\" value=\"&nbsp;" + i
						+ "&nbsp;\" onclick=\"P_PAGE_GOTO(" + i + ");\" "
						+ disableCur + " class=\"" + cssClassName + " hiddenPage\"/>\n");
			}
		}
		return buf.toString();
	}
	/**
	 * Closes the order select and the spans opened by rendHeader. It then defines P_PAGE_GOTO,
	 * which submits the element with id formName; a null or blank formName means opForm, as in
	 * rendHeader.
	 */
	public String rendFooter(String formName,String method,String cssClass) {
		StringBuilder buffer = new StringBuilder(1000);
		if (showOrder) {
			buffer.append("</select>");
			// A script restores the chosen column by assigning orderBy to the select's value;
			// escapeJsString keeps orderBy inside the single-quoted literal.
			if (orderBy != null && !"".equals(orderBy)) {
				buffer.append("<script type=\"text/javascript\">");
				buffer.append(" function initP_PAGE_ORDER_BY(){"
						+ " document.getElementById('"
						+ PagedHelper.P_PAGE_ORDER_BY + "').value = '"
						+ escapeJsString(orderBy) + "';" + "}");
				buffer.append(" initP_PAGE_ORDER_BY(); </script>");
			}

			buffer.append("<select id=\""
					+ PagedHelper.P_PAGE_ORDER_WAY
					+ "\" name=\""
					+ PagedHelper.P_PAGE_ORDER_WAY
					+ "\""
					+ " onchange=\"P_PAGE_GOTO(parseInt(document.getElementById('P_CURRENT').value));\">");
			// Only "asc" in any case preselects ascending; null or any other value preselects
			// descending.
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
        // Pressing Enter in the page box fires the go button's click handler.
        buffer.append(" function P_PAGE_CURRENT_PRESS(target){if(event.keyCode == 13){document.getElementById('P_PAGE_CURRENT_GOTO').fireEvent('onclick');}}");
        buffer.append(" function P_PAGE_GOTO(page){").append('\n');
        buffer.append(" var pages = parseInt(document.getElementById('P_PAGES').value);").append('\n');
        buffer.append(" var current = page; ").append('\n');
        // The target is clamped: NaN or a value below 1 becomes 1, and a value above pages becomes
        // pages. For example, 7 with 3 pages submits page 3, and with 0 pages the result is 0.
        buffer.append(" if(isNaN(current)){current =1;}").append('\n');
        buffer.append(" if(current<1){current =1;}").append('\n');
        buffer.append(" if(current>pages){current = pages;}").append('\n');
        buffer.append(" document.getElementById('P_CURRENT').value = current;").append('\n');
        
        // When a method is given and the page has an element with id method, that element's value
        // is set before the form is submitted.
        if(method!=null &&!"".equals(method)){
        	 buffer.append(" if(document.getElementById('method') != null){document.getElementById('method').value = '"+method+"';}").append('\n');
        }
   
        if(formName==null || "".equals(formName.trim())){
        	formName = PagedHelper.DEFAULT_FORM_NAME;
        }
        buffer.append(" document.getElementById('"+formName+"').submit();").append('\n');
        buffer.append(" }</script>").append('\n');
		return buffer.toString();
	}
	
	private static String escapeJsString(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
					|| c == '&' || c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Passes showPage as null, so every control is shown, and no sort options are written between
	 * the two halves.
	 */
	public String render(String formName,String method,String cssClass){
		return new StringBuilder(1000).append(rendHeader(formName,method,cssClass,null))
				.append(rendFooter(formName,method,cssClass)).toString();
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
