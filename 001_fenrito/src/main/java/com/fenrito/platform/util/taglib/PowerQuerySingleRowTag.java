/*
 * JSP body tag that runs a one-row query and stores the result under var. doStartTag clears
 * parameters so bindings from an earlier use do not carry over; whatever calls setParameters
 * during the body supplies them. doEndTag binds each entry to a NamedQueryHelper, stops if
 * helper.check() fails, runs the query through JdbcDAO.getSingleRow and puts the bean in the
 * chosen scope.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.dao.JdbcDAO;
import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.NamedQueryHelper;

import java.sql.Types;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.beanutils.DynaBean;

/**
 * <p>
 * 描述: 单条记录查询标签querySingleRow，SQL中以#参数名#表示参数，参数值由嵌套的bindParameter标签绑定，
 * 查询到的记录（DynaBean，无记录时为null）存入var指定的属性中
 * </p>
 */
public class PowerQuerySingleRowTag extends BodyTagSupport {

	private static final long serialVersionUID = 2740851366218716283L;

	/** 查询语句，参数写作#参数名# */
	private String sql;

	/** 结果存放的属性名 */
	private String var = "dataInfo";

	/** 结果存放的范围：page、request、session、application */
	private String scope = "request";

	/** 数据源JNDI名称，为空时使用默认数据源 */
	private String jndi;

	/** 嵌套的bindParameter标签绑定的参数 */
	private Map<String, Object> parameters;

	@Override
	public int doStartTag() throws JspException {
		this.parameters = null;
		return EVAL_BODY_BUFFERED;
	}

	@Override
	public int doEndTag() throws JspException {
		if (StringUtils.isBlank(sql)) {
			throw new PlatformException("querySingleRow标签没有指定查询语句!");
		}
		NamedQueryHelper helper = new NamedQueryHelper(sql);
		if (parameters != null) {
			for (Map.Entry<String, Object> entry : parameters.entrySet()) {
				// Every value is bound with Types.OTHER, so no per-parameter SQL type is chosen
				// here.
				helper.bindParameter(entry.getKey(), Types.OTHER, entry.getValue());
			}
		}
		if (!helper.check()) {
			throw new PlatformException("querySingleRow标签的查询语句中有参数没有绑定值!");
		}
		// A null jndi is passed straight to JdbcDAO; the first argument to getSingleRow is always
		// null from this tag.
		DynaBean bean = new JdbcDAO(jndi).getSingleRow(null, helper);
		// scope is matched without case; any value other than application, session or page, null
		// included, stores the bean as a request attribute.
		if ("application".equalsIgnoreCase(scope)) {
			pageContext.getServletContext().setAttribute(var, bean);
		} else if ("session".equalsIgnoreCase(scope)) {
			pageContext.getSession().setAttribute(var, bean);
		} else if ("page".equalsIgnoreCase(scope)) {
			pageContext.setAttribute(var, bean);
		} else {
			pageContext.getRequest().setAttribute(var, bean);
		}
		return EVAL_PAGE;
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void setVar(String var) {
		this.var = var;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setJndi(String jndi) {
		this.jndi = jndi;
	}
}
