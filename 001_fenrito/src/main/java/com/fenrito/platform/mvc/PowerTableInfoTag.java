/*
 * A JSP tag that publishes a table's metadata to the page as a JSON string. It rejects a missing
 * table or pk, then registers the page's table name with TableFactory against a name derived by
 * PasswordHelper with the MD5 option. The JSON holds that derived name, the key column, the key
 * sequence, free-form parameters and a freshly generated id. It is stored under var in the scope
 * named by scope, which default to tableInfo and request. A listener, if given, is kept in the
 * session under a key carrying the same id; the body is skipped.
 */
package com.fenrito.platform.mvc;

import com.fenrito.platform.util.exception.PlatformException;
import com.fenrito.platform.util.helper.UniqueIDGenerator;
import com.fenrito.platform.util.security.PasswordHelper;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class PowerTableInfoTag extends BodyTagSupport {

	private static final long serialVersionUID = 9105796177999956439L;

	private String table;

	private String pk;

	private String pkSeq;

	private String parameters;

	private String listener;

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getPkSeq() {
		return pkSeq;
	}

	public void setPkSeq(String pkSeq) {
		this.pkSeq = pkSeq;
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

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public PowerTableInfoTag() {
		this.var = "tableInfo";
		this.scope = "request";
	}

	/**
	 * Same defaults as the constructor sets; initialisers run before the constructor body, so both
	 * paths agree.
	 */
	private String var = "tableInfo";
	private String scope = "request";

	@Override
	public int doStartTag() throws JspException {
		if (StringUtils.isEmpty(table)) {
			throw new PlatformException("没有指定表名!");
		}
		if (StringUtils.isEmpty(pk)) {
			throw new PlatformException("没有指定主键字段!");
		}
		// The local table shadows the field: this.table is the name written in the page, and table
		// is the derived name, the only one that goes into the JSON.
		String table = PasswordHelper.encryptString(this.table, "MD5");
		TableFactory.getInstance().addTable(this.table, table);
		Map<String, String> map = new HashMap<String, String>();
		map.put("tableName", table);
		map.put("tablePk", pk);
		// Null optional attributes become empty strings, so the JSON always carries the same five
		// keys.
		map.put("tablePkSeq", pkSeq == null ? "" : pkSeq);
		map.put("parameters", parameters == null ? "" : parameters);
		map.put("id", UniqueIDGenerator.getInstance().generate());
		setValue(scope, var, JSONObject.fromObject(map).toString());
		if (StringUtils.isNotEmpty(listener)) {
			// The session key joins the prefix with the generated id, e.g. id abc gives
			// sublistServiceListener + abc, so the id in the JSON can locate the listener.
			this.pageContext.getSession().setAttribute("sublistServiceListener" + map.get("id"), listener);
		}
		return SKIP_BODY;
	}

	private void setValue(String scope, String var, Object value) {
		// Scope names match ignoring case; a null or unknown scope falls through to request scope.
		if ("application".equalsIgnoreCase(scope))
			this.pageContext.getServletContext().setAttribute(var, value);
		else if ("session".equalsIgnoreCase(scope))
			this.pageContext.getSession().setAttribute(var, value);
		else if ("page".equalsIgnoreCase(scope))
			this.pageContext.setAttribute(var, value);
		else
			this.pageContext.getRequest().setAttribute(var, value);
	}

	public String getListener() {
		return listener;
	}

	public void setListener(String listener) {
		this.listener = listener;
	}
}
