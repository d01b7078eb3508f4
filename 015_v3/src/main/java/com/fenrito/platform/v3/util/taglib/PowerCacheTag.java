/*
 * Looks up one common-code entry by category number and code ID through CommonCodeFactory,
 * optionally against a named data source, and reads one bean property from it, the label property
 * by default. The value is either printed straight into the page output or stored under var as an
 * attribute in the application, session, page or request scope, with request as the fallback for
 * any other scope value.
 */
package com.fenrito.platform.v3.util.taglib;

import com.fenrito.platform.v3.dynaform.entity.CommonCode;
import com.fenrito.platform.v3.dynaform.entity.CommonCodeFactory;
import com.fenrito.platform.v3.util.BeanUtils;
import com.fenrito.platform.v3.util.StringUtils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 代码类型名称标签类
 */
public class PowerCacheTag extends TagSupport {

	private static final long serialVersionUID = -4220615262769539100L;

	/**
	 * 代码分类编号
	 */
	private String dmjbh;

	/**
	 * 代码ID
	 */
	private String codeId;

	/**
	 * 标签属性名称，默认为：lable
	 */
	private String target;
	/**
	 * 指定标签赋值后要赋值到的参数名称
	 */
	private String var;
	/**
	 * 指定标签属性值要赋值到的上下文范围，默认为：request
	 *
	 * <p>
	 * application:表示赋值到ServletContent中
	 * Session:表示赋值到Session范围中
	 * Page表示赋值到PageContext中
	 * Request表示赋值到Request范围中
	 */
	private String scope;

	/**
	 * 数据源jndi名称
	 */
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

	@Override
	public int doEndTag() throws JspException {
		// Both the category number and the code ID must be non-empty; otherwise, and also when the
		// factory returns no entry, the tag writes nothing and sets no attribute.
		if (!StringUtils.isEmpty(dmjbh) && !StringUtils.isEmpty(codeId)) {
			CommonCode code = CommonCodeFactory.getInstance().getCode(jndi,
					dmjbh, codeId);
			if (code != null) {
				if (StringUtils.isEmpty(target)) {
					// The default is written into the field itself, so it stays on this tag
					// instance after this call.
					target = "lable";
				}

				String value = BeanUtils.getProperty(code, target);
				if (!StringUtils.isEmpty(var)) {
					setValue(scope, var, value);
				} else {
					try {
						pageContext.getOut().print(value);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return 0;
	}

	private void setValue(String scope, String var, Object value) {
		// Scope names are compared ignoring case; a null, empty or unrecognized scope falls
		// through to the request branch.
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
