/*
 * Renders paging controls around a list using a PagedHelper. The helper is looked up by var in
 * scope, or built from the request and length. Blank orderBy and way on the helper are filled from
 * the tag. showPage and showOrder then choose between writing only a header, which keeps the
 * helper in a field for doEndTag's footer, and writing the full control at once. Attributes that
 * are blank or zero are reset to defaults at the start of each use.
 */
package com.fenrito.platform.v3.util.taglib;

import com.fenrito.platform.v3.util.helper.PagedHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.TagUtils;

public class PowerPagedTag extends TagSupport {
	private static final long serialVersionUID = -5524515804730278222L;
	/**
	 * 样式类名
	 */
	private String cssClass;
	/**
	 * 分页长度
	 */
	private int length;
	/**
	 * 变量名称
	 */
	private String var;
	/**
	 * 作用域
	 */
	private String scope;
	/**
	 * form名称
	 */
	private String form;
	/**
	 * 方法名称
	 */
	private String method;
	/**
	 * 排序字段名称
	 */
	private String orderBy;
	/**
	 * 排序方式
	 */
	private String way;
	/**
	 * 显示排序控件
	 */
	private boolean showOrder = true;
	/**
	 * 是否显示完整的分页信息
	 */
	private String showPage = "true";
	/**
	 * 分页帮助类
	 */
	private PagedHelper helper = null;
	/**
	 * 构造函数
	 */
	public PowerPagedTag() {
		super();
		// These defaults match those initProperty restores, so both a fresh and a reused instance
		// start from the same values.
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
		return this.form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getMethod() {
		return this.method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getCssClass() {
		return this.cssClass;
	}

	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

	public int getLength() {
		return this.length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getVar() {
		return this.var;
	}

	public void setVar(String var) {
		this.var = var;
	}

	public String getScope() {
		return this.scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getShowPage() {
		return this.showPage;
	}

	public void setShowPage(String showPage) {
		this.showPage = showPage;
	}

	public int doStartTag() {
		try {
			this.initProperty();
			HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
			// The helper is resolved by name in the given scope. If none is stored there, a new
			// one pages the current request with length rows.
			PagedHelper helper = (PagedHelper) TagUtils.getInstance().lookup(this.pageContext, this.var, this.scope);
			if(helper == null) {
				helper = new PagedHelper(request, this.length);
			}			
			// The helper's own sort settings win. The tag attributes only fill them when they are
			// null or blank.
			if(helper.getOrderBy() == null || "".equals(helper.getOrderBy().trim())) {
				helper.setOrderBy(this.orderBy);
			}
			if(helper.getWay() == null || "".equals(helper.getWay().trim())) {
				helper.setWay(this.way);
			}		
			helper.setShowOrder(showOrder);
			JspWriter out = this.pageContext.getOut();
			// showPage "false", in any case, writes a header and passes showPage on. Otherwise,
			// showOrder writes a header with null. Otherwise the full control is written and
			// this.helper is not set.
			if("false".equalsIgnoreCase(this.showPage)){
				out.println(helper.rendHeader(this.form, this.method, this.cssClass,this.showPage));				
				this.helper = helper;
			}else if(showOrder){
				out.println(helper.rendHeader(this.form, this.method, this.cssClass,null));
				this.helper = helper;				
			}else{
				out.println(helper.render(this.form, this.method, this.cssClass));
			}
			out.flush();
		} catch(Exception e) {
			e.printStackTrace();
			// Any failure is printed and then rethrown as an unchecked exception carrying the
			// original cause.
			throw new RuntimeException("PowerPageTag生成标记时发生异常[" + e.getMessage() + "]", e);
		}
		// The body is included only when showOrder is true. With showPage "false" and showOrder
		// false, the header is written but neither body nor footer.
		if (this.isShowOrder())
			return Tag.EVAL_BODY_INCLUDE;
		else
			return Tag.SKIP_BODY;
	}

	/**
	 * The footer is written only when showOrder is true. Errors while writing it are thrown as JspException.
	 */
	public int doEndTag() throws JspException {
		if(showOrder){
			try {
				JspWriter out = this.pageContext.getOut();
				if(showOrder){
					// This relies on this.helper having been set by doStartTag, which happens on
					// either header path.
					out.println(this.helper.rendFooter(this.form, this.method, this.cssClass));
				}
				out.flush();
			} catch(Exception e) {			
				throw new JspException("PowerPageTag生成标记时发生异常[" + e.getMessage() + "]", e);
			}
		}
		return Tag.EVAL_PAGE;
	}

	/**
	 * 初始化属性
	 */
	private void initProperty() throws Exception {
		if(this.var == null || "".equals(this.var.trim())) {
			this.var = "P_PAGEINFO_VAR";
		}
		if(this.scope == null || "".equals(this.scope.trim())) {
			this.scope = "request";
		}
		// Only 0 is replaced by 15; negative lengths are kept.
		if(this.length == 0) {
			this.length = 15;
		}
		if(this.form == null || "".equals(this.form.trim())) {
			this.form = "opForm";
		}
		if(this.cssClass == null || "".equals(this.cssClass.trim())) {
			this.cssClass = "DEFAULT_PAGED_STYLE";
		}
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}
	
	/**
	 * Prints the class's binary, simple and canonical names; the tag itself never calls this.
	 */
	public static void main(String[] args) {
		Class<?> cls = PowerPagedTag.class; 
		System.out.println(cls.getName());
		System.out.println(cls.getSimpleName());
		System.out.println(cls.getCanonicalName());
	}
}
