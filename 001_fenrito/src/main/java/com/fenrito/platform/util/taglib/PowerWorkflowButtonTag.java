/*
 * Renders one workflow action link on a JSP page, chosen by the tag's type attribute. doStartTag
 * reads the current step's information and option definition. It stores the label, click handler,
 * image and a hide flag in instance fields for the chosen type. doEndTag then picks a template and
 * passes those fields to display, which fills the template's placeholders and writes the HTML. The
 * fields carry state from the start tag to the end tag, so doStartTag must run first for them to
 * match the current type; when hide is set nothing is written.
 */
package com.fenrito.platform.util.taglib;

import com.fenrito.platform.util.StringUtils;
import com.fenrito.platform.workflow.definition.WorkflowStepInfo;
import com.fenrito.platform.workflow.definition.WorkflowStepOptDefinition;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;

public class PowerWorkflowButtonTag extends PowerWorkflowTag{
	private static final long serialVersionUID = -123222099248159127L;
	private static final String HOME = "home";
	private static final String SEND_BACK = "sendBack";
	private static final String TRANSITION = "transition";
	private static final String AUTO_TRANSITION = "autoTransition";
	private static final String HELPER = "helper";
	private static final String READER = "reader";
	private static final String COPY_READER = "copyReader";
	private static final String HISTORY_LIST = "historyList";
	private static final String IMAGE_VIEW = "imageView";
	private static final String ATTACHMENT_INFO = "attachmentInfo";
	private static final String SINGLE_FINISH = "singleFinish";
	private static final String FINISH = "finish";

	/**
	 * display fills #ID#, #CLASS#, #STYLE#, #ONCLICK# and #DESC#; a custom template may also use
	 * #IMG#.
	 */
	public final static String DEFAULT_TEMPLATE = "<a href=\"#\" id=\"#ID#\"  class=\"#CLASS#\" style=\"#STYLE#\" onclick=\"#ONCLICK#\" >#DESC#</a>";
	
	public final static String TURN_DEAL = "turnDeal";
	
	
	/**
	 * Selects the branch in doStartTag, and also feeds the default button id and the #type#
	 * placeholder in the click handler.
	 */
	private String type;
	private String id;
	private String  value;
	private String  onclick;
	private String  cssClass;
	private String  style;
	/**
	 * sonclick, desc and img are set by doStartTag and read by doEndTag; a type that matches no
	 * branch leaves them holding whatever they held before.
	 */
	String sonclick = "";
	String desc = "";
	String img = "";
	
	boolean hide = false;	
	
	public static void main(String[] args) {
		boolean flag = false;
		flag |= true;
		System.out.println(flag);
	}
	
	@Override
	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest)this.pageContext.getRequest();
		WorkflowStepInfo stepInfo = getWsi();
		// With no type or no step information nothing is computed, and the fields keep their
		// earlier values.
		if (StringUtils.isEmpty(type) || stepInfo==null)
			return EVAL_BODY_BUFFERED;
		WorkflowStepOptDefinition stepOpt = stepInfo.getStepOpt() ;
		// view is true for view=true or SHOW=leader. It hides the action buttons, while the
		// history, image, attachment, home and copy-reader links ignore it.
		boolean view=false;
		if ("true".equals(this.pageContext.getRequest().getParameter("view"))||("leader").equals(this.pageContext.getRequest().getParameter("SHOW"))) {
			view = true;
		}else{
			view = false;
			
		}
		// Reset here so the |= in the copy-reader branch starts from false rather than from an
		// earlier use of this tag instance.
		hide = false;
		if (SEND_BACK.equals(type)){ //上一步返回按钮
			desc = stepOpt.getDescTh();
			sonclick=stepOpt.getActionTh();
			img = stepOpt.getImgTh();
			// Each gated branch hides its button in view mode, when the step info denies the
			// action, or when the step option turns display off; canSendback false alone is enough
			// to hide it.
			hide = view || !stepInfo.isCanSendback();
			hide = hide||!stepOpt.isShowTh();
		}else if (TRANSITION.equals(type)){
			desc = stepOpt.getDescSglz();
			sonclick=stepOpt.getActionSglz();
			img = stepOpt.getImgSglz();
			hide = view || !stepInfo.isCanTransition();
			// A transition button needs both isCanTransition and isCanTransitionMaster to be true.
			hide = hide || !stepInfo.isCanTransitionMaster();
			hide= hide||!stepOpt.isShowSglz();
		}else if (AUTO_TRANSITION.equals(type)){
			desc = stepOpt.getDescZdlz();
			sonclick=stepOpt.getActionZdlz();
			img = stepOpt.getImgZdlz();
			hide = view || !stepInfo.isCanAutoTransition();
			hide = hide||!stepOpt.isShowZdlz();
		}else if (HELPER.equals(type)){
			desc = stepOpt.getDescXbblwb();
			sonclick=stepOpt.getActionXbblwb();
			img = stepOpt.getImgXbblwb();
			hide = view || !stepInfo.isProcessHelper();
			hide = hide||!stepOpt.isShowXbblwb();
		}else if (READER.equals(type)){
			desc = stepOpt.getDescLwyy();
			sonclick=stepOpt.getActionLwyy();
			img = stepOpt.getImgLwyy();
			hide = view || !stepInfo.isProcessReader();
			hide = hide||!stepOpt.isShowLwyy();
		}else if (COPY_READER.equals(type)){
			desc = stepOpt.getDescCs();
			sonclick=stepOpt.getActionCs();
			img = stepOpt.getImgCs();
			// Only the option's show flag decides this button.
			hide|= !stepOpt.isShowCs();
		}else if (HISTORY_LIST.equals(type)){
			desc = stepOpt.getDescLclb();
			sonclick=stepOpt.getActionLclb();
			img = stepOpt.getImgLclb();
			hide=false;
		}else if (IMAGE_VIEW.equals(type)){
			desc = stepOpt.getDescLcst();
			sonclick=stepOpt.getActionLcst();
			img = stepOpt.getImgLcst();
			hide=false;
		}else if (ATTACHMENT_INFO.equals(type)){
			desc = stepOpt.getDescFjxx();
			sonclick=stepOpt.getActionFjxx();
			img = stepOpt.getImgFjxx();
			hide=false;
		}else if (SINGLE_FINISH.equals(type)){
			desc = stepOpt.getDescBlwb();
			sonclick=stepOpt.getActionBlwb();
			img = stepOpt.getImgBlwb();
			hide = view || !stepInfo.isCanFinishUserDef();
			hide = hide||!stepOpt.isShowBlwb();
		}else if (FINISH.equals(type)){
			desc = stepOpt.getDescJslc();
			sonclick=stepOpt.getActionJslc();
			img = stepOpt.getImgJslc();
			hide = view || !stepInfo.isCanFinish();
			hide = hide||!stepOpt.isShowJslc();
		}else if (HOME.equals(type)){
			desc = "任务详情";
			String url ="";
			if ("FORM".equals(stepInfo.getWorkflowDef().getContentType())){
				// Form content links to the dynamic form page ending in '&', a content page ends
				// in '?', so the query string appended below joins correctly either way.
				url = request.getContextPath()+"/pages/platform/dynaform/exec/basicForm.jsp?type=STEP_CONTENT&formId="+
					stepInfo.getStepDef().getContentForm().getFormId()+"&";
			}else
				url = request.getContextPath()+stepInfo.getWorkflowDef().getContentPage()+"?";
			// With context /app and content page /x.jsp this gives
			// reDirectUrl('/app/x.jsp?LCBH=...&SHOW=...'); SHOW is URL-encoded, and a missing SHOW
			// becomes an empty value.
			sonclick="reDirectUrl('"+url+"LCBH="+stepInfo.getWorkflowDefId()+
					"&LCSLBH="+stepInfo.getWorkflowId()+
					"&BZDYBH="+stepInfo.getStepDefId()+
					"&BZBH="+stepInfo.getStepId()+
					"&SHOW="+encodeUrlParam(request.getParameter("SHOW")==null?"":request.getParameter("SHOW"))+
					"')"; 
			img = "";
			hide = false;
		}else if (TURN_DEAL.equals(type)){// 转办
			desc = stepOpt.getDescJb();
			sonclick=stepOpt.getActionJb();
			img = stepOpt.getImgJb();
			// Unlike the other gated buttons this one consults no step-option show flag, only view
			// mode and canTurnDeal.
			hide = view; 
			hide =hide ||!stepInfo.canTurnDeal();
		}

		return EVAL_BODY_BUFFERED;
	}


   
	@Override
	public int doEndTag() throws JspException {
		BodyContent content = this.getBodyContent();
		HttpServletRequest requset = (HttpServletRequest)this.pageContext.getRequest();
		String template = null;
		if (content!=null){
			template = StringUtils.trim(this.getBodyContent().getString());
		}else if(requset.getAttribute("WORKFLOW_BUTTON_TEMPLATE")!=null){
			template = requset.getAttribute("WORKFLOW_BUTTON_TEMPLATE").toString();
		}
		if (StringUtils.isEmpty(template))
			template = DEFAULT_TEMPLATE;
		display(hide,desc,sonclick,img,template);
		return EVAL_PAGE;
	}
	
    
    /**
     * Explicit id and onclick tag attributes take precedence over the generated id and the action
     * taken from the step option.
     */
    public void display(boolean hide,String desc,String action,String img,String template){
		if (hide){
			return;
		}
    	StringBuilder html = new StringBuilder(512); 
    	HttpServletRequest request = (HttpServletRequest)this.pageContext.getRequest(); 
    	
    	WorkflowStepInfo stepInfo = getWsi();
    	String btnId = StringUtils.isEmpty(id)?getDefaultId():id;
    	String strOnclick = StringUtils.isEmpty(onclick)? action :onclick;
		String show = "";
		if(!StringUtils.isEmpty(request.getParameter("SHOW"))){
			show = request.getParameter("SHOW");
		}
		String param = "{'show':'"+escapeJsString(show)+"'}";
		// Workflow ids are substituted into the click handler first; only then does the finished
		// handler go into the template.
		strOnclick = strOnclick.replace("#param#",param)
				.replaceAll("#type#", type)
				.replaceAll("#stepId#", stepInfo.getStepId())
				.replaceAll("#stepDefId#", stepInfo.getStepDefId())
				.replaceAll("#workflowId#", stepInfo.getWorkflowId())
				.replaceAll("#workflowDefId#", stepInfo.getWorkflowDefId())
				.replaceAll("#businessId#", stepInfo.getBusinessId());  
    	if (StringUtils.isEmpty(template))
    		template = DEFAULT_TEMPLATE;
    	html.append(template
    					.replaceAll("#ID#", StringUtils.trim(btnId))
    					.replaceAll("#CLASS#", StringUtils.trim(cssClass))
    					.replaceAll("#STYLE#", StringUtils.trim(style))
    					.replaceAll("#ONCLICK#", Matcher.quoteReplacement(StringUtils.trim(strOnclick)))
    					.replaceAll("#DESC#", Matcher.quoteReplacement(StringUtils.trim(desc)))
    					.replaceAll("#IMG#", StringUtils.trim(img))
    			);
        try
        {
            // An IOException is printed, not rethrown, so page rendering carries on without the
            // button.
            this.pageContext.getOut().print(html);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

    }
	

	
	
	/**
	 * Builds "btn" plus the type with its first letter upper-cased, so sendBack gives btnSendBack.
	 */
	private String getDefaultId(){
		String firstChar = String.valueOf(this.type.charAt(0)).toUpperCase();
		return "btn"+firstChar+this.type.substring(1);
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the checked exception is wrapped
	 * rather than declared.
	 */
	private static String encodeUrlParam(String value){
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String escapeJsString(String value){
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++){
			char c = value.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c))
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getOnclick() {
		return onclick;
	}

	public void setOnclick(String onclick) {
		this.onclick = onclick;
	}

	public String getCssClass() {
		return cssClass;
	}

	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}


	public String getStyle() {
		return style;
	}


	public void setStyle(String style) {
		this.style = style;
	}
}
