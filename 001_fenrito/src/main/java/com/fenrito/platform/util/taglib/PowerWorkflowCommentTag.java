/*
 * Writes a summary line for each parent step of the current workflow step: the workflow and step
 * names, the parent step's name, its processer, when it ended and its comment. doEndTag calls
 * display, which fills a template (the trimmed tag body, or DEFAULT_TEMPLATE if that is empty)
 * once per parent and prints the joined HTML in one write.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.util.BeanUtils;
import com.fenrito.platform.util.DateUtils;
import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.workflow.definition.IUser;
import com.fenrito.platform.workflow.definition.WorkflowStep;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;
import com.fenrito.platform.workflow.jdbc.JDBCUsersCache;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;

import org.apache.struts.taglib.TagUtils;

public class PowerWorkflowCommentTag extends PowerWorkflowTag{
	private static final long serialVersionUID = -123222099248159127L;
	public final static String DEFAULT_TEMPLATE ="<div style='background:#fcffff; font-size:12px;padding:0px 4px; line-height:24px; background: #fff;border-right:none; table-layout: fixed;word-wrap:break-word;word-break:break-all;'>你当前正在办理[<font color='red'>#LCMC#</font>]的["
			+ "<font color='red'>#BZMC#</font>]&nbsp;&nbsp;&nbsp;&nbsp;上一步骤：["
			+ "<font color='red'>#STEPDESC#</font>]&nbsp;&nbsp;&nbsp;处理人：<font color='blue'>#PROCESSER#</font>&nbsp;&nbsp;&nbsp;"
			+ "处理时间：#PROCESSTIME#&nbsp;&nbsp;&nbsp;处理意见：<b title='#TITLE#'>#COMMENT#</b></div>";
	
	
	@Override
	public int doEndTag() throws JspException {
		display();
		return EVAL_PAGE;
	}
    
    public void display(){
    	StringBuilder html = new StringBuilder(512); 
    	WorkflowStepInfo stepInfo = getWsi();
		// Nothing is printed when the step can neither transition nor is set to show steps, nor
		// below when there are no parent steps.
		if (!stepInfo.isCanTransition() && !stepInfo.getStepOpt().isShowSteps())
			return;
		List<WorkflowStep> steps = stepInfo.getParents();
		if (BeanUtils.emptyCollection(steps))
			return;
        String template = null;
        BodyContent content = this.getBodyContent();
        if (content!=null)
        	template = StringUtils.trim(this.getBodyContent().getString());
    	if (StringUtils.isEmpty(template))
    		template = DEFAULT_TEMPLATE;
    	for (WorkflowStep parent :  steps){
    		String processer = parent.getProcesser();
    		// The processer value is looked up as a user id; the cached user's name replaces it
    		// when found, otherwise the raw value is shown.
    		IUser user = JDBCUsersCache.getInstance().getUser(parent.getProcesser());
    		if(user!=null)
    			processer = user.getUserName();
    		String desc = parent.getDescription();
    		if (desc==null)
    			desc = "";
    		// Only the text after the last ##### is kept, so "a#####b#####agreed" becomes
    		// "agreed".
    		if (desc.indexOf("#####")!=-1)
    			desc = desc.substring(desc.lastIndexOf("#####")+5);
    		String title = desc;
    		// The full text goes into the title attribute while the visible comment is cut to 28
    		// chars plus "...".
    		if (desc.length()>28)
    			desc = desc.substring(0,28)+"...";
    		// TagUtils.filter HTML-escapes the processer, comment and title; the end time is
    		// formatted as year-month-day hour:minute.
    		html.append(template
				.replaceAll("#LCMC#", stepInfo.getWorkflowDef().getFlowDesc())
				.replace("#BZMC#", stepInfo.getStepDef().getStepDesc())
				.replace("#STEPDESC#", parent.getDefinition().getStepDesc())
				.replace("#PROCESSER#", TagUtils.getInstance().filter(processer))
				.replaceAll("#PROCESSTIME#", DateUtils.stringFormat(parent.getEnd(), "%1$tY-%1$tm-%1$td %1$tH:%1$tM"))
				.replace("#COMMENT#", TagUtils.getInstance().filter(desc))
				.replace("#TITLE#", TagUtils.getInstance().filter(title))
			); 
    	}
    	 
        try
        {
            this.pageContext.getOut().print(html);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

    }
	

	
	
	
}
