/*
 * Resolves an id to a display name and either stores it in a scope or prints it. The type
 * attribute chooses between the user cache and the department cache, each fetched as a Spring
 * bean, and the name is read from the cached map. When var is set the name is stored under it;
 * otherwise it is HTML-filtered and written to the page.
 */
package com.fenrito.platform.v3.util.taglib;

import com.fenrito.platform.common.utils.MapUtils;
import com.fenrito.platform.common.utils.Toolkit;
import com.fenrito.platform.rms.dept.cache.DeptCache;
import com.fenrito.platform.rms.user.cache.UserCache;
import com.fenrito.platform.util.StringUtils;

import java.io.IOException;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.TagUtils;

/**
 * 通过ID值获取机构或用户名称
 *
 */
public class PowerGetNameTag extends TagSupport
{

	private static final long	serialVersionUID	= -1934724500560798692L;
	// 类型(用户或机构)
	private String				type;
	// id值
	private String				id;
	
	//变量
	private String var;
	//变量作用域 application、session、page或request
	private String scope;

	public PowerGetNameTag()
	{

	}
	
	public int doEndTag() throws JspException {
		// An empty id leaves the page untouched: nothing is printed or stored.
		if(StringUtils.isEmpty(id)){
			return Tag.EVAL_PAGE;
		}
		String name = "";
		// Any type other than "user" or "department" keeps name as "", which is still printed or
		// stored.
		if("user".equals(type)){
			UserCache userCache = (UserCache)Toolkit.getSpringBean("UserCache");		
			Map<String, Object> user = userCache.getCache(id);				
			name = MapUtils.getString(user, "YHMC");
		}else if("department".equals(type)){
			DeptCache deptCache = (DeptCache)Toolkit.getSpringBean("DeptCache");
			Map<String, Object> dept = deptCache.getCache(id);				
			name = MapUtils.getString(dept, "ZZJC");
		}
		// Setting var suppresses output, so the name is only available through the chosen scope.
		if(!StringUtils.isEmpty(var)){
			setValue(scope,var,name);
		}else{
	        try {
				// TagUtils.filter escapes HTML special characters. An IOException is only printed,
				// and the page still continues.
				pageContext.getOut().print(TagUtils.getInstance().filter(name));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return Tag.EVAL_PAGE;
	}
	
	/**
	 * scope is compared ignoring case, so "Session" selects the session. A null or unrecognised
	 * scope stores into the request.
	 */
	private void setValue(String scope,String var,Object value){
		if("application".equalsIgnoreCase(scope)){
			pageContext.getServletContext().setAttribute(var,value);
		}else if("session".equalsIgnoreCase(scope)){
			pageContext.getSession().setAttribute(var,value);
		}else if("page".equalsIgnoreCase(scope)){
			pageContext.setAttribute(var,value);
		}else{
			pageContext.getRequest().setAttribute(var,value);
		}
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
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
}
