/*
 * Renders the buttons that move the current workflow step onward. display returns without output
 * in view or leader mode, for user-defined steps, for workflows that are not an
 * AbstractOaWorkflow, for steps that are not current, and when the step can neither transition nor
 * is a countersign or joint-process step. Otherwise it sends the workflow a PREPARE_TRANSITION
 * command to learn which child steps are reachable, and gives up if there are none. Countersign
 * and joint-process steps get fixed feedback, endorse or transition buttons; other steps get one
 * button per reachable child, and only for a master process type.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.util.helper.ActionHelper;
import com.fenrito.platform.workflow.definition.WorkflowCommand;
import com.fenrito.platform.workflow.definition.WorkflowCommandType;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;
import com.fenrito.platform.workflow.definition.WorkflowStepPreTransition;
import com.fenrito.platform.workflow.definition.WorkflowTransition;
import com.fenrito.platform.workflow.engine.AbstractOaWorkflow;

import java.io.IOException;
import java.util.regex.Matcher;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;

public class PowerWorkflowStepTag extends PowerWorkflowTag{
	
	private static final long serialVersionUID = -123222099248159127L;

	/**
	 * Uses the same placeholders as the button tag: #ID#, #CLASS#, #STYLE#, #ONCLICK#, #DESC# and
	 * optionally #IMG#.
	 */
	public final static String DEFAULT_TEMPLATE = "<a href=\"#\" id=\"#ID#\"  class=\"#CLASS#\" style=\"#STYLE#\" onclick=\"#ONCLICK#\" >#DESC#</a>";
	
	public final static String DEFAULT_IMG_PATH = "";

	public final static String DEFAULT_SEPARATOR = "";
	
	/**
	 * #BZBH# takes the current step id and #OPERATE# the operation name: feedback or endorse here,
	 * feedback or transition in the joint-process variant.
	 */
	public final static String DEFAULT_SIGN_ONCLICK = "return processSignStepTransition(this,'#BZBH#','#OPERATE#');";
	
	public final static String DEFAULT_JOINT_PROCESS_ONCLICK = "return jointProcessStepTransition(this,'#BZBH#','#OPERATE#');";

	private String cssClass;
	private String style;
	private String separator;
	private String img;
	
	@Override
	public int doEndTag() throws JspException {
		display();
		return EVAL_PAGE;
	}
    
    public void display(){
    	StringBuilder html = new StringBuilder(512); 
    	WorkflowStepInfo stepInfo = getWsi();
		// nothing is rendered in view mode or for the leader view
		if ("true".equals(this.pageContext.getRequest().getParameter("view"))||("leader").equals(this.pageContext.getRequest().getParameter("SHOW")))
			return;
		if (stepInfo.isUserDefined())
			return;
		if (!(stepInfo.getWorkflow() instanceof AbstractOaWorkflow))
			return;
		if (!stepInfo.isCurrentStep()) 
			return;
		if(!stepInfo.isCanTransition()&&!stepInfo.isCountersignStep()&&!stepInfo.isJointProcessStep())
			return;
		// The command names the current workflow, step, process type and processer so
		// beforeTransition can compute the reachable children; the processer comes from
		// ActionHelper.getShareId.
		WorkflowCommand command = new WorkflowCommand(WorkflowCommandType.PREPARE_TRANSITION);
		command.setCommandType(WorkflowCommandType.PREPARE_TRANSITION);
		command.setWorkflowId(stepInfo.getWorkflowId());
		command.setWorkflowDefineId(stepInfo.getWorkflowDefId());
		command.setStepId(stepInfo.getStepId());
		command.setStepDefineId(stepInfo.getStepDefId());
		command.setProcesser(ActionHelper.getShareId());
		command.setProcessType(stepInfo.getProcessType());
		WorkflowTransition transition = stepInfo.getWorkflow().beforeTransition(command);
		// A transition with no children means there is nowhere to go, so no buttons are drawn.
		if (transition.getChildrenCount()<1)
			return;
        String template = null;
        // Template order: the trimmed tag body, else the WORKFLOW_BUTTON_TEMPLATE request
        // attribute, else DEFAULT_TEMPLATE when the result is empty.
        BodyContent content = this.getBodyContent();
        if (content!=null)
        	template = StringUtils.trim(this.getBodyContent().getString());
        else if (this.pageContext.getRequest().getAttribute("WORKFLOW_BUTTON_TEMPLATE")!=null)
			template = this.pageContext.getRequest().getAttribute("WORKFLOW_BUTTON_TEMPLATE").toString();
    	if (StringUtils.isEmpty(template))
    		template = DEFAULT_TEMPLATE;
		String strSeparator = separator;
		if (StringUtils.isEmpty(strSeparator))
			strSeparator = DEFAULT_SEPARATOR;
    	
		// The step definition, not the step info, picks the branch, and a countersign definition
		// is checked before joint process.
		if (stepInfo.getStepDef().isCountersignStep()){
			if(stepInfo.isCanFeedback()){//返回
				// For step id S1 this gives "return
				// processSignStepTransition(this,'S1','feedback');".
				String onclick = DEFAULT_SIGN_ONCLICK.replaceAll("#BZBH#", stepInfo.getStepId())
								.replaceAll("#OPERATE#", "feedback");
	    		html.append(template
    					.replaceAll("#ID#", "step_feedback")
    					.replaceAll("#CLASS#", StringUtils.trim(cssClass))
    					.replaceAll("#STYLE#", StringUtils.trim(style))
    					.replaceAll("#ONCLICK#", StringUtils.trim(onclick))
    					.replaceAll("#DESC#", "返回")
    					.replaceAll("#IMG#", StringUtils.isEmpty(img)?"":img)
    			);
			}
			if(stepInfo.isCanEndorse()){//加签
				String onclick = DEFAULT_SIGN_ONCLICK.replaceAll("#BZBH#", stepInfo.getStepId())
								.replaceAll("#OPERATE#", "endorse");
	    		html.append(template
    					.replaceAll("#ID#", "step_endorse")
    					.replaceAll("#CLASS#", StringUtils.trim(cssClass))
    					.replaceAll("#STYLE#", StringUtils.trim(style))
    					.replaceAll("#ONCLICK#", StringUtils.trim(onclick))
    					.replaceAll("#DESC#", "加签")
    					.replaceAll("#IMG#", StringUtils.isEmpty(img)?"":img)
    			);
			}
		}else if(stepInfo.getStepDef().isJointProcessStep()){
			if(stepInfo.isCanJointProcessFeedback()){//返回
				String onclick = DEFAULT_JOINT_PROCESS_ONCLICK.replaceAll("#BZBH#", stepInfo.getStepId())
								.replaceAll("#OPERATE#", "feedback");
	    		html.append(template
    					.replaceAll("#ID#", "step_feedback")
    					.replaceAll("#CLASS#", StringUtils.trim(cssClass))
    					.replaceAll("#STYLE#", StringUtils.trim(style))
    					.replaceAll("#ONCLICK#", StringUtils.trim(onclick))
    					.replaceAll("#DESC#", "返回")
    					.replaceAll("#IMG#", StringUtils.isEmpty(img)?"":img)
    			);
			}
			if(stepInfo.isCanJointProcessTransition()){//交办
				String onclick = DEFAULT_JOINT_PROCESS_ONCLICK.replaceAll("#BZBH#", stepInfo.getStepId())
								.replaceAll("#OPERATE#", "transition");
	    		html.append(template
    					.replaceAll("#ID#", "step_transition")
    					.replaceAll("#CLASS#", StringUtils.trim(cssClass))
    					.replaceAll("#STYLE#", StringUtils.trim(style))
    					.replaceAll("#ONCLICK#", StringUtils.trim(onclick))
    					.replaceAll("#DESC#", "交办")
    					.replaceAll("#IMG#", StringUtils.isEmpty(img)?"":img)
    			);
			}
		}else{
			// Ordinary steps list children only when the process type is master; any other type
			// prints an empty result.
			if (stepInfo.getProcessType().isMaster()){
				String btnId ;
				for (WorkflowStepPreTransition pre : transition.getChildrens()){
					// A countersign child is shown only when this step may countersign, a
					// joint-process child is always shown, and any other child is shown only when
					// the step option shows steps.
					if (!(pre.getDefinition().isCountersignStep() && !stepInfo.isCanCountersign()) && (stepInfo.getStepOpt().isShowSteps() || pre.getDefinition().isCountersignStep() || pre.getDefinition().isJointProcessStep())){
						btnId = "step_"+pre.getDefinition().getStepId();
						String style = this.style;
						// The child's step option supplies the handler pattern: #BZBH# becomes the
						// current step id, #CHILDDEF# the child's step id, and #ISHQ# and #ISHB#
						// "true" or "false" from the child's countersign and joint-process flags.
						String  onclick = pre.getDefinition().getWorkflowStepOpt().getBbzlzdzdy()
										  .replaceAll("#BZBH#", stepInfo.getStepId())
										  .replaceAll("#CHILDDEF#", pre.getDefinition().getStepId())
										  .replaceAll("#ISHQ#",String.valueOf(pre.getDefinition().isCountersignStep()))
										  .replaceAll("#ISHB#", String.valueOf(pre.getDefinition().isJointProcessStep()));
						String strDesc =  pre.getDefinition().getStepDesc();
			    		html.append(template
		    					.replaceAll("#ID#", StringUtils.trim(btnId))
		    					.replaceAll("#CLASS#", StringUtils.trim(cssClass))
		    					.replaceAll("#STYLE#", StringUtils.trim(style))
		    					.replaceAll("#ONCLICK#", Matcher.quoteReplacement(StringUtils.trim(onclick)))
		    					.replaceAll("#DESC#", Matcher.quoteReplacement(StringUtils.trim(strDesc)))
		    					.replaceAll("#IMG#", StringUtils.isEmpty(img) ? "" : img)
			    		);
		    			// The separator follows every child button, the last one included, while
		    			// the fixed countersign and joint-process buttons get none.
		    			html.append(strSeparator);
					}
				}
			}
		}
        try
        {
            // All buttons are printed in a single write; an IOException is printed and not
            // rethrown.
            this.pageContext.getOut().print(html);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

    }


	public String getStyle() {
		return style;
	}


	public void setStyle(String style) {
		this.style = style;
	}


	public String getCssClass() {
		return cssClass;
	}


	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}


	public String getSeparator() {
		return separator;
	}


	public void setSeparator(String separator) {
		this.separator = separator;
	}


	public String getImg() {
		return img;
	}


	public void setImg(String img) {
		this.img = img;
	}
	
	
}
