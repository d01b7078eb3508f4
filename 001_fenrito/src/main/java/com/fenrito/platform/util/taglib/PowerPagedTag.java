/*
 * Renders paging controls for a list page. doStartTag reuses a PagedHelper found under the var key
 * in the given scope, or builds one from the request and the page length. It copies the tag's sort
 * field and direction into that helper only where the helper has none, then writes either a header
 * or the whole control. When sorting is shown, the body is included and doEndTag writes the
 * matching footer from the helper kept in the helper field, so doStartTag must have run first on
 * the same instance. Blank attributes fall back to defaults in initProperty before each render.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.util.helper.PagedHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.TagUtils;

public class PowerPagedTag extends TagSupport {

	private static final long serialVersionUID = -5524515804730278222L;

	private String cssClass ;
    
    /**
     * Rows per page handed to a newly built PagedHelper. It defaults to 15, and initProperty
     * restores 15 when it is 0 but leaves negative values as they are.
     */
    private int length;

    /**
     * Attribute key under which an existing PagedHelper is looked up in the chosen scope; it
     * defaults to P_PAGEINFO_VAR.
     */
    private String var;

    private String scope;

    private String form;
    
    private String method;
    
    /**
     * 排序字段名, 标签之间可不指定
     */
    private String orderBy;
    
    /**
     * 是否显示排序控件
     */
    private boolean showOrder = true;
    
    /**
     * 排序方式
     */
    private String way;
    
    /**
     * 页面是否只有一个排序控件标签
     */
    private String showPage = "true";
    
    /**
     * Helper kept from doStartTag so doEndTag can write the footer; it is set only in the two
     * branches that write a header.
     */
    private PagedHelper helper = null;

    public PowerPagedTag() {
        super();
        this.length = 15;
        this.var = "P_PAGEINFO_VAR";
        this.scope = "request";
    }
    
    
    public boolean isShowOrder() {
        return showOrder;
    }

    public void setShowOrder(boolean showOrder) {
        this.showOrder = showOrder;
    }
    
    
    public String getWay() {
        return way;
    }


    public void setWay(String way) {
        this.way = way;
    }


    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }
    
    public String getMethod() {
        return method;
    }


    public void setMethod(String method) {
        this.method = method;
    }


    public String getCssClass() {
        return cssClass;
    }


    public void setCssClass(String cssClass) {
        this.cssClass = cssClass;
    }


    public int getLength() {
        return length;
    }


    public void setLength(int length) {
        this.length = length;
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

    public String getShowPage() {
		return showPage;
	}


	public void setShowPage(String showPage) {
		this.showPage = showPage;
	}


	public int doStartTag() {
        try {
            initProperty();
            HttpServletRequest request = (HttpServletRequest) pageContext
                    .getRequest();
            // A helper found under var and scope is used as is; otherwise a new one is built and
            // used only for this render, without being stored back into any scope.
            PagedHelper helper = (PagedHelper) TagUtils.getInstance().lookup(
                    this.pageContext, this.var, this.scope);
            if (helper == null) {
                helper = new PagedHelper(request, this.length);
            }
            // Tag attributes only fill gaps, so a helper that already carries a non-blank orderBy
            // or way keeps it.
            if (helper.getOrderBy() == null || "".equals(helper.getOrderBy().trim()))
            	helper.setOrderBy(this.orderBy);
            if (helper.getWay() == null || "".equals(helper.getWay().trim()))
            	helper.setWay(this.way);
            helper.setShowOrder(showOrder);
            
            JspWriter out = pageContext.getOut();
                        
            // 如果多个排序标签，只引用一个下拉列表框
            if ("false".equalsIgnoreCase(showPage)) {
            	// showPage equal to "false" (any case) is checked before showOrder and writes the
            	// header only, passing the showPage text through. If showOrder is also false, the
            	// body and footer are then skipped.
            	out.println(helper.rendHeader(form, method, cssClass, showPage));
            	this.helper = helper;
            // 如果不显示下拉列表框
            } else if (showOrder){
            	out.println(helper.rendHeader(form, method, cssClass, null));
            	this.helper = helper;
            } else {
            	// With sorting hidden, the helper renders the whole control at once, so no footer
            	// follows and this.helper stays unset.
            	out.println(helper.render(form, method, cssClass));
            }
            
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are printed and rethrown unchecked, because doStartTag declares no
            // JspException.
            throw new RuntimeException("PowerPageTag生成标记时发生异常["
                    + e.getMessage() + "]", e);
        }
        // Body inclusion depends on showOrder alone, whichever branch rendered above.
        if (isShowOrder()) {
        	return EVAL_BODY_INCLUDE;
        } else {
        	return SKIP_BODY;
        }
    }
    
    public int doEndTag() throws JspException {
        // The footer is written only when showOrder is true, and in that case doStartTag has
        // always set this.helper in one of its header branches.
        if (showOrder) {
	    	try {
	            JspWriter out = pageContext.getOut();
	            if (showOrder) {
	            	out.println(helper.rendFooter(form, method, cssClass));
	            }
	            out.flush();
	        } catch (Exception e) {
	            throw new JspException("PowerPageTag生成标记时发生异常[" + e.getMessage() + "]", e);
	        }
        }
        return EVAL_PAGE;
    }

    /**
     * Replaces null or whitespace-only attributes with defaults, e.g. a blank form becomes opForm
     * and a blank cssClass becomes DEFAULT_PAGED_STYLE. It writes the fields themselves, so the
     * defaults stay on this tag instance.
     */
    private void initProperty() throws Exception {
    	if (this.var == null || "".equals(this.var.trim())) 
    		this.var = "P_PAGEINFO_VAR";
    	if (this.scope == null || "".equals(this.scope.trim()))
    		this.scope = "request";
    	if (this.length == 0)
    		this.length = 15;
    	if (this.form == null || "".equals(this.form.trim()))
    		this.form = "opForm";
    	if (this.cssClass == null || "".equals(this.cssClass.trim()))
    		this.cssClass = "DEFAULT_PAGED_STYLE";
    }
    
    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
    
    /**
     * Prints the binary, simple and canonical names of this class to standard output.
     */
    public static void main(String args[]) {
    	Class t = PowerPagedTag.class;
    	System.out.println(t.getName());
    	System.out.println(t.getSimpleName());
    	System.out.println(t.getCanonicalName());
    }
    
}
