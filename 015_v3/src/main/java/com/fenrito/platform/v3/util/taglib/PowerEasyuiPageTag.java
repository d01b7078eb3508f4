/*
 * Renders the paging controls for an EasyUI datagrid: two hidden inputs holding page size and
 * current page, plus a script that configures the grid's pager and submits the named form when the
 * user changes page or page size. Paging state comes from a PagedHelper stored under var in the
 * chosen scope, or, when none is stored, one built from the request. Everything is written in
 * doStartTag; the body is skipped and the rest of the page runs.
 */
package com.fenrito.platform.v3.util.taglib;

import com.fenrito.platform.v3.util.helper.PagedHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.TagUtils;

/**
 * <p>
 * EasyUI分页
 * </p>
 *
 */
public class PowerEasyuiPageTag extends TagSupport {

    private static final long serialVersionUID = 6204426557285518348L;

    /**
     * 名称:分页对象属性名称(var)
     * <p/>
     * <p/>
     * 说明:此属性配置要往session/page/storage(request)的range中设置的属性名称。
     */
    private String var;

    /**
     * 名称:分页大小
     * <p/>
     * <p/>
     * 说明:如果用户没有配置具体的分页数，默认为每页显示15条数据；
     */
    private int length = 15;

    /**
     * 名称:请求范围
     * <p/>
     * <p/>
     * 说明:请求范围，默认设置为本次请求中有效；如有必要可以设置为session范围内有效。当设置为session范围内有效时，此时要求分页参数每页记录数和当前页数都有效存在于session中。
     */
    private String scope;

    /**
     * 名称:form表单变量
     * <p/>
     * <p/>
     * 说明:在页面中传入翻页按钮所在的form表单从而在点击翻页时可以把当前的请求参数传递到分页组建中进行分页。默认为opForm
     */
    private String form;

    /**
     * 名称:table id名称
     * <p/>
     * <p/>
     * 说明:EasyUI最新版中使用dataGrid进行数据表格展示时自带分页，但为了保证翻页按钮是在分页的标签位置进行显示，所以那翻页按钮直接移动到翻页的位置来处理。因此页面中的自带分页需要隐藏
     * 因此设置当前datagrid所在的table的Id名称，目的是为了使翻页按钮直接显示在table下面。
     */
    private String table;

    
    /**
     * 控制是否显示详细分页信息
     */
    private boolean simple;

    /**
     * The constructor and initProperty set the same defaults for var and scope; initProperty also
     * replaces values later set to empty.
     */
    public PowerEasyuiPageTag() {
        var = "P_PAGEINFO_VAR";
        scope = "request";
        simple = false;
    }

    public String getVar() {
        return var;
    }

    public void setVar(String var) {
        this.var = var;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    
    public boolean isSimple() {
		return simple;
	}

	public void setSimple(boolean simple) {
		this.simple = simple;
	}

	/*
      * (non-Javadoc)
      *
      * @see javax.servlet.jsp.tagext.Tag#doStartTag()
      */
    public int doStartTag() {
        try {
            initProperty();
            HttpServletRequest request = (HttpServletRequest) pageContext
                    .getRequest();
            // Struts TagUtils looks the name up in the given scope; a missing attribute yields
            // null and triggers the fallback below.
            PagedHelper helper = (PagedHelper) TagUtils.getInstance().lookup(
                    pageContext, var, scope);
            if (helper == null) {
                // 如果没有配置则从请求的query string中解析PagedHelper对象
                helper = new PagedHelper(request, length);
            }
            JspWriter out = pageContext.getOut();
            out.println(rendContent(helper));
            out.flush();
            return SKIP_BODY;
        } catch (Exception e) {
            // Any failure, including an object under var that is not a PagedHelper, is rethrown
            // unchecked with its message attached.
            e.printStackTrace();
            throw new RuntimeException("PowerPageTag生成标记时发生异常["
                    + e.getMessage() + "]", e);
        }
    }

    /*
      * (non-Javadoc)
      *
      * @see javax.servlet.jsp.tagext.Tag#doEndTag()
      */
    public int doEndTag() throws JspException {
        return EVAL_PAGE;
    }

    /**
     * 初始化必要的属性
     */
    private void initProperty() throws Exception {
        // 如果var属性没有配置则设置默认值
        if (var == null || "".equals(var.trim())) {
            var = "P_PAGEINFO_VAR";
        }

        // Only zero is replaced; a negative length is kept as given.
        if (length == 0) {
            length = 15;
        }
        // 保存范围
        if (scope == null || "".equals(scope.trim())) {
            scope = "request";
        }
        // 表单名称
        if (form == null || "".equals(form.trim())) {
            form = "opForm";
        }
    }

    /**
     * 根据Helper的数据进行标记的生成工作
     *
     * @param helper
     * @return
     */
    private String rendContent(PagedHelper helper) {
        StringBuilder buffer = new StringBuilder(1000);
        // P_PAGESIZE takes the tag's length, while the pager's pageSize option below takes
        // helper.getPageSize(); both hidden inputs are what the form submits back.
        buffer.append("<input type=\"hidden\" name=\"" + "P_PAGESIZE"
                + "\" id=\"" + "P_PAGESIZE" + "\" value=\""
                + length + "\"/>\n");
        buffer.append("<input type=\"hidden\" name=\"" + "P_CURRENT"
                + "\" id=\"" + "P_CURRENT" + "\" value=\""
                + helper.getCurrent() + "\"/>\n");
        buffer.append("<script type=\"text/javascript\">\n");
        buffer.append("$(function(){\n");
        // table and form are used as raw element IDs in jQuery selectors; table has no default, so
        // when unset the selector becomes '#null'.
        buffer.append("var pager = $(\"#"+table+"\").datagrid(\"getPager\");\n");
        buffer.append("pager.pagination({\n");
        buffer.append("\tpageList: [5,10,15,20,25,30,50,80,100,200,300,500,800,1000],//可以设置每页记录条数的列表\n");
        buffer.append("\tonSelectPage:function(pageNumber, pageSize){//当用户进行翻页时触发\n");
        // Selecting a page stores both the page number and the page size in the hidden inputs
        // before submitting, so the next request carries the new values.
        buffer.append("\t$(\"#"+"P_CURRENT"+"\").val(pageNumber);\n");
        buffer.append("\t$(\"#"+"P_PAGESIZE"+"\").val(pageSize);\n");
        buffer.append("\t$(\"#"+form+"\").submit();},\n");
        buffer.append("\tonChangePageSize:function(pageSize){//当用户修改每页显示记录数时触发\n");
        buffer.append("\t$(\"#"+"P_PAGESIZE"+"\").val(pageSize);\n");
        buffer.append("\t$(\"#"+form+"\").submit();}");
        if(simple){
            // The leading comma continues the object literal after the onChangePageSize handler;
            // simple mode hides the page list, the refresh button and the summary text.
            buffer.append(",showPageList: false,\n");
            buffer.append("showRefresh: false,\n");
            buffer.append("   displayMsg: ''");
        }
        buffer.append("\t});\n");
        buffer.append("\tpager.pagination('refresh',{\t// 改变选项并刷新页面右栏的信息\n");
        buffer.append("\ttotal: "+helper.getCount()+",\n");
        // A current page of 0 is shown as page 1 and any other value passes through, so 0 becomes
        // 1 and 3 stays 3.
        int currentPage = helper.getCurrent()==0?helper.getCurrent()+1:helper.getCurrent();
        buffer.append("\tpageNumber: "+currentPage+"\n");
        if (!simple) {
            // pageNumber is written without a trailing comma, so this branch opens with one; in
            // simple mode the refresh call carries only total and pageNumber.
            buffer.append("\t,pageSize: "+helper.getPageSize()+",\n");
            buffer.append("\tafterPageText: '页    共 {pages} 页',\n");
            buffer.append("   displayMsg: '当前显示 {from} - {to} 条记录   共 {total} 条记录'");
        }
        // The first closing ends the refresh options, the second the $(function(){ wrapper.
        buffer.append("\t});");
        buffer.append("\t});\n");
        buffer.append("</script>\n");
        return buffer.toString();
    }
}
