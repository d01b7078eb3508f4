/*
 * Extends the Struts form tag so that a newly created form bean is first filled by a configured
 * "show" method, then rendered with a transaction token. doStartTag runs lookup, then
 * initFormBean, then the parent's rendering, so a token saved by the show method is already
 * present when renderToken writes it. The show method is found by reflection on the processor
 * object of the FormConfig matched to the request URI.
 */
package com.fenrito.platform.util.struts;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.exception.PlatformException;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.taglib.TagUtils;
import org.apache.struts.taglib.html.Constants;
import org.apache.struts.taglib.html.FormTag;
import org.apache.struts.util.RequestUtils;

public class DynaFormTag extends FormTag {

	private static final long serialVersionUID = -7041644526016057650L;

	/**
	 * 先初始化表单（doShow保存新的令牌），再输出表单和令牌，页面带出的才是会话中的令牌
	 */
	public int doStartTag() throws JspException {
		// lookup() fills the mapping, module and bean name fields that initFormBean reads, so it
		// must come first.
		lookup();
		initFormBean();
		return super.doStartTag();
	}

	protected void initFormBean() throws JspException {
        // Create or acquire the bean we are going to be using
        int scope = PageContext.SESSION_SCOPE;
        // Any beanScope other than "request" (case-insensitive), including null, falls back to
        // session scope.
        if ("request".equalsIgnoreCase(beanScope))
            scope = PageContext.REQUEST_SCOPE;
        Object bean = pageContext.getAttribute(beanName, scope);
        // An existing bean is reused as is; reset and doShow run only for a newly created one.
        if (bean == null) {
        	bean = RequestUtils.createActionForm((HttpServletRequest) pageContext.getRequest(), mapping, moduleConfig, servlet);
        	
            if (bean instanceof ActionForm) {
                ((ActionForm) bean).reset(mapping, (HttpServletRequest) pageContext.getRequest());
            }
            
            // A null result skips the instanceof reset above and ends here with an error.
            if (bean == null) {
                throw new JspException(messages.getMessage("formTag.create", beanType, beanName));
            }
            pageContext.setAttribute(beanName, bean, scope);
            
            Object o = pageContext.getRequest().getAttribute("FORM_CONFIG_TAG");
            // The attribute only switches initialisation on; doShow looks the config up again by
            // URI rather than using this object.
            if(o != null && o instanceof FormConfig){//空才初始化 
            	doShow(mapping, (ActionForm)bean, (HttpServletRequest) pageContext.getRequest(), (HttpServletResponse) pageContext.getResponse());
            }
        }
        // Publishes the bean under the key the nested Struts html field tags read.
        pageContext.setAttribute("org.apache.struts.taglib.html.BEAN", bean, PageContext.REQUEST_SCOPE);
    }
    
    /**
     * 重写令牌串
     */
   protected String renderToken() {

       StringBuffer results = new StringBuffer();
       HttpSession session = pageContext.getSession();
       if (session != null) {
           // Prefers a token in the request, such as one just saved by doShow, then the session's,
           // and creates one only when both are empty.
           String token = (String) pageContext.getRequest().getAttribute(Globals.TRANSACTION_TOKEN_KEY);
           if (StringUtils.isEmpty(token)) { 
        	   token = (String) session.getAttribute(Globals.TRANSACTION_TOKEN_KEY);
           }
           if(StringUtils.isEmpty(token)) {
        	   TokenProcessor.getInstance().saveToken((HttpServletRequest) pageContext.getRequest());//如果为空创建一个 
        	   token = (String) pageContext.getRequest().getAttribute(Globals.TRANSACTION_TOKEN_KEY);
           }
           // Returns an empty string when no session exists or no token could be obtained.
           if (!StringUtils.isEmpty(token)) {
               results.append("<div>");
               results.append("<input type=\"hidden\" name=\"");
               results.append(Constants.TOKEN_KEY);
               results.append("\" value=\"");
               results.append(token);

               if (TagUtils.getInstance().isXhtml(pageContext))
                   results.append("\" />");
               else
                   results.append("\">");
               results.append("</div>");
           }
       }
       return results.toString();
   }
   
	/**
	 * 调用表单配置DO
	 */
	private void doShow(ActionMapping mapping, ActionForm bean, HttpServletRequest request, HttpServletResponse response) {
		FormConfig config = this.getFormConfig(request);
		// A page without a matching config fails with an error naming its URI.
		if (config == null) {
			String message = "表单配置信息不存在，请检查页面[" + FormAction.parseUri(request) + "]配置是否正确";
			throw new PlatformException(message);
		}
		//保存配置到form中
		FormAction.bindActionForm(bean, config);
		Object processer = config.getProcesser();
		if(processer != null) {
			Method method = null;
			try {
				// Tries the first parameter signature, then the second; lookup errors are
				// swallowed, so if neither matches the show step is silently skipped.
				method = processer.getClass().getMethod(config.getShow(), FormAction.METHOD_PARAMS_CLASS);
			}catch (Exception e) {
				method = null;
			}
			if(method == null) {
				try {
					method = processer.getClass().getMethod(config.getShow(), FormAction.METHOD_PARAMS_CLASS2);
				}catch (Exception e) {
					method = null;
				}
			}
			if(method != null) {
				try {
					// Any failure inside the show method is wrapped in a PlatformException.
					method.invoke(processer, mapping, bean, request, response);
				} catch (Exception f) {
					throw new PlatformException("页面初始化异常!", f);
				}	
			}
		}
		
	}
	
	/**
	 * 获取表单配置DO
	 */
	private FormConfig getFormConfig(HttpServletRequest request) {
		// Configs are keyed by the URI that FormAction.parseUri derives from the request.
		return FormConfig.getFormConfig(FormAction.parseUri(request));
	}
	
}
