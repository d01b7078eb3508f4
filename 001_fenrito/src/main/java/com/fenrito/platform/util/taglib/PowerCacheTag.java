/*
 * Looks up one code item by code set number and code id, then reads one of its properties and
 * either prints it or stores it as an attribute. CommonCodeFactory finds the item, using the jndi
 * attribute as well, and BeanUtils reads the property named by target.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.dynaform.entity.CommonCode;
import com.fenrito.platform.dynaform.entity.CommonCodeFactory;
import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.StringUtils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 
 * <p>
 * 描述: 按代码集编号和代码取出代码项的属性值，输出到页面或存入指定范围的变量中.<br>
 * 
 */
public class PowerCacheTag extends TagSupport {

	private static final long serialVersionUID = -4220615262769539100L;
	private String dmjbh;
	private String codeId;
	private String target;
	private String var;
	private String scope;
	private String jndi;

	public String getDmjbh() {
		return dmjbh;
	}

	public void setDmjbh(String dmjbh) {
		this.dmjbh = dmjbh;
	}

	public String getJndi() {
		return jndi;
	}

	public void setJndi(String jndi) {
		this.jndi = jndi;
	}

	public String getCodeId() {
		return codeId;
	}

	public void setCodeId(String codeId) {
		this.codeId = codeId;
	}

	public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var = var;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	/**
	 * 
	 * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
	 */
	public int doEndTag() throws JspException {
		// If either the code set number or the code id is null or empty, the tag prints and stores
		// nothing.
		if (!StringUtils.isEmpty(dmjbh) && !StringUtils.isEmpty(codeId)) {
			CommonCode code = CommonCodeFactory.getInstance().getCode(jndi,
					dmjbh, codeId);
			// When no item matches, nothing is printed and any attribute already stored under var
			// stays as it was.
			if (code != null) {
				// With no target given, the property read is "lable".
				if (StringUtils.isEmpty(target)) {
					target = "lable";
				}
				String value = BeanUtils.getProperty(code, target);
				// A non-empty var stores the value in a scope instead of writing it to the page.
				if (!StringUtils.isEmpty(var)) {
					this.setValue(this.scope, this.var, value);
				} else {
					try {
						this.pageContext.getOut().print(value);
					} catch (IOException e) {
						// A write failure is only logged as a stack trace, and the rest of the
						// page still renders.
						e.printStackTrace();
					}
				}
			}
		}
		return EVAL_PAGE;
	}

	/**
	 * Scope names are matched ignoring case, so "Session" means the session. A null or
	 * unrecognised scope falls through to request scope.
	 */
	private void setValue(String scope, String var, Object value) {
		if ("application".equalsIgnoreCase(scope)) {
			this.pageContext.getServletContext().setAttribute(var, value);
		} else if ("session".equalsIgnoreCase(scope)) {
			this.pageContext.getSession().setAttribute(var, value);
		} else if ("page".equalsIgnoreCase(scope)) {
			this.pageContext.setAttribute(var, value);
		} else {
			this.pageContext.getRequest().setAttribute(var, value);
		}
	}
}
