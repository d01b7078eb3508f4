/*
 * Computes paging for a list view and renders its paging bar. Given a row count, page size and
 * requested page, getPageInfo works out the page count and clamps the page into range. It returns
 * the zero-based start and exclusive end row offsets, plus an HTML fragment with hidden inputs, a
 * page-size selector, navigation cells and inline JavaScript. The no-argument and two-argument
 * overloads pass the stored row count, page size, page, URL and form ID to the five-argument form.
 * Each full call overwrites the stored row count, page count and current page, so getters read
 * afterwards return the clamped values. The generated scripts navigate by setting window.location
 * to the given URL with page, pagenumbers, totalNumRow and fmdid query parameters, and a later
 * request passes these back in.
 */
package com.fenrito.platform.util.helper;

import java.io.Serializable;
import java.text.DecimalFormat;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 分页类
 */
public class Page implements Serializable {
	private static final long serialVersionUID = -1974404835179910621L;
	/**
	 * Records the incoming page size and row count on each full getPageInfo call.
	 */
	private static Logger log = Logger.getLogger(Page.class);

	/*
	 * 页面分页动作的结果数量 默认为0
	 */
	private int totalNumInt = 0;
	/*
	 * 当前页 默认为1
	 */
	private int currentPageInt = 1;
	
	/*
	 * 总的页数 默认为0
	 */
	private int totalPage = 0;
	/*
	 * 页面显示属性
	 */
	private int defaultPageSize  = 10;// 指定的默认每页显示结果数
	
	/**
	 * The generated script appends "page=" directly to this base URL, so it needs a trailing "?"
	 * or "&"; only the no-argument getPageInfo reads it.
	 */
	private String pageUrl = "";//分页动作的URL
	/**
	 * Sent back as the fmdid query parameter by the no-argument getPageInfo.
	 */
	private String formID = "";//分页动作表单ID
	private Object obj=null;

	private String orderBy;
	private boolean isAsc=true;


	public boolean getIsAsc() {
		return isAsc;
	}

	public void setIsAsc(boolean isAsc) {
		this.isAsc = isAsc;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String field) {
		this.orderBy = field;
	}

	public Object getObject() {
		return obj;
	}

	public void setObject(Object obj) {
		this.obj = obj;
	}

	public String getFormID() {
		return formID;
	}

	public void setFormID(String formid) {
		this.formID = formid;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String url) {
		this.pageUrl = url;
	}

	public int getDefaultPageSize() {
		return defaultPageSize;
	}

	/**
	 * Page size used by both shorter getPageInfo overloads; it is not range-checked here, and zero
	 * makes the page-count step fail inside ceil.
	 */
	public void setDefaultPageSize(int dps) {
		this.defaultPageSize = dps;
	}

	/*
	 * 各种属性的取得，设定函数
	 */
	public int getCurrPage() {
		// After a getPageInfo call this is the clamped page, between 1 and the page count, or 1
		// when there are no rows.
		return this.currentPageInt;
	}

	public void setCurrPage(int cpi) {
		this.currentPageInt = cpi;
	}

	/**
	 * Every full getPageInfo call recomputes this field before reading it, so a value set here is
	 * overwritten rather than used.
	 */
	public int getTotalPage() {
		return this.totalPage;
	}

	public void setTotalPage(int tp) {
		this.totalPage = tp;
	}

	public int getTotalNum() {
		return totalNumInt;
	}

	/**
	 * The shorter getPageInfo overloads read this as the total row count, so it must be set before
	 * they are called.
	 */
	public void setTotalNum(int tn) {
		this.totalNumInt = tn;
	}

	/**
	 *  默认设置.
	 *  总的数据读取完毕后设定，默认为每页10件数据显示
	 * @return String[],取得分页信息
	 */
	public String[] getPageInfo() {
		// The stored page is turned into a string and parsed again by the five-argument form; for
		// example, 1002 rows at the default size give 101 pages.
		return getPageInfo(String.valueOf(totalNumInt), defaultPageSize, String
				.valueOf(currentPageInt), pageUrl,formID);
	}

	/**
	 *  默认设置.
	 *  总的数据读取完毕后设定，默认为每页10件数据显示
	 * @param scriptUrl: 连接脚本名称(跳转的路径)
	 * @param fmdid   : html页面上form表单名称
	 * @return String[],取得分页信息
	 */
	public String[] getPageInfo(String scriptUrl,String fmdid) {
		// Works like the no-argument form, but the URL and form ID given here are used for this
		// call only and are not stored.
		return getPageInfo(String.valueOf(totalNumInt), defaultPageSize, String
				.valueOf(currentPageInt), scriptUrl,fmdid);
	}

	/**
	 * 初始化.
	 * 对当前页,每页件数,总页数,初始化
	 */
	public void page() {
		// Resets only the paging numbers to their declared defaults; the URL, form ID, sort
		// settings and attached object keep their values.
		this.defaultPageSize = 10;// 指定的默认每页显示结果数
		/*
		 * 当前页 默认为1
		 */
		this.currentPageInt = 1;
		/*
		 * 页面分页动作的结果数量 默认为0
		 */
		this.totalNumInt = 0;
		/*
		 * 总的页数 默认为0
		 */
		this.totalPage = 0;
	}

	/**
	 * 设定显示参数
	 * 
	 * @param totalNum
	 *            总件数
	 * @param pageSize
	 *            每页显示件数:前台选择 默认10
	 * @param currentPage
	 *            当前页:点下一页或上一页时使用
	 * @param scriptUrl
	 *            连接脚本名称(跳转的路径)
	 * @param fmdid:
	 *            html页面上form表单名称
	 * @param request:
	 *            当前servlet传进来的HttpServletRequest对象
	 * @return String[],起始索引、结束索引、分页HTML
	 */
	public String[] getPageInfo(String totalNum, int pageSize,
			String currentPage, String scriptUrl,String fmdid,HttpServletRequest request) {
		// Image paths are built from the context path, so the button backgrounds resolve under the
		// application's /jsp/ folder wherever the including page is served from; this is what sets
		// this overload apart from the five-argument one.
		String urls = request.getContextPath() + "/jsp/";
		// Both values are placed inside double-quoted JavaScript string literals in windowsl, so
		// they are escaped for that context first.
		scriptUrl = StringEscapeUtils.escapeJavaScript(scriptUrl);
		fmdid = StringEscapeUtils.escapeJavaScript(fmdid);
		// A null or empty page means page 1; any other value must parse as an int, or
		// Integer.parseInt throws NumberFormatException.
		if (StringUtils.isEmpty(currentPage)) {
			currentPage = "1";
			currentPageInt = 1;
		} else
			currentPageInt = Integer.parseInt(currentPage);
		log.info("in pageSize=" + pageSize);
		log.info("in totalNum=" + totalNum);
		// totalNum must be an integer string; it is parsed twice, as an int for the stored count
		// and as a double for the division.
		this.totalNumInt = Integer.parseInt(totalNum);
		// Floating division followed by ceil gives the page count: 25 rows at size 10 is 2.5,
		// which rounds up to 3. A pageSize of 0 makes the quotient infinite or NaN, and ceil then
		// throws.
		this.totalPage = ceil((Double.parseDouble(totalNum)) / pageSize);
		// The current page is capped at totalPage and then raised to at least 1, so with 0 rows it
		// is page 1.
		if (currentPageInt > totalPage)
			currentPageInt = totalPage;
		if (currentPageInt < 1)
			currentPageInt = 1;

		// The script builds its target as scriptUrl followed immediately by "page=", so a missing
		// URL becomes "?" to form a query on the current path.
		if (scriptUrl == null)
			scriptUrl = "?";
		StringBuffer page = new StringBuffer();
		page.append("\n");
		// These four hidden fields hold the state the generated scripts read through document.all:
		// the page count, current page, page size and row count.
		page.append("<input    type=\"hidden\" id=\"maxpage\" name=\"maxpage\" value=\""+totalPage+"\" >\n");
		page.append("<input   type=\"hidden\" id =\"pages\" name=\"pages\"    value=\""+currentPageInt+"\" >\n");
		page.append("<input type=\"hidden\"   id=\"pagenumber\" name=\"pagenumber\"  value=\""+pageSize+"\" >\n");
		page.append("<input type=\"hidden\"   id=\"totalNumRow\" name=\"totalNumRow\"  value=\""+totalNumInt+"\" >\n");
		// Visible "current/total" summary, followed by the page-size selector; changing the
		// selector reloads the list with the new size.
		page
				.append("<table><tr><td>"+currentPageInt+"/ "+ totalPage+"页 每页\u0020 <select id=\"aa\" onChange=\"getselectvalue(this.value);\">\n");
		// The current size is listed first and preselected, ahead of the fixed choices, so a size
		// outside the list still shows; a size already in the list appears twice.
		page.append("<option value=\""+pageSize+"\" selected>"+pageSize+"</option>\n");
		page.append("<option value=\"10\">10</option>\n");
		page.append("<option value=\"15\" >15</option>\n");
		page.append("<option value=\"20\" >20</option>\n");
		page.append("<option value=\"30\">30</option>\n");
		page.append("<option value=\"50\">50</option>\n");
		page.append("<option value=\"100\">100</option>\n");
		page.append("<option value=\"150\">150</option>  \n");
		page.append("<option value=\"200\">200</option>\n");
		page.append("</select>\n");
		page.append("条，共 "+totalNum+"条，&nbsp;\n");
		// The jump box starts at the clamped page; its keypress handler, checkPages, accepts only
		// digit keys and Enter.
		page.append(" 到第<input type=\"text\" name=\"gotoPage\" id=\"gotoPage\" value=\""+ currentPageInt+"\" ")
				.append(" onkeypress=\"return checkPages(this);\" style=\"width:30\">页</td>")
				.append("");
		page
				.append("<td><table width=\"200\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n");
		page.append("<!--DWLayoutTable-->\n");
		page.append("<tr   > \n");
		// The four navigation cells call turnpages('first'), privo, nexts and turnpages('last');
		// each one edits the hidden page field and then calls windowsl.
		page
				.append("<td width=\"50\" height=\"19\" align=\"center\" valign=\"middle\" style=\"cursor:hand;\" background=\""+urls+"images/button2.gif\" onClick=\"turnpages('first');\">首页</td>\n");
		page
				.append("<td width=\"50\" align=\"center\" valign=\"middle\" style=\"cursor:hand;\" background=\""+urls+"images/button2.gif\" onClick=\"privo();\">上页</td>\n");
		page
				.append("<td width=\"50\" rowspan=\"2\" align=\"center\" valign=\"middle\" style=\"cursor:hand;\" background=\""+urls+"images/button2.gif\"  onClick=\"nexts();\">下页</td>\n");
		page
				.append("<td width=\"50\" rowspan=\"2\" align=\"center\" valign=\"middle\" style=\"cursor:hand;\" background=\""+urls+"images/button2.gif\" onClick=\"turnpages('last');\">尾页</td>\n");
		page.append("</tr>\n");
		page.append("</table></td></tr></table>\n");
		page.append("<script language=\"JavaScript\">\n");
		// windowsl carries out every navigation. It reads the hidden page, size and row-count
		// fields and loads scriptUrl with them appended, for example
		// "?page=3&pagenumbers=10&totalNumRow=25&fmdid=f1".
		page.append("function windowsl(){\n");
		page.append("var pages=1;\n");
		page.append("var pagenumbers=20;\n");
		page.append("var totalNumRow;\n");
		page.append("pages= document.all.pages.value;\n");
		page.append("pagenumbers= document.all.pagenumber.value;\n");
		page.append("totalNumRow= document.all.totalNumRow.value;\n");
		page.append("window.location=\""+scriptUrl+"page=\"+pages+\"&pagenumbers=\"+pagenumbers+\"&totalNumRow=\"+totalNumRow+\"&fmdid="+ fmdid +"\";\n");
		page.append("}\n");
		page.append("function  turnpages(s){\n");
		page.append("if(s==\"first\") {\n");
		page.append("document.all.pages.value=\"1\";\n");
		page.append("}\n");
		page.append("if(s==\"last\"){\n");
		page
				.append("document.all.pages.value= document.all.maxpage.value;\n");
		page.append("}\n");
		page.append("windowsl();\n");
		page.append("}\n");
		// nexts adds one to the page and clamps it at maxpage; comparing a number with the string
		// maxpage makes JavaScript compare numerically. On the last page it reloads that same
		// page.
		page.append("function nexts(){\n");
		page.append("var page=0;\n");
		page.append("var maxpage=0;\n");
		page.append("maxpage=document.all.maxpage.value;\n");
		page.append("page=document.all.pages.value;\n");
		page.append("page=parseFloat(page)+1;\n");
		page.append("if(page>maxpage){\n");
		page.append("////alert ('" + fmdid + "');\n");
		page.append("///alert(\"已经是最后一页了\");\n");
		page.append("page=maxpage;\n");
		page.append("}\n");
		page.append("document.all.pages.value=page;\n");
		page.append("windowsl();\n");
		page.append("}\n");
		// privo subtracts one and clamps at 1, so on page 1 it reloads page 1.
		page.append("function privo(){\n");
		page.append("var page=0;\n");
		page.append("page=document.all.pages.value;\n");
		page.append("page=parseInt(page)-1;\n");
		page.append("if(page<1){\n");
		page.append("page=1;\n");
		page.append("}\n");
		page.append("document.all.pages.value=page;\n");
		page.append("windowsl();\n");
		page.append("}\n");
		// Changing the size keeps the current page number, and the server-side clamping pulls it
		// back into range. For example, page 3 of 25 rows at size 20 becomes page 2, because
		// ceil(1.25) is 2.
		page.append("function getselectvalue(c){\n");
		page.append(" document.all.aa.selectIndex=c;");
		page.append("document.all.pagenumber.value=c;\n");
		page.append("windowsl();\n");
		page.append("}\n");
		// checkPages lets key codes 48 to 57 (the digits) through and submits the typed page on
		// Enter (13); it blocks every other key by returning false.
		page.append(" function checkPages(target){ ")
		.append("     var code = event.keyCode;")
		.append("     var res =((code >= 48) && (code <= 57));")
		.append("     if(res){return true;}")
		.append("     else if(code == 13){")
		.append("         procSubmit(target);")
		.append("         return true;")
		.append("     }")
		.append("     return false;")
		.append(" }");
		// procSubmit ignores non-numeric input and clamps the typed page to the range 1..maxpage
		// before navigating.
		page.append(" function procSubmit(target){ ")
		.append("     var maxpage = parseInt(document.all.maxpage.value);")
		.append("     var pp = parseInt(target.value,10);")
		.append("     if(isNaN(pp)) return false;")
		.append("     if(target.value < 1){")
		.append("         document.all.pages.value=\"1\";")
		.append("     }else if(target.value > maxpage){")
		.append("         document.all.pages.value=document.all.maxpage.value;")
		.append("     }else{")
		.append("         document.all.pages.value = target.value;")
		.append("     }")
		.append("     windowsl();")
		.append(" }")
		.append(" ");
		page.append("</script>\n");

		// the index
		int start = (currentPageInt - 1) * pageSize;
		// start is the zero-based offset of the first row, and end is exclusive and capped at the
		// row count. With 25 rows, size 10 and page 5 clamped to 3, start is 20 and end is 25;
		// with no rows both are 0.
		int endtmp = start + pageSize;
		if (endtmp > totalNumInt)
			endtmp = totalNumInt;
		int end = endtmp;
		String[] retArr = new String[3];
		retArr[0] = "" + start;// start index
		retArr[1] = "" + end;// end index
		retArr[2] = page.toString();// pageinfo

		return retArr;

	}

	
	
	
	/**
	 * 设定显示参数
	 * 
	 * @param totalNum
	 *            总件数
	 * @param pageSize
	 *            每页显示件数:前台选择 默认10
	 * @param currentPage
	 *            当前页:点下一页或上一页时使用
	 * @param scriptUrl
	 *            连接脚本名称(跳转的路径)
	 * @param fmdid:
	 *            html页面上form表单名称
	 * @return String[],起始索引、结束索引、分页HTML
	 */
	public String[] getPageInfo(String totalNum, int pageSize,
			String currentPage, String scriptUrl,String fmdid) {
		// Same computation and markup as the request-taking overload, except that the button
		// images use the relative path images/button2.gif, which the browser resolves against the
		// URL of the page containing the fragment.
		scriptUrl = StringEscapeUtils.escapeJavaScript(scriptUrl);
		fmdid = StringEscapeUtils.escapeJavaScript(fmdid);
		if (StringUtils.isEmpty(currentPage)) {
			currentPage = "1";
			currentPageInt = 1;
		} else
			currentPageInt = Integer.parseInt(currentPage);
		log.info("in pageSize=" + pageSize);
		log.info("in totalNum=" + totalNum);
		this.totalNumInt = Integer.parseInt(totalNum);
		// Same page-count rule: 1002 rows at size 10 is 100.2, which rounds up to 101 pages.
		this.totalPage = ceil((Double.parseDouble(totalNum)) / pageSize);
		if (currentPageInt > totalPage)
			currentPageInt = totalPage;
		if (currentPageInt < 1)
			currentPageInt = 1;

		if (scriptUrl == null)
			scriptUrl = "?";
		StringBuffer page = new StringBuffer();
		page.append("\n");
		page.append("<input    type=\"hidden\" id=\"maxpage\" name=\"maxpage\" value=\""+totalPage+"\" >\n");
		page.append("<input   type=\"hidden\" id =\"pages\" name=\"pages\"    value=\""+currentPageInt+"\" >\n");
		page.append("<input type=\"hidden\"   id=\"pagenumber\" name=\"pagenumber\"  value=\""+pageSize+"\" >\n");
		page.append("<input type=\"hidden\"   id=\"totalNumRow\" name=\"totalNumRow\"  value=\""+totalNumInt+"\" >\n");
		page
				.append("<table><tr><td>"+currentPageInt+"/ "+ totalPage+"页 每页\u0020 <select id=\"aa\" onChange=\"getselectvalue(this.value);\">\n");
		page.append("<option value=\""+pageSize+"\" selected>"+pageSize+"</option>\n");
		page.append("<option value=\"10\">10</option>\n");
		page.append("<option value=\"15\" >15</option>\n");
		page.append("<option value=\"20\" >20</option>\n");
		page.append("<option value=\"30\">30</option>\n");
		page.append("<option value=\"50\">50</option>\n");
		page.append("<option value=\"100\">100</option>\n");
		page.append("<option value=\"150\">150</option>  \n");
		page.append("<option value=\"200\">200</option>\n");
		page.append("</select>\n");
		page.append("条，共 "+totalNum+"条，&nbsp; \n");
		page.append(" 到第<input type=\"text\" name=\"gotoPage\" id=\"gotoPage\" value=\""+ currentPageInt+"\" ")
				.append(" onkeypress=\"return checkPages(this);\" style=\"width:30\">页</td>")
				.append("");
		page
				.append("<td><table width=\"200\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n");
		page.append("<!--DWLayoutTable-->\n");
		page.append("<tr   > \n");
		page
				.append("<td width=\"50\" height=\"19\" align=\"center\" valign=\"middle\" style=\"cursor:hand;\" background=\"images/button2.gif\" onClick=\"turnpages('first');\">首页</td>\n");
		page
				.append("<td width=\"50\" align=\"center\" valign=\"middle\" style=\"cursor:hand;\" background=\"images/button2.gif\" onClick=\"privo();\">上页</td>\n");
		page
				.append("<td width=\"50\" rowspan=\"2\" align=\"center\" valign=\"middle\" style=\"cursor:hand;\" background=\"images/button2.gif\"  onClick=\"nexts();\">下页</td>\n");
		page
				.append("<td width=\"50\" rowspan=\"2\" align=\"center\" valign=\"middle\" style=\"cursor:hand;\" background=\"images/button2.gif\" onClick=\"turnpages('last');\">尾页</td>\n");
		page.append("</tr>\n");
		page.append("</table></td></tr></table>\n");

		page.append("<script language=\"JavaScript\">\n");
		page.append("function windowsl(){\n");
		page.append("var pages=1;\n");
		page.append("var pagenumbers=20;\n");
		page.append("var totalNumRow;\n");
		page.append("pages= document.all.pages.value;\n");
		page.append("pagenumbers= document.all.pagenumber.value;\n");
		page.append("totalNumRow= document.all.totalNumRow.value;\n");

		page.append("window.location=\""+scriptUrl+"page=\"+pages+\"&pagenumbers=\"+pagenumbers+\"&totalNumRow=\"+totalNumRow+\"&fmdid="+ fmdid +"\";\n");
		page.append("}\n");
		page.append("function  turnpages(s){\n");
		page.append("if(s==\"first\") {\n");
		page.append("document.all.pages.value=\"1\";\n");
		page.append("}\n");
		page.append("if(s==\"last\"){\n");
		page
				.append("document.all.pages.value= document.all.maxpage.value;\n");
		page.append("}\n");
		page.append("windowsl();\n");
		page.append("}\n");
		page.append("function nexts(){\n");
		page.append("var page=0;\n");
		page.append("var maxpage=0;\n");
		page.append("maxpage=document.all.maxpage.value;\n");
		page.append("page=document.all.pages.value;\n");
		page.append("page=parseFloat(page)+1;\n");
		page.append("if(page>maxpage){\n");
		page.append("////alert ('" + fmdid + "');\n");
		page.append("///alert(\"已经是最后一页了\");\n");
		page.append("page=maxpage;\n");
		page.append("}\n");
		page.append("document.all.pages.value=page;\n");
		page.append("windowsl();\n");
		page.append("}\n");
		page.append("function privo(){\n");
		page.append("var page=0;\n");
		page.append("page=document.all.pages.value;\n");
		page.append("page=parseInt(page)-1;\n");
		page.append("if(page<1){\n");
		page.append("page=1;\n");
		page.append("}\n");
		page.append("document.all.pages.value=page;\n");
		page.append("windowsl();\n");
		page.append("}\n");
		page.append("function getselectvalue(c){\n");
		page.append(" document.all.aa.selectIndex=c;");
		page.append("document.all.pagenumber.value=c;\n");
		page.append("windowsl();\n");
		page.append("}\n");
		page.append(" function checkPages(target){ ")
		.append("     var code = event.keyCode;")
		.append("     var res =((code >= 48) && (code <= 57));")
		.append("     if(res){return true;}")
		.append("     else if(code == 13){")
		.append("         procSubmit(target);")
		.append("         return true;")
		.append("     }")
		.append("     return false;")
		.append(" }");
		page.append(" function procSubmit(target){ ")
		.append("     var maxpage = parseInt(document.all.maxpage.value);")
		.append("     var pp = parseInt(target.value,10);")
		.append("     if(isNaN(pp)) return false;")
		.append("     if(target.value < 1){")
		.append("         document.all.pages.value=\"1\";")
		.append("     }else if(target.value > maxpage){")
		.append("         document.all.pages.value=document.all.maxpage.value;")
		.append("     }else{")
		.append("         document.all.pages.value = target.value;")
		.append("     }")
		.append("     windowsl();")
		.append(" }")
		.append(" ");
		page.append("</script>\n");

		// the index
		int start = (currentPageInt - 1) * pageSize;
		// Same offsets: on page 101 of 1002 rows at size 10, start is 1000, and endtmp 1010 is cut
		// down to 1002.
		int endtmp = start + pageSize;
		if (endtmp > totalNumInt)
			endtmp = totalNumInt;
		int end = endtmp;
		String[] retArr = new String[3];
		retArr[0] = "" + start;// start index
		retArr[1] = "" + end;// end index
		retArr[2] = page.toString();// pageinfo

		return retArr;
	}
	/**
	 * Rounds up in two steps. DecimalFormat with "#0" first rounds to the nearest whole number
	 * using its default half-even mode, with no grouping separators; then 1 is added if the input
	 * is still larger. So 100.2 gives "100" and then 101, 2.5 gives "2" and then 3, and 100.6
	 * gives "101" and stays there. Infinity and NaN do not parse as an int, so they throw
	 * NumberFormatException.
	 */
	private int ceil(double in) {
		String dbStr = new DecimalFormat("#0").format(in);
		int newdb = Integer.parseInt(dbStr);
		if (in > newdb)
			newdb += 1;

		return newdb;

	}
	/**
	 * Small manual run: 1002 rows at the default page 1 and size 10 give 101 pages and offsets 0
	 * to 10; the returned array is discarded, so only the log lines show any output.
	 */
	public static void main(String[] args) {
		Page page = new Page();
		page.setTotalNum(1002);
		page.getPageInfo();

	}
}
